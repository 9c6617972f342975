package app.callflow;

import android.view.View;

import com.pririra.service.visualars.textview.TVTopLayout;

public class TopLayoutClickListener implements View.OnClickListener {

    public final TVTopLayout layout;

    public TopLayoutClickListener(TVTopLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        TVTopLayout.dispatchMessage(layout, 40001);
    }
}
