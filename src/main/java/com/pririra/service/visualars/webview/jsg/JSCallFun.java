/*
 * Lets JavaScript in a WebView drive the native side. Each call either forwards its arguments to a
 * GateController static method or, for view changes, wraps them in a ResultData inside a
 * ResultHolder and posts that to the Handler from GateController.getHandler. The message code is
 * the only thing that tells these apart: showView 4, hideView 5, setCaptureOn 1004, setCaptureOff
 * 1005, adjustViewSize 1006, adjustView 1007. If there is no handler, these view calls do nothing.
 * Boolean arguments arrive as strings and are read with Boolean.parseBoolean, so only "true" in
 * any case counts as true.
 */
package com.pririra.service.visualars.webview.jsg;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.pririra.util.PririRaLog;

import app.callflow.GateController;
import app.callflow.PendingCallState;
import app.callflow.ResultData;
import app.callflow.ResultHolder;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;

public class JSCallFun
{
	/**
	 * Set only by the Context constructor. It is the context that the view-message methods pass to
	 * ResultData, so it stays null when the object is built from an Activity.
	 */
	private Context mContext = null;
	private Activity mActivity = null;

	public JSCallFun(Context context)
	{
		mContext = context;
	}

	public JSCallFun(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * An empty scheme returns before anything is reported. Otherwise the launch outcome is always
	 * sent back as the text "true" or "false".
	 */
	@JavascriptInterface
	public void executeApplication(String scheme, String appUrl, String installUrl, String isfinish)
	{
		if (StringUtil.isEmpty(scheme))
			return;
		boolean isSuccess = GateController.launchApplication(scheme, appUrl, installUrl);
		GateController.sendExecuteResult(Boolean.toString(isSuccess));

		// The view is disabled only when the launch succeeded and isfinish parses true. For
		// example, "TRUE" disables it, but "yes" or null does not.
		if ((!StringUtil.isEmpty(isfinish)) && (Boolean.parseBoolean(isfinish)) && (isSuccess))
			GateController.disableView();
	}

	@JavascriptInterface
	public void executeBrowser(String url, String ssl)
	{
		if (StringUtil.isEmpty(url))
			return;
		// A null ssl, or any text other than "true", opens the browser with isSsl false.
		boolean isSsl = Boolean.parseBoolean(ssl);

		GateController.openBrowser(url, isSsl);
	}

	@JavascriptInterface
	public void showView(String source)
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		Handler handler = GateController.getHandler();
		if (handler != null)
		{
			// The boolean argument and the source travel on ResultData. The handler tells this
			// message apart only by code 4.
			ResultData result = new ResultData(mContext, null, true);
			result.setSource(source);
			ResultHolder data = new ResultHolder();
			data.setResult(result);
			handler.sendMessage(Message.obtain(handler, 4, data));
		}
	}

	@JavascriptInterface
	public void adjustViewSize(String opts)
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + opts);
		Handler handler = GateController.getHandler();
		if (handler != null)
		{
			ResultData result = new ResultData(mContext, null, true);
			// The raw options string rides in the status field, unparsed, for the code 1006
			// handler to read.
			result.setStatus(opts);
			ResultHolder data = new ResultHolder();
			data.setResult(result);
			handler.sendMessage(Message.obtain(handler, 1006, data));
		}
	}

	@JavascriptInterface
	public void adjustView(int w, int h, String scroll)
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + w + StringDecoder.decode("") + h + StringDecoder.decode("") + scroll + StringDecoder.decode(""));

		Handler handler = GateController.getHandler();
		if (handler != null)
		{
			ResultData result = new ResultData(mContext, null, true);

			// The width goes in the code field and the height in the message field, so the code
			// 1007 handler must read them back in that order.
			result.setCode(w);
			result.setMessage(h);
			result.setFlag(Boolean.parseBoolean(scroll));

			ResultHolder data = new ResultHolder();
			data.setResult(result);
			handler.sendMessage(Message.obtain(handler, 1007, data));
		}
	}

	@JavascriptInterface
	public void setCaptureOff()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		Handler handler = GateController.getHandler();
		// The capture on/off messages carry no object; only the code 1004 or 1005 matters.
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, 1005, null));
	}

	@JavascriptInterface
	public void setCaptureOn()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		Handler handler = GateController.getHandler();
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, 1004, null));
	}

	@JavascriptInterface
	public boolean isSupportCropWebVoice()
	{
		// Always answers true, so page script that checks this before using the feature will
		// always go ahead.
		return true;
	}

	@JavascriptInterface
	public void hideView()
	{
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		Handler handler = GateController.getHandler();
		if (handler != null)
		{
			handler.sendMessage(Message.obtain(handler, 5, null));
		}
	}

	@JavascriptInterface
	public void isVisibleWVWebView()
	{
		GateController.checkWebViewVisible();
	}

	@JavascriptInterface
	public void isSupportWVWebViewCheckStatus()
	{
		GateController.checkWebViewSupportStatus();
	}

	@JavascriptInterface
	public void startTTS(String voiceText)
	{
		GateController.startTts(voiceText);
	}

	@JavascriptInterface
	public void stopTTS()
	{
		GateController.stopTts();
	}

	@JavascriptInterface
	public void startNFC(boolean useLatin, boolean phoneAuth, String tid, String serial, String certpw)
	{
		// This is the only call routed through PendingCallState instead of GateController. All
		// five arguments are passed on unchanged.
		PendingCallState.deliverOrQueue(useLatin, phoneAuth, tid, serial, certpw);
	}

	@JavascriptInterface
	public void checkNFC(String context)
	{
		GateController.checkNfc(context);
	}

	@JavascriptInterface
	public void finishNFC(String signature, String signPem)
	{
		GateController.finishNfc(signature, signPem);
	}

	@JavascriptInterface
	public void cancelNFC(String status)
	{
		GateController.cancelNfc(status);
	}

	@JavascriptInterface
	public void disableView()
	{
		// This is the same call that executeApplication makes after a successful launch that asks
		// to finish.
		GateController.disableView();
	}
}
