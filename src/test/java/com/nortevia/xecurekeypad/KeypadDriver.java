package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Drives the secure keypad the way a user does: open it from an XKEditText, press keys by label. */
public class KeypadDriver {
    public final Activity host;
    public final ShadowActivity.IntentForResult started;
    public final ActivityController<XKKeypadFullView> keypad;

    /** Clicks editText (in host) and waits until the keypad's keys are laid out. */
    public KeypadDriver(Activity host, XKEditText editText) throws InterruptedException {
        this.host = host;
        editText.performClick();
        started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(XKConstants.XKKeypadRequestCode, started.requestCode);
        keypad = Robolectric.buildActivity(XKKeypadFullView.class, started.intent).setup();
        for (int i = 0; i < 200 && buttons().stream().noneMatch(b -> b instanceof XKKeyButton); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public List<Button> buttons() {
        List<Button> found = new ArrayList<>();
        collect(keypad.get().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<Button> found) {
        if (view instanceof Button) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Presses the keys of text, switching to the symbol keys for a character not on the plain ones. */
    public KeypadDriver press(String text) {
        for (char c : text.toCharArray()) {
            boolean symbol = !Character.isLetterOrDigit(c);
            if (symbol) {
                pressKey("#+=");
            }
            pressKey(String.valueOf(c));
            if (symbol) {
                pressKey("#+=");
            }
        }
        return this;
    }

    public void pressKey(String label) {
        for (Button key : buttons()) {
            if (label.contentEquals(key.getText())) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** Presses the input key and hands the keypad's result back to the host. */
    public void done() {
        pressKey("입력완료");
        shadowOf(host).receiveResult(started.intent, shadowOf(keypad.get()).getResultCode(), shadowOf(keypad.get()).getResultIntent());
    }
}
