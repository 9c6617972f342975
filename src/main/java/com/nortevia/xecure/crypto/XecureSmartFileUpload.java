/*
 * Shows a progress screen while a file upload runs on a worker thread, then hands the outcome to
 * the blocker caller. onCreate reads the upload parameters from intent extras, builds one
 * XSFileUpload for the session and starts FileUploadRunnable. That thread first asks the handler
 * to start a second thread, which posts a progress message every 200 ms; the handler applies these
 * on the main thread. When uploadFile returns, its result string picks the done or canceled
 * message; either one stops the polling loop and calls finish. The cancel button and back only ask
 * the uploader to cancel.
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

public class XecureSmartFileUpload extends Activity {
    /**
     * Extra names a caller uses to pass the upload parameters; onCreate reads each one.
     */
    public static final String mSessionIDKey = "session_id_key";
    public static final String mXaddrKey  = "xaddr_key";
    public static final String mPathKey  = "path_key";
    public static final String mQueryStringKey = "query_string_key";
    public static final String mHostNameKey  = "host_name_key";
    public static final String mPortKey  = "port_key";
    public static final String mInFilePathKey  = "infile_path_key";
    public static final String mEncStringKey  = "en_c_string_key";
    public static final String mCookieKey  = "cookie_key";

    /**
     * Extra under which finish returns the raw result string from the upload.
     */
    public static final String mResultKey  = "result_key";

    private BlockerActivityResult mBlockerParam;

    private Button mCancelButton;
    private ProgressBar mProgressBar;
    private TextView mTextViewFileName;
    private TextView mTextViewMsg;
    private TextView mTextViewPercent;
    private XSFileUpload mXSFileUpload;
    private long mSessionID;
    private String mXaddr;
    private String mPath;
    private String mQueryString;
    private String mHostName;
    private int mPort;
    private String mInFilePath;
    private String mEncString;
    /**
     * Written on the main thread by the handler and read by the polling thread; the polling loop
     * runs until this becomes true.
     */
    private boolean mIsCanceled = false;
    private String mCookieString = null;

    /**
     * Starts empty, so if finish runs before the upload stores a result, the caller gets
     * RESULT_CANCELED.
     */
    private String mResult = "";

    /**
     * Message what values that mHandler switches on; the worker threads send them with
     * sendEmptyMessage.
     */
    private static final int mStatusStartProgress = 1;
    private static final int mStatusOnProgress = 2;
    private static final int mStatusDone = 3;
    private static final int mStatusCanceled = 4;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case  mStatusStartProgress :
                    // Polling gets its own thread so it can sleep between updates without blocking
                    // the UI.
                    new Thread(new setProgressRunnable()).start();
                    break;
                case mStatusOnProgress :

                    // Reads name and percent from the same uploader that the upload thread is
                    // advancing.
                    mTextViewFileName.setText(mXSFileUpload.getFileName());
                    int percent = mXSFileUpload.getPercent();
                    mProgressBar.setProgress(percent);
                    mTextViewPercent.setText(percent+"%");
                    break;
	            case mStatusDone:
	                // falls through: stops the progress thread and finishes once
                case mStatusCanceled:
	                mIsCanceled = true;
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xecure_file_progress_dialog);

        Intent intent = getIntent();
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);

        // Missing extras leave -1 for the session id and port, and null for the strings.
        this.mSessionID = intent.getLongExtra(this.mSessionIDKey, -1);
        this.mXaddr = intent.getStringExtra(this.mXaddrKey);
        this.mPath = intent.getStringExtra(this.mPathKey);
        this.mQueryString = intent.getStringExtra(this.mQueryStringKey);
        this.mHostName = intent.getStringExtra(this.mHostNameKey);
        this.mPort = intent.getIntExtra(this.mPortKey, -1);
        this.mInFilePath = intent.getStringExtra(this.mInFilePathKey);
        this.mEncString = intent.getStringExtra(this.mEncStringKey);
        // If reading the cookie fails, mCookieString stays null and the upload takes the overload
        // without a cookie.
        try {
            this.mCookieString = intent.getStringExtra(this.mCookieKey);
        }catch(Exception e){
            XSLog.d("Cookie not Receive");
        }

        // This one instance is shared by the upload thread, the progress messages and the cancel
        // button.
        mXSFileUpload = new XSFileUpload(mSessionID);

        mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_upload_progress);

        mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);

        mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(this::onCancelButtonClick);

        // The upload starts last, after the views the progress messages update have been found.
        runFileUpload();
    }

    /**
     * Closing through finish always sets a blocker result before ending the blocker activity:
     * RESULT_OK when the result contains "OK", else RESULT_CANCELED, with the result string
     * attached either way.
     */
    public void finish(){
        Intent resultIntent = new Intent(XecureSmartFileUpload.this, XecureSmartFileUpload.class);
        resultIntent.putExtra(mResultKey, this.mResult);
        if( this.mResult.contains("OK"))
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, resultIntent);
        else
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, resultIntent);

        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        super.finish();
    }

    private void runFileUpload(){
        new Thread(new FileUploadRunnable()).start();
    }

    private class FileUploadRunnable implements Runnable {
        public void run() {

            // Progress polling is requested before the blocking upload call, so it covers the
            // whole transfer.
            mHandler.sendEmptyMessage(mStatusStartProgress);

            // A non-empty cookie selects the overload that takes the cookie; null or "" uses the
            // one without it.
            if(mCookieString != null && !mCookieString.equals("") ){

                mResult = mXSFileUpload.uploadFile(mXaddr, mPath,mQueryString, mHostName, mPort, mInFilePath, mEncString, mCookieString,0);

            }else {

                mResult = mXSFileUpload.uploadFile(mXaddr, mPath,mQueryString, mHostName, mPort, mInFilePath, mEncString,0);
            }

            // "OK" anywhere in the result counts as success, so "OK" sends done and "ERR" sends
            // canceled; both close the screen.
            if( mResult.contains("OK"))
                mHandler.sendEmptyMessage(mStatusDone);
            else
                mHandler.sendEmptyMessage(mStatusCanceled);
        }
    }

    private class setProgressRunnable implements Runnable{
        public void run(){
            // Each pass queues one progress update, about five a second, until the handler sets
            // mIsCanceled.
            while(!mIsCanceled){
                mHandler.sendEmptyMessage(mStatusOnProgress);
                try{
                    Thread.sleep(200);
                }catch (InterruptedException e){
                    // An interrupt is only logged; the loop keeps polling.
                    XSLog.e("InterruptedException in progress");
                }
            }
        }
    }

    private void onCancelButtonClick(View v) {
        // Only signals the uploader; the screen stays until uploadFile returns and the worker
        // sends its final message.
        mXSFileUpload.cancel();
    }

    /**
     * Back asks the call to stop, as the cancel button does; the screen closes when the call
     * returns.
     */
    @Override
    public void onBackPressed() {
        onCancelButtonClick(null);
    }
 }
