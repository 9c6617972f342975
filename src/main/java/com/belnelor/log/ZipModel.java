package com.belnelor.log;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.List;
import java.util.zip.ZipEntry;

/**
 * The entry list of one zip file (java.util.zip entries), and the helper that unbinds a finished
 * screen's drawables so that its bitmaps can be collected.
 */
public final class ZipModel {

    private final List<ZipEntry> fileHeaders;

    public ZipModel(List<ZipEntry> fileHeaders) {
        this.fileHeaders = fileHeaders;
    }

    public List<ZipEntry> getFileHeaders() {
        return fileHeaders;
    }

    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
        }
    }
}
