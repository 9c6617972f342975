package com.pririra.launcher.jsg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import e.Logger;

import ocs.HostBridge;
import ocs.ViewRequest;
import ocs.LogTags;
import ocs.LockTask;
import ocs.StringUtils;
import ocs.ConfigStrings;

public class JSCallFun
{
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
		int vLength = AText.length();
		char[] vChars = new char[vLength];
		int vIndex = vLength - 1;
		while (vIndex >= 0)
		{
			char vChar = AText.charAt(vIndex);
			int vNext = vIndex - 1;
			vChars[vIndex] = (char) (vChar ^ 0x6a);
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
		Logger.log(LogTags.decode(""), LockTask.decode(""));
        Handler wvHandler = HostBridge.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 1004));
    }

    /**
     * webView가 있는 폼에서 녹취 <b>off</b> 요청 시
     */
	@JavascriptInterface
    public void setCaptureOff()
    {
		Logger.log(LogTags.decode(""), LockTask.decode(""));
        Handler wvHandler = HostBridge.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 1005));
    }
	
	@JavascriptInterface
    public void isSupportWVWebViewCheckStatus()
    {
        HostBridge.checkWebViewStatus();
    }

	@JavascriptInterface
    public void isVisibleWVWebView()
    {
        HostBridge.checkWebViewVisible();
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
        if(StringUtils.isEmpty(AIntentUri))
            return;
        boolean vHasApp = HostBridge.launchApp(AIntentUri, AExtraName, AExtraValue);
        HostBridge.sendResult(Boolean.toString(vHasApp));
        if (!StringUtils.isEmpty(AForceRebuild) && Boolean.parseBoolean(AForceRebuild) && vHasApp)
        	HostBridge.relaunch();
    }
	
	/**
     * Web앱 실행시 사용하는 함수
     * param1 실행할 URL
     */
	@JavascriptInterface
    public void executeBrowser(String substituteUrl, String hasLauncher)
	{
        if(StringUtils.isEmpty(substituteUrl))
            return;
        boolean launchBrowser = Boolean.parseBoolean(hasLauncher);
        HostBridge.openBrowser(substituteUrl, launchBrowser);
    }
    
	@JavascriptInterface
    public void showView(String viewUrl)
    {
        Logger.log(LogTags.decode(""), LockTask.decode(""));
        Handler wvHandler = HostBridge.getHandler();
        if (wvHandler != null)
        {
        	ViewRequest request = new ViewRequest(null, true);
        	request.setUrl(viewUrl);
        	ConfigStrings msg = new ConfigStrings();
        	msg.setRequest(request);            
            wvHandler.sendMessage(Message.obtain(wvHandler, 4, msg));
        }
    }

	@JavascriptInterface
    public void hideView()
    {
        Logger.log(LogTags.decode(""), LockTask.decode(""));
        Handler wvHandler = HostBridge.getHandler();
        if (wvHandler != null)
            wvHandler.sendMessage(Message.obtain(wvHandler, 5));
    }

	@JavascriptInterface
    public void adjustViewSize(String viewSize)
    {
    	
        Logger.log(LogTags.decode(""), LockTask.decode("")+ viewSize);
        Handler wvHandler = HostBridge.getHandler();
        if (wvHandler != null)
        {
        	ViewRequest request = new ViewRequest(null, true);
        	request.setSize(viewSize);
        	ConfigStrings msg = new ConfigStrings();
        	msg.setRequest(request);   
            wvHandler.sendMessage(Message.obtain(wvHandler, 1006, msg));
        }
    }
}
