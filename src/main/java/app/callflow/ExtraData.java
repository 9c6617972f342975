package app.callflow;

import android.os.Bundle;

/**
 * An event of the TapPay screens: its name and its values.
 */
public class ExtraData {
    public String text;
    public Bundle extras = new Bundle();
}
