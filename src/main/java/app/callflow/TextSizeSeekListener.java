package app.callflow;

import android.widget.SeekBar;

import com.pririra.service.visualars.textview.TVTopLayout;

/**
 * The text overlay's seek bar: its position (0 to 100) sets the overlay's transparency (message 40002).
 */
public class TextSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TVTopLayout layout;

    public TextSizeSeekListener(TVTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            TVTopLayout.dispatchMessage(layout, TVTopLayout.MSG_SEEK, progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
