package com.pririra.service.callquest.infopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

import app.callflow.StringDecoder;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.service.callquest.visualLink.VLView;

/**
 * The info push screens open the call quest's visual link at once, or once the device is unlocked.
 * Their extra keys and broadcast actions are the code's own (hidden) names.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPushTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());

	private Intent infoPush(Class<? extends Activity> screen) {
		CallQuestServiceData service = new CallQuestServiceData();
		service.setQuestName(StringDecoder.decode(""));
		service.setTicket("ticket-1");
		return new Intent(context, screen).putExtra(StringDecoder.decode(""), service);
	}

	private String nextStarted() {
		Intent started = app.getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void unlockedScreenOpensTheVisualLink() {
		ActivityController<IPELockServiceActivity> screen =
				Robolectric.buildActivity(IPELockServiceActivity.class, infoPush(IPELockServiceActivity.class)).create();
		assertEquals(VLView.class.getName(), nextStarted());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void lockedScreenWaitsForTheUnlock() {
		Shadows.shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		ActivityController<IPELockServiceActivity> screen =
				Robolectric.buildActivity(IPELockServiceActivity.class, infoPush(IPELockServiceActivity.class)).create();
		assertNull(nextStarted());

		context.sendBroadcast(new Intent(StringDecoder.decode("")));
		ShadowLooper.idleMainLooper();
		assertEquals(VLView.class.getName(), nextStarted());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void deferredPushOpensTheVisualLinkOnItsBroadcast() {
		ActivityController<IPEEmptyActivity> screen =
				Robolectric.buildActivity(IPEEmptyActivity.class, infoPush(IPEEmptyActivity.class)).create();
		assertNull(nextStarted());

		context.sendBroadcast(new Intent(StringDecoder.decode("")));
		ShadowLooper.idleMainLooper();
		assertEquals(VLView.class.getName(), nextStarted());
		assertTrue(screen.get().isFinishing());
	}
}
