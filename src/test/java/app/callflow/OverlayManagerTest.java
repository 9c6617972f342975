package app.callflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

import com.pririra.service.visualars.webview.WVPayloadData;

/**
 * The web view overlay of a push: shown only on a registered device, and refused (ending its service) without the
 * permission to draw over other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger stopped = new AtomicInteger();

	private void register() {
		context.getSharedPreferences(context.getPackageName() + PaymentPrefs.PREFS_SUFFIX, 0).edit()
				.putString(PaymentPrefs.KEY_DEVICE_ID, "device-1")
				.putString(PaymentPrefs.KEY_SESSION_ID, "session-1")
				.commit();
	}

	private void startOverlay() throws InterruptedException {
		OverlayManager manager = OverlayManager.getInstance();
		manager.setListener(stopped::incrementAndGet);
		assertTrue(manager.start(context, new WVPayloadData()));
		for (int i = 0; i < 50 && !OverlayManager.hasProceeded(manager); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void unregisteredDeviceGetsNoOverlay() throws InterruptedException {
		startOverlay();
		assertEquals(0, stopped.get());
		assertNull(GateController.getOverlayView());
	}

	@Test
	public void overlayWithoutDrawPermissionIsRefusedAndEndsItsService() throws InterruptedException {
		register();
		startOverlay();
		assertTrue(OverlayManager.hasProceeded(OverlayManager.getInstance()));
		assertEquals(1, stopped.get());
		assertNull(GateController.getOverlayView());
	}
}
