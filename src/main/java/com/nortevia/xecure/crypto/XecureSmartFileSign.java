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
 * Progress screen that signs a file with the chosen certificate on a worker thread and returns the
 * signature (PEM) through the blocker parameters.
 */
public class XecureSmartFileSign extends Activity {
    public final static String mSessionIDKey = "session_id_key";
    public final static String mSignOptionKey = "sign_option_key";
    public final static String mXaddrKey = "xaddr_key";
    public final static String mInFilePathKey = "infile_path_key";
    public final static String mOutDirKey = "out_dir_key";
    public final static String mMediaIDKey = "media_id_key";
    public final static String mSubjectDNKey = "subject_dn_key";
    public final static String mPasswordKey = "password_key";
    public final static String mResultKey = "result_key";

    private long mSessionID;
    private int mSignOption;
    private String mXaddr;
    private String mInFilePath;
    private String mOutDir;
    private int mMediaID;
    private String mSubjectDN;
    private byte mPassword[];

    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTextViewPercent;

    private boolean mIsCanceled = false;
    private String mResult = "";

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
        mSignOption = intent.getIntExtra(mSignOptionKey, 0);
        mXaddr = intent.getStringExtra(mXaddrKey);
        mInFilePath = intent.getStringExtra(mInFilePathKey);
        mOutDir = intent.getStringExtra(mOutDirKey);
        mMediaID = intent.getIntExtra(mMediaIDKey, -1);
        mSubjectDN = intent.getStringExtra(mSubjectDNKey);
        mPassword = intent.getByteArrayExtra(mPasswordKey);

        mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_sign_progress);

        mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);
        mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(this::onCancelButtonClick);

        // Started last, so every view the handler touches is already bound.
        new Thread(new FileSignRunnable()).start();
    }

    /**
     * Every way of closing, back press included, reports a result: RESULT_OK only on success.
     */
    @Override
    public void finish() {
        Intent intent = new Intent(this, XecureSmartFileSign.class);
        intent.putExtra(mResultKey, mResult);

        if ((mResult != null) && (mResult.length() > 0)) {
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
        CoreWrapper.setSignIsCancel(mSessionID);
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
    private class FileSignRunnable implements Runnable {
        public void run() {
            mHandler.sendEmptyMessage(mStatusStartProgress);
            mResult = CoreWrapper.fileSign(mSessionID, mSignOption, mXaddr, mInFilePath, mOutDir, String.valueOf(mMediaID), mSubjectDN, mPassword, null, null);

            if ((mResult != null) && (mResult.length() > 0)) {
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
                mTextViewFileName.setText(CoreWrapper.getSignFileName(mSessionID));
                int perc = CoreWrapper.getSignPercent(mSessionID);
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
