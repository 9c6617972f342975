package app.callflow;

public class EmptyMarker {
}
