package app.callflow;

public class EmptyHolder {
}
