package app.callflow;

public class MessageThread extends Thread {
    public final TVOverlayManager owner;

    @Override
    public void run() {
        if (DeviceInfo.isRooted()) {
            TVOverlayManager.setDismissed(this.owner, true);
        }
        TVOverlayManager.getHandler(this.owner).sendEmptyMessage(1000);
    }

    public MessageThread(TVOverlayManager tVOverlayManager, AccessMarker access) {
        this.owner = tVOverlayManager;
    }
}
