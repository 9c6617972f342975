package com.nortevia.xecure.util;

/**
 * Run by a screen once its work is done; callers keep it in ActivityData.parameters under a key
 * that they pass to the screen.
 */
public interface CallBack {
    void onCallBack();
}
