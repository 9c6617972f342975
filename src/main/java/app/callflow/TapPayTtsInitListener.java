/*
 * Sets the TapPay activity's TTS ready flag once the engine starts, but only when initialization
 * succeeded and Korean is set.
 */
package app.callflow;

import android.speech.tts.TextToSpeech;

import com.pririra.service.tappay.view.TapPayActivity;

import java.util.Locale;

/**
 * Marks the TapPay activity's text-to-speech as ready once the Korean language is set.
 */
public class TapPayTtsInitListener implements TextToSpeech.OnInitListener {
    public final TapPayActivity activity;

    public TapPayTtsInitListener(final TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(final int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        // Only the exact LANG_AVAILABLE result passes. Country-level results, missing data or an
        // unsupported language leave the flag unset.
        if (TapPayActivity.getTts(this.activity).setLanguage(Locale.KOREAN) != TextToSpeech.LANG_AVAILABLE) {
            return;
        }
        TapPayActivity.setTtsReady(this.activity, true);
    }
}
