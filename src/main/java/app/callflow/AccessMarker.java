package app.callflow;

/**
 * Marker type passed to constructors that are reached from outside their own class.
 */
public class AccessMarker {
}
