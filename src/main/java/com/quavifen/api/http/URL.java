package com.quavifen.api.http;

import java.net.MalformedURLException;

/**
 * The address a Client sends to; it is checked as a URL when set and can be cleared for reuse.
 */
public class URL {
    private String url_ = "";

    public URL(String vl) throws MalformedURLException {
        new java.net.URL(vl);
        url_ = vl;
    }

    public void clear() {
        url_ = "";
    }

    @Override
    public String toString() {
        return url_;
    }
}
