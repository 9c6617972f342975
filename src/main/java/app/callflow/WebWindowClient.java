package app.callflow;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pririra.util.PririRaLog;

/**
 * Handler for WebView window close events within popup contexts.
 *
 * Cleans up the popup dialog and its WebView when the page
 * closes the current window.
 *
 * @see WebChromeClient#onCloseWindow(WebView)
 */
public class WebWindowClient extends WebChromeClient
{
    /** Chrome client that created this handler */
    public final PopupWebChromeClient host;

    /** Dialog container for this WebView window */
    public final Dialog dialog;

    /**
     * Creates a new window close handler.
     *
     * @param host parent PopupWebChromeClient instance
     * @param dialog associated popup dialog
     */
    public WebWindowClient(PopupWebChromeClient host, Dialog dialog)
    {
        super();
        this.host = host;
        this.dialog = dialog;
    }

    /**
     * Handles window close requests by destroying
     * the associated WebView and dismissing the dialog container.
     *
     * Performs cleanup sequence:
     * 1. Dismiss parent dialog
     * 2. Hide WebView instance
     * 3. Destroy WebView resources
     * 4. Propagate event to superclass
     *
     * @param window WebView instance requesting closure
     */
    @Override
    public void onCloseWindow(WebView window)
    {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        dialog.dismiss();
        window.setVisibility(View.GONE);
        window.destroy();

        super.onCloseWindow(window);
    }
}
