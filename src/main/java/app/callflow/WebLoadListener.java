package app.callflow;

/**
 * Page load events of the web view overlay.
 */
public interface WebLoadListener {
    void onLoadStarted();

    void onLoadFinished();
}
