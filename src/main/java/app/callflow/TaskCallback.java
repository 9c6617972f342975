package app.callflow;

public interface TaskCallback {

    void onDone();
}
