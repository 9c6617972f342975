package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvelopInputPasswordTest {
    @Test
    public void envelopePasswordIsReturnedOnlyWhenLongEnough() throws Exception {
        BlockerRun<EnvelopInputPassword> run = new BlockerRun<>(EnvelopInputPassword.class, new Intent());
        TextView input = run.activity.findViewById(R.id.input_password_edittext);

        input.setText("short");
        run.activity.findViewById(R.id.input_password_ok_btn).performClick();
        assertFalse(run.activity.isFinishing());

        input.setText("longenough1!");
        run.activity.findViewById(R.id.input_password_ok_btn).performClick();
        BlockerActivityResult result = run.result();
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("longenough1!", result.getData().getStringExtra(EnvelopInputPassword.passwordKey));
    }
}
