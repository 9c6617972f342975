/*
 * Runs a certificate-based file de-envelope on a worker thread while a progress screen shows the
 * current file name and percent, then reports the numeric result to the blocker caller. onCreate
 * reads the parameters from the launching Intent and starts FileDeenvelopeRunnable, which posts a
 * start message to mHandler and then blocks in deenvelopeFileWithCert. On that start message the
 * handler launches a poller that posts a progress message every 200 ms until mIsCanceled is set.
 * The final done or canceled message sets that flag and calls finish, which maps mResult to
 * RESULT_OK or RESULT_CANCELED.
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

public class XecureSmartFileDeenvelopWithCert extends Activity {
    /**
     * Public extra keys the launching Intent must use; a missing session ID or media ID reads as
     * -1, and missing strings or password read as null.
     */
    public final static String mSessionIDKey = "session_id_key";
    public final static String mInFilePathKey = "infile_path_key";
    public final static String mOutFilePathKey = "outfile_path_key";
    public final static String mMediaIDKey = "media_id_key";
    public final static String mSubjectDNKey = "subject_dn_key";
    public final static String mPasswordKey = "password_key";
    public final static String mResultKey = "result_key";

    private long mSessionID;
    private String mInFilePath;
    private String mOutFilePath;
    private int mMediaID;
    private String mSubjectDN;
    private byte mPassword[];    

    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTextViewPercent;

    private boolean mIsCanceled = false;
    /**
     * Stays -1 until the worker stores the call's return value, so a finish that comes first
     * reports -1 as RESULT_CANCELED.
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
        mMediaID = intent.getIntExtra(mMediaIDKey, -1);
        mSubjectDN = intent.getStringExtra(mSubjectDNKey);
        mPassword = intent.getByteArrayExtra(mPasswordKey);
        
        // The same object, built from mSessionID, runs the call, takes cancel requests and is
        // polled for progress.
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
        
        // Started last, after every view is looked up, since progress messages write to those
        // views.
        runFileDeenvelope();
    }

    @Override
    public void finish() {
        Intent intent = new Intent(this, XecureSmartFileDeenvelopWithCert.class);
        intent.putExtra(mResultKey, mResult);
        
        // Only 0 counts as success; for example -1 or any other code goes back as RESULT_CANCELED,
        // with the code itself in the result extra.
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
            // Blocks this worker thread until the call returns; the start message is queued before
            // it, so the poller is started before the final message is handled.
            mResult = mXSFileDeEnvelope.deenvelopeFileWithCert(mInFilePath, mOutFilePath, mMediaID, mSubjectDN, mPassword);

            if (mResult == 0) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                mHandler.sendEmptyMessage(mStatusCanceled);
            }    
        }
    }
    
    private class setProgressRunnable implements Runnable {
        public void run() {
            // mIsCanceled is the only exit; an interrupt is logged and the loop carries on.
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
     * Built while the activity is constructed, so it is bound to that thread's Looper and its
     * messages run where the views may be updated.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mStatusStartProgress:
                new Thread(new setProgressRunnable()).start();
                break;       
                
            case mStatusOnProgress:
                // Name and percent are read from the deenvelope object on each tick.
                mTextViewFileName.setText(mXSFileDeEnvelope.getFileName());
                // The bar's max is 100, so the percent is set as is; for example 42 moves the bar
                // to 42 and shows "42%".
                int perc = mXSFileDeEnvelope.getPercent();
                mProgressBar.setProgress(perc);
                mTextViewPercent.setText(perc + "%");
                break;
            case mStatusDone:
            case mStatusCanceled:
                // Setting the flag makes the poller leave its loop on its next check, so it stops
                // posting ticks for a closed screen.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
