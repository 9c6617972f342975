package app.callflow;

import com.pririra.service.visualars.textview.TVService;

/**
 * Ends {@link TVService} when its text overlay ends.
 */
public class TextViewStopCallback implements Task2 {
    public final TVService service;

    public TextViewStopCallback(TVService service) {
        this.service = service;
    }

    @Override
    public void execute() {
        OverlayViewManager helper = TVService.getHelper(service);
        if (helper != null) {
            helper.hide();
        }
        service.stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf();
    }
}
