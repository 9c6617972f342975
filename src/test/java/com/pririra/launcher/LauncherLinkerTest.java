package com.pririra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.callflow.FirebaseTokenThread;

@RunWith(RobolectricTestRunner.class)
public class LauncherLinkerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> results = new ArrayList<>();
	private final LauncherListener listener = (code, msg) -> results.add(code);

	@Test
	public void refusedConsentStopsInitWithResult() {
		LauncherLinker linker = new LauncherLinker(context, listener);
		linker.setServiceAgreement("org", "key", false);
		linker.initPririraSDK("refused", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(LauncherLinker.RESULT_NOT_AGREED), results);
		assertNotEquals("refused", FirebaseTokenThread.getTag(FirebaseTokenThread.getInstance()));
	}

	@Test
	public void agreedConsentStartsRegistration() throws Exception {
		LauncherLinker linker = new LauncherLinker(context, listener);
		linker.setServiceAgreement("org", "key", true);
		linker.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
		FirebaseTokenThread.getInstance().join(5000);
		assertEquals("kosaf", FirebaseTokenThread.getTag(FirebaseTokenThread.getInstance()));
		assertNotEquals(Thread.State.NEW, FirebaseTokenThread.getInstance().getState());
		assertTrue(results.isEmpty());
	}

	@Test
	public void onlyPushesCarryingTheServiceKeyAreClaimed() {
		LauncherLinker linker = new LauncherLinker(context);
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("title", "other app");
		assertFalse(linker.isCloudMessageForFCC(push));
		assertFalse(linker.isCloudMessageForFCC(null));
	}
}
