/*
 * Downloads a file on a worker thread behind a progress screen and hands the returned string back
 * to the blocker caller. onCreate reads the request fields and an optional cookie from the
 * launching Intent, then starts FileDownloadRunnable, which posts a start message and blocks in
 * downloadFile. The handler answers that message by starting a poller that posts a progress tick
 * every 200 ms, and each tick reads the name and percent from the shared XSFileDownload. A
 * non-empty result counts as success; the final message stops the poller through mIsCanceled and
 * calls finish.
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

public class XecureSmartFileDownload extends Activity {
    /**
     * Extra keys for the launching Intent; missing strings read as null and a missing session ID
     * or port as -1.
     */
    public final static String mSessionIDKey = "session_id_key";
    public final static String mXaddrKey = "xaddr_key";
    public final static String mPathKey = "path_key";
    public final static String mQueryStringKey = "query_string_key";
    public final static String mHostNameKey = "host_name_key";
    public final static String mPortKey = "port_key";
    public final static String mTargetFilePathKey = "target_file_path_key";
    public final static String mDownloadPathKey = "download_file_path_key";
    public final static String mEncStringKey = "en_c_string_key";
    /**
     * Key of the optional cookie extra; when it is absent or empty the download runs without a
     * cookie.
     */
    public final static String mCookie = "cookie_key";
    public final static String mResultKey = "result_key";

    private long mSessionID;
    private String mXaddr;
    private String mPath;
    private String mQueryString;
    private String mHostName;
    private int mPort;
    private String mTargetFilePath;
    private String mDownloadPath;
    private String mEncString;
    
    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private ProgressBar mProgressBar;
    private Button mCancelButton;
    private TextView mTextViewPercent;

    private boolean mIsCanceled = false;
    /**
     * Empty until the worker stores the download's return, so a finish that comes first reports ""
     * as RESULT_CANCELED.
     */
    private String mResult = "";
    private String mCookieString = null;

    private XSFileDownload mXSFileDownload;    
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
        mXaddr = intent.getStringExtra(mXaddrKey);
        mPath = intent.getStringExtra(mPathKey);
        mQueryString = intent.getStringExtra(mQueryStringKey);        
        mHostName = intent.getStringExtra(mHostNameKey);
        mPort = intent.getIntExtra(mPortKey, -1);        
        mTargetFilePath = intent.getStringExtra(mTargetFilePathKey);
        mDownloadPath = intent.getStringExtra(mDownloadPathKey);
        mEncString = intent.getStringExtra(mEncStringKey);
                
        // A failure here is only logged; mCookieString then stays null and the cookie-less
        // download is chosen.
        try {
            mCookieString = intent.getStringExtra(mCookie);
        } catch(Exception e) {
            XSLog.d("Cookie not Receive");
        }
 
        // One instance serves the download call, the cancel requests and the progress ticks, so it
        // is built before the worker starts.
        mXSFileDownload = new XSFileDownload(mSessionID);
        
        mTextViewMsg = (TextView)findViewById(R.id.file_progress_msg);
        mTextViewMsg.setText(R.string.file_download_progress);

        mProgressBar = (ProgressBar)findViewById(R.id.file_progress_bar);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        mTextViewFileName = (TextView)findViewById(R.id.file_progress_name);
        mTextViewPercent = (TextView)findViewById(R.id.file_progress_percent);
        mCancelButton = (Button)findViewById(R.id.file_progress_cancel_btn);
        mCancelButton.setOnClickListener(this::onCancelButtonClick);
        
        runFileDownload();
    }    
    
    private void onCancelButtonClick(View v) {
        mXSFileDownload.cancel();  
    }

    /**
     * Back asks the call to stop, as the cancel button does; the screen closes when the call
     * returns.
     */
    @Override
    public void onBackPressed() {
        onCancelButtonClick(null);
    }
    
    private void runFileDownload() {
        Thread loop = new Thread(new FileDownloadRunnable());
        loop.start();
    }
    
    @Override
    public void finish() {
        Intent intent = new Intent(this, XecureSmartFileDownload.class);
        intent.putExtra(mResultKey, mResult);
        
        // Success means a non-null, non-empty string; null or "" both give RESULT_CANCELED, and
        // the string itself goes back in the result extra.
        if ((mResult != null) && (mResult.length() > 0)) {
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent);
        } else {
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, intent);
        }
        
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        
        super.finish();
    }
    
    private class FileDownloadRunnable implements Runnable {
        public void run() {
        	mHandler.sendEmptyMessage(mStatusStartProgress);
            
            // A null or empty cookie selects the overload without a cookie argument; any other
            // value is passed between mEncString and the trailing 0.
            if (mCookieString == null || mCookieString.equals("")) {
                mResult = mXSFileDownload.downloadFile(mXaddr, mPath, mQueryString,
                        mHostName, mPort, mTargetFilePath, mDownloadPath, mEncString, 0);
            } else {
                mResult = mXSFileDownload.downloadFile(mXaddr, mPath, mQueryString,
                        mHostName, mPort, mTargetFilePath, mDownloadPath,
                        mEncString, mCookieString, 0);
            }
            
            // Same test as in finish, so the message sent here matches the result code finish will
            // report.
            if ((mResult != null) && (mResult.length() > 0)) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                mHandler.sendEmptyMessage(mStatusCanceled);
            }
        }
    }
    
    private class setProgressRunnable implements Runnable {
        public void run() {
            // Only mIsCanceled ends this loop; interrupts are logged and polling continues every
            // 200 ms.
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
     * Created while the activity is constructed, so messages run on that thread's Looper and may
     * update views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mStatusStartProgress:
                new Thread(new setProgressRunnable()).start();
                break;       
                
            case mStatusOnProgress:               
            	mTextViewFileName.setText(mXSFileDownload.getFileName());
                // The bar's max is 100, so for example a percent of 30 puts the bar at 30 and
                // shows "30%".
                int perc = mXSFileDownload.getPercent();
                mProgressBar.setProgress(perc);                
                mTextViewPercent.setText(perc + "%"); 
                break;
            case mStatusDone:
            case mStatusCanceled:
                // The flag makes the poller leave its loop on its next check, after which finish
                // reports the result and closes the screen.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
