package app.callflow;

public interface IntCallback {
    void accept(int i);
}
