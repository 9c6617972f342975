package com.nortevia.xecurekeypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XKEditTextTest {

    @Test
    public void keypadEntersAPasswordIntoTheEditText() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XKEditText editText = new XKEditText(host);
        editText.setXKViewType(1);
        editText.setXKKeypadType(0);
        editText.setXKKeypadMaxLength(4);
        KeypadDriver keypad = new KeypadDriver(host, editText).press("20269");
        keypad.pressKey("입력완료");

        assertEquals("****", editText.getText().toString());
        assertEquals("2026", editText.getData());
        assertTrue(keypad.keypad.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(keypad.keypad.get()).getResultCode());

        // Once the keypad is gone, its caller and core are no longer held for it.
        XKParcelableParams params = keypad.started.intent.getParcelableExtra(XKConstants.XKKeypadParcelableParams);
        keypad.keypad.destroy();
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(XKParcelableParams.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void deleteRemovesTheLastKeyAndBackCancelsTheEntry() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        root.setId(View.generateViewId());
        host.setContentView(root);
        XKEditText editText = new XKEditText(host);
        editText.setXKViewType(0);
        editText.setLayoutIdentifier(root.getId());
        editText.setXKKeypadType(1);
        KeypadDriver keypad = new KeypadDriver(host, editText).press("a7");
        keypad.pressKey("←");
        assertEquals("a", editText.getData());

        keypad.keypad.get().onBackPressed();
        assertEquals("", editText.getData());
        assertEquals("", editText.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keypad.keypad.get()).getResultCode());
    }
}
