package app.callflow;

/**
 * Marker argument of the TapPay receivers' outside constructors; callers pass null.
 */
public final class TapPayAccessMarker {
    private TapPayAccessMarker() {
    }
}
