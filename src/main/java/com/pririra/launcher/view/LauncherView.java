package com.pririra.launcher.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.j_2;

import e.Logger;

import ocs.StringUtils;

public class LauncherView extends Activity
{

	public static String vibrateExtraKey = StringUtils.decode("");

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.log(StringUtils.decode(""), StringUtils.decode(""));

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(lay);
		setContentView(ll);
		
		Intent intent = getIntent();
		boolean vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator)
					getSystemService(StringUtils.decode(""));
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					vibrator.vibrate(j_2.g());
					Logger.log(StringUtils.decode(""), StringUtils.decode(""));
				}
			}
			catch (Exception ex)
			{
				Logger.error(ex);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Logger.log(StringUtils.decode(""), StringUtils.decode(""));

		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(lay);
		setContentView(ll);

		boolean vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		if (vibrate)
		{
			Vibrator vibrator = (Vibrator)
					getSystemService(StringUtils.decode(""));
			try
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					vibrator.vibrate(j_2.g());
					Logger.log(StringUtils.decode(""), StringUtils.decode(""));
				}
			}
			catch (Exception ex)
			{
				Logger.error(ex);
			}
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		finish();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
