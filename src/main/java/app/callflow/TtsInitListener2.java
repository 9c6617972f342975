package app.callflow;

import android.speech.tts.TextToSpeech;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.util.Locale;

/**
 * Marks the stand-alone TapPay screen's text-to-speech as ready once the Korean language is set.
 */
public class TtsInitListener2 implements TextToSpeech.OnInitListener {
    public final TapPayStandAloneActivity activity;

    public TtsInitListener2(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        if (TapPayStandAloneActivity.getTts(activity).setLanguage(Locale.KOREAN) != TextToSpeech.LANG_AVAILABLE) {
            return;
        }
        TapPayStandAloneActivity.setTtsReady(activity, true);
    }
}
