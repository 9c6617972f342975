package com.nortevia.xecure.util;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.CountDownLatch;

/**
 * The result that a blocker activity hands back to the thread waiting in
 * BlockerActivityUtil.startBlockerActivity. The code stays RESULT_CANCELED until the activity
 * sets another.
 */
public class BlockerActivityResult {
    private final CountDownLatch mFinished = new CountDownLatch(1);
    private int mResultCode = Activity.RESULT_CANCELED;
    private Intent mData;

    public int getResultCode() {
        return mResultCode;
    }

    public Intent getData() {
        return mData;
    }

    public void setBlockerResult(int resultCode) {
        mResultCode = resultCode;
    }

    public void setBlockerResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mData = data;
    }

    void release() {
        mFinished.countDown();
    }

    void await() throws InterruptedException {
        mFinished.await();
    }
}
