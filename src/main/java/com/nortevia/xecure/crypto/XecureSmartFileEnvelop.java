package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

/**
 * Progress screen shared by the file envelope screens: runs the subclass's envelope call on a
 * worker thread, polls its progress and reports the int result through the blocker parameters.
 */
public abstract class XecureSmartFileEnvelop extends Activity {
    public final static String mSessionIDKey = "session_id_key";
    public final static String mInFilePathKey = "infile_path_key";
    public final static String mOutFilePathKey = "outfile_path_key";
    public final static String mResultKey = "result_key";

    protected long mSessionID;
    protected String mInFilePath;
    protected String mOutFilePath;

    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTextViewPercent;

    private boolean mIsCanceled = false;
    private int mResult = -1;

    private BlockerActivityResult mBlockerParam;

    private static final int mStatusStartProgress    = 1;
    private static final int mStatusOnProgress       = 2;
    private static final int mStatusDone             = 3;
    private static final int mStatusCanceled         = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xecure_file_progress_dialog);

        Intent intent = getIntent();
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);
        mSessionID = intent.getLongExtra(mSessionIDKey, -1);
        mInFilePath = intent.getStringExtra(mInFilePathKey);
        mOutFilePath = intent.getStringExtra(mOutFilePathKey);
        readExtras(intent);

        mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_envelope_progress);

        mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);
        mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(this::onCancelButtonClick);

        // Started last, so every view the handler touches is already bound.
        new Thread(new FileEnvelopeRunnable()).start();
    }

    /**
     * Reads the extras of the subclass's own envelope call.
     */
    protected abstract void readExtras(Intent intent);

    /**
     * Runs the envelope call and returns its result, 0 on success. Called off the main thread.
     */
    protected abstract int envelopeFile();

    /**
     * Every way of closing, back press included, reports a result: RESULT_OK only on success.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(this, getClass());
        intent.putExtra(mResultKey, mResult);

        if (mResult == 0) {
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent);
        } else {
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, intent);
        }

        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);

        super.finish();
    }

    /**
     * Only asks the running call to stop; the screen closes when that call returns.
     */
    private void onCancelButtonClick(View v) {
        CoreWrapper.setEnvelopeIsCancel(mSessionID);
    }

    /**
     * Back asks the call to stop, as the cancel button does; the screen closes when the call
     * returns.
     */
    @Override
    public void onBackPressed() {
        onCancelButtonClick(null);
    }

    /**
     * Blocks in the native call off the main thread; the poller is requested first so progress
     * shows meanwhile.
     */
    private class FileEnvelopeRunnable implements Runnable {
        public void run() {
            mHandler.sendEmptyMessage(mStatusStartProgress);
            mResult = envelopeFile();

            if (mResult == 0) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                mHandler.sendEmptyMessage(mStatusCanceled);
            }
        }
    }

    /**
     * Posts a tick every 200 ms until mIsCanceled is set.
     */
    private class setProgressRunnable implements Runnable {
        public void run() {
            while (!mIsCanceled) {
                mHandler.sendEmptyMessage(mStatusOnProgress);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    XSLog.e("InterruptedException in progress");
                }
            }
        }
    }

    /**
     * Bound to the main thread, which created the activity, so the views are updated there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mStatusStartProgress:
                new Thread(new setProgressRunnable()).start();
                break;

            case mStatusOnProgress:
                mTextViewFileName.setText(CoreWrapper.getEnvelopeFileName(mSessionID));
                int perc = CoreWrapper.getEnvelopePercent(mSessionID);
                mProgressBar.setProgress(perc);
                mTextViewPercent.setText(perc + "%");
                break;
            case mStatusDone:
            case mStatusCanceled:
                // Stops the poller before the screen closes.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
