package com.quavifen.api.http;

public enum Method {
    GET,
    POST
}
