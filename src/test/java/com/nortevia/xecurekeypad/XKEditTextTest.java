package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XKEditTextTest {

    /** Opens the keypad of editText and waits until its keys are laid out. */
    private static ActivityController<XKKeypadFullView> openKeypad(Activity host, XKEditText editText) throws Exception {
        editText.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(XKConstants.XKKeypadRequestCode, started.requestCode);
        ActivityController<XKKeypadFullView> keypad = Robolectric.buildActivity(XKKeypadFullView.class, started.intent).setup();
        for (int i = 0; i < 200 && keys(keypad.get()).stream().noneMatch(b -> b instanceof XKKeyButton); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return keypad;
    }

    private static List<Button> keys(Activity keypad) {
        List<Button> found = new ArrayList<>();
        collect(keypad.getWindow().getDecorView(), found);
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

    private static void press(Activity keypad, String label) {
        for (Button key : keys(keypad)) {
            if (label.contentEquals(key.getText())) {
                key.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void keypadEntersAPasswordIntoTheEditText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XKEditText editText = new XKEditText(host);
        editText.setXKViewType(1);
        editText.setXKKeypadType(0);
        editText.setXKKeypadMaxLength(4);
        ActivityController<XKKeypadFullView> keypad = openKeypad(host, editText);

        for (String key : new String[] {"2", "0", "2", "6", "9"}) {
            press(keypad.get(), key);
        }
        press(keypad.get(), "입력완료");

        assertEquals("****", editText.getText().toString());
        assertEquals("2026", editText.getData());
        assertTrue(keypad.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad.get()).getResultCode());
    }

    @Test
    public void deleteRemovesTheLastKeyAndBackCancelsTheEntry() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        XKEditText editText = new XKEditText(host);
        editText.setXKViewType(0);
        editText.setLayoutIdentifier(root.getId());
        editText.setXKKeypadType(1);
        ActivityController<XKKeypadFullView> keypad = openKeypad(host, editText);

        press(keypad.get(), "a");
        press(keypad.get(), "7");
        press(keypad.get(), "←");
        assertEquals("a", editText.getData());

        keypad.get().onBackPressed();
        assertEquals("", editText.getData());
        assertEquals("", editText.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad.get()).getResultCode());
    }
}
