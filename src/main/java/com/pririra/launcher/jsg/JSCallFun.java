/*
 * Bridges page JavaScript to native code. Each @JavascriptInterface method either calls a
 * GateController static directly or posts a Message with a fixed what code to the handler from
 * GateController.getHandler(). Show and resize requests put their string argument into a
 * ResultData, wrap it in a ResultHolder and send that as the message object. When getHandler()
 * returns null, the request is dropped and the page gets no reply.
 */
package com.pririra.launcher.jsg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pririra.util.PririRaLog;

import app.callflow.GateController;
import app.callflow.ResultData;
import app.callflow.ResultHolder;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;

public class JSCallFun
{
	/**
	 * Passed into the ResultData built by showView and adjustViewSize; only the Context
	 * constructor sets it, so the Activity constructor leaves it null.
	 */
	private Context mContext;
	private Activity mActivity;

	public JSCallFun(Context AContext)
	{
		mContext = AContext;
	}
	
	public JSCallFun(Activity AActivity)
	{
		mActivity = AActivity;
	}

	/**
	 * 난독화된 문자열을 뒤에서부터 두 개의 XOR 키를 번갈아 적용하여 복원한다.
	 */
	public static String decode(String AText)
	{
		// Walks from the last character toward the first, two at a time: the character at vIndex
		// gets 0x6a and the one before it gets 0x47, so the key depends on the distance from the
		// end. For length 3, positions 2 and 0 use 0x6a and position 1 uses 0x47. An empty input
		// skips the loop and returns an empty result; null throws at length().
		int vLength = AText.length();
		char[] vChars = new char[vLength];
		int vIndex = vLength - 1;
		while (vIndex >= 0)
		{
			char vChar = AText.charAt(vIndex);
			int vNext = vIndex - 1;
			vChars[vIndex] = (char) (vChar ^ 0x6a);
			// For odd lengths, this stops after the first character gets 0x6a, with no 0x47
			// partner left.
			if (vNext < 0)
				break;
			vIndex = vNext - 1;
			vChars[vNext] = (char) (AText.charAt(vNext) ^ 0x47);
		}
		return new String(vChars);
	}

    /**
     * 녹취 지원 여부.
     * @return 항상 true
     */
	@JavascriptInterface 
    public boolean isSupportCropWebVoice()
	{   
        return true;   
    }
	
	/**
     * webView가 있는 폼에서 녹취 <b>on</b> 요청 시
     */
	@JavascriptInterface
    public void setCaptureOn()
    {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler wvHandler = GateController.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 1004));
    }

    /**
     * webView가 있는 폼에서 녹취 <b>off</b> 요청 시
     */
	@JavascriptInterface
    public void setCaptureOff()
    {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler wvHandler = GateController.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 1005));
    }
	
	@JavascriptInterface
    public void isSupportWVWebViewCheckStatus()
    {
        GateController.checkWebViewSupportStatus();
    }

	@JavascriptInterface
    public void isVisibleWVWebView()
    {
        GateController.checkWebViewVisible();
    }
	
	/**
     * 앱 등을 실행하는 bridge javascript interface함수
     * @param AIntentUri 실행할 앱 등의 Intent URI
     * @param AExtraName Intent에 Set할 Key
     * @param AExtraValue Intent에 Set할 Value
     * @param AForceRebuild "true"이고 실행에 성공하면 relaunch 수행
     */
	@JavascriptInterface
    public void executeApplication(String AIntentUri, String AExtraName, String AExtraValue, String AForceRebuild)
    {
        // An empty URI returns before any launch, so the page gets no execute result.
        if(StringUtil.isEmpty(AIntentUri))
            return;
        boolean vHasApp = GateController.launchApplication(AIntentUri, AExtraName, AExtraValue);
        // The outcome is reported as the text "true" or "false" before the view may be disabled
        // below.
        GateController.sendExecuteResult(Boolean.toString(vHasApp));
        // Disables the view only when AForceRebuild parses as true (ignoring case) and the launch
        // succeeded; a failed launch only reports "false".
        if (!StringUtil.isEmpty(AForceRebuild) && Boolean.parseBoolean(AForceRebuild) && vHasApp)
        	GateController.disableView();
    }
	
	/**
     * Web앱 실행시 사용하는 함수
     * param1 실행할 URL
     */
	@JavascriptInterface
    public void executeBrowser(String substituteUrl, String hasLauncher)
	{
        if(StringUtil.isEmpty(substituteUrl))
            return;
        // Boolean.parseBoolean gives false for null or any text other than "true", so a missing
        // flag means false.
        boolean launchBrowser = Boolean.parseBoolean(hasLauncher);
        GateController.openBrowser(substituteUrl, launchBrowser);
    }
    
	@JavascriptInterface
    public void showView(String viewUrl)
    {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler wvHandler = GateController.getHandler();
        if (wvHandler != null)
        {
        	// The URL travels as the ResultData source inside the ResultHolder message object.
        	ResultData request = new ResultData(mContext, null, true);
        	request.setSource(viewUrl);
        	ResultHolder msg = new ResultHolder();
        	msg.setResult(request);            
            wvHandler.sendMessage(Message.obtain(wvHandler, 4, msg));
        }
    }

	@JavascriptInterface
    public void hideView()
    {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler wvHandler = GateController.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 5));
    }

	@JavascriptInterface
    public void adjustViewSize(String viewSize)
    {
    	
        // The size text is logged raw and passed on unparsed as the status, so its format is up to
        // the handler.
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("")+ viewSize);
        Handler wvHandler = GateController.getHandler();
        if (wvHandler != null)
        {
        	ResultData request = new ResultData(mContext, null, true);
        	request.setStatus(viewSize);
        	ResultHolder msg = new ResultHolder();
        	msg.setResult(request);   
            wvHandler.sendMessage(Message.obtain(wvHandler, 1006, msg));
        }
    }
}
