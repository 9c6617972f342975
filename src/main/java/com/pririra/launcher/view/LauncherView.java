/*
 * Shows an empty full-screen LinearLayout. When the intent carries true under vibrateExtraKey, it
 * also runs a 300 ms one-shot vibration at default amplitude. onCreate and onNewIntent repeat the
 * same steps, so relaunching a running instance rebuilds the layout and can vibrate again. onStop
 * finishes the activity, so it does not survive being hidden.
 */
package com.pririra.launcher.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.LinearLayout;



import android.os.VibrationEffect;

import app.callflow.StringDecoder;
import com.pririra.util.PririRaLog;

public class LauncherView extends Activity
{

	public static String vibrateExtraKey = StringDecoder.decode("");

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(lay);
		setContentView(ll);
		
		Intent intent = getIntent();
		// A missing extra defaults to false, meaning no vibration.
		boolean vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator)
					getSystemService(StringDecoder.decode(""));
			try
			{
				// Below API 26 nothing vibrates, because VibrationEffect is only available from
				// that level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
					PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			}
			catch (Exception ex)
			{
				// Any exception from vibrate, including one from a null service, is logged and
				// swallowed so the screen still opens.
				PririRaLog.printStackTrace(ex);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(lay);
		setContentView(ll);

		// Reads the intent passed in, since getIntent() still returns the original one when
		// setIntent is not called.
		boolean vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator)
					getSystemService(StringDecoder.decode(""));
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
					PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
				}
			}
			catch (Exception ex)
			{
				PririRaLog.printStackTrace(ex);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Because it finishes on stop, any later return goes through a fresh onCreate.
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
