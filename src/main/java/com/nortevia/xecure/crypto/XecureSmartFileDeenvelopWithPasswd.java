/*
 * Runs a password-based file de-envelope on a worker thread behind a progress screen and hands the
 * numeric result back to the blocker caller. The worker posts a start message and blocks in
 * deenvelopeFileWithPasswd; the handler then starts a poller that posts a progress tick every 200
 * ms, and each tick reads the file name and percent from the same XSFileDeEnvelope. The done or
 * canceled message stops the poller through mIsCanceled and calls finish, which turns result 0
 * into RESULT_OK and anything else into RESULT_CANCELED.
 */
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
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileDeenvelopWithPasswd extends Activity {
    /**
     * Extra keys for the launching Intent; a missing session ID reads as -1, and missing paths or
     * password as null.
     */
    public final static String mSessionIDKey = "session_id_key";
    public final static String mInFilePathKey = "infile_path_key";
    public final static String mOutFilePathKey = "outfile_path_key";
    public final static String mPasswordKey = "password_key";
    public final static String mResultKey = "result_key";

    private long mSessionID;
    private String mInFilePath;
    private String mOutFilePath;
    private byte mPassword[];    
    
    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTextViewPercent;

    private boolean mIsCanceled = false;
    /**
     * Holds -1 until the worker stores the call's return, so finishing earlier reports -1 as
     * RESULT_CANCELED.
     */
    private int mResult = -1;

    private XSFileDeEnvelope mXSFileDeEnvelope;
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
        mPassword = intent.getByteArrayExtra(mPasswordKey);
        
        // Shared by the worker call, the cancel button and the progress ticks, so it is created
        // before any of them can run.
        mXSFileDeEnvelope = new XSFileDeEnvelope(mSessionID);
        
        mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_deenvelope_progress);

        mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);
        mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(this::onCancelButtonClick);
 
        runFileDeenvelope();
    }

    @Override
    public void finish() {
        Intent intent = new Intent(this, XecureSmartFileDeenvelopWithPasswd.class);
        intent.putExtra(mResultKey, mResult);
        
        // For example 0 gives RESULT_OK, while -1 or any other code gives RESULT_CANCELED; either
        // way the code travels in the result extra.
        if (mResult == 0) {
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent);
        } else {
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, intent);
        }
        
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        
        super.finish();
    }

    private void runFileDeenvelope() {
        Thread loop = new Thread(new FileDeenvelopeRunnable());
        loop.start();
    }

    private void onCancelButtonClick(View v) {
        mXSFileDeEnvelope.cancel();
    }

    /**
     * Back asks the call to stop, as the cancel button does; the screen closes when the call
     * returns.
     */
    @Override
    public void onBackPressed() {
        onCancelButtonClick(null);
    }

    private class FileDeenvelopeRunnable implements Runnable {
        public void run() {
            mHandler.sendEmptyMessage(mStatusStartProgress);
            // Runs on this worker thread, not the UI thread; the start message above is queued
            // first, so the poller is running before the final message arrives.
            mResult = mXSFileDeEnvelope.deenvelopeFileWithPasswd(mInFilePath, mOutFilePath, mPassword);

            if (mResult == 0) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                // Any nonzero result, whether a failure or a cancel, is reported through the
                // canceled message.
                mHandler.sendEmptyMessage(mStatusCanceled);
            }    
        }
    }
    
    private class setProgressRunnable implements Runnable {
        public void run() {
            // Only mIsCanceled ends the loop; an interrupt is logged and polling resumes.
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
     * Created during construction on the activity's thread, so its messages run on that Looper and
     * may update the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mStatusStartProgress:
                new Thread(new setProgressRunnable()).start();
                break;       
                
            case mStatusOnProgress:
                mTextViewFileName.setText(mXSFileDeEnvelope.getFileName());
                // For example a percent of 75 sets the bar, whose max is 100, to 75 and shows
                // "75%".
                int perc = mXSFileDeEnvelope.getPercent();
                mProgressBar.setProgress(perc);
                mTextViewPercent.setText(perc + "%");
                break;
            case mStatusDone:
            case mStatusCanceled:
                // Raising the flag makes the poller leave its loop on its next check, before
                // finish reports the result.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
