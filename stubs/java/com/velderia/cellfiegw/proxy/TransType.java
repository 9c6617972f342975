// Stand-in for the Cellfie payment gateway's transaction types (billing service that can't be had).
package com.velderia.cellfiegw.proxy;

public enum TransType {
    /** network cancel of a request whose answer was lost */
    incident
}
