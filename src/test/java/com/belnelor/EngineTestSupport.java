package com.belnelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.belnelor.engine.ScanEngine;
import com.belnelor.engine.database.CommonDatabase;
import com.belnelor.engine.database.DatabaseManager;
import com.belnelor.engine.database2.LogDatabase;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.engine.scan.CloudDbHelper;
import com.belnelor.engine.service.IxAlarmForegroundService;
import com.belnelor.engine.updater.UpdateManager;
import com.belnelor.security.inapp.IxSecureManagerHelper;
import com.belnelor.security.inapp.IxSecureManagerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared steps of the engine tests: fresh singletons, test apps, and the system's service starts. */
public final class EngineTestSupport {

    private EngineTestSupport() {
    }

    /** The engine's singletons outlive a Robolectric test; each test starts from none. */
    public static void resetEngine() throws Exception {
        DatabaseManager.release();
        CommonDatabase.releaseInstance();
        for (Class<?> type : new Class<?>[]{IxSecureManagerHelper.class, ScanEngine.class, LogDatabase.class,
                MalwareLogManager.class, UpdateManager.class, CloudDbHelper.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field running = IxAlarmForegroundService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
    }

    /** Installs a non-system app whose APK holds one classes.dex with the given header signature. */
    public static void installApp(Application app, String packageName, byte[] dexSignature) throws Exception {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        byte[] dex = new byte[112];
        System.arraycopy("dex\n035\0".getBytes("ISO-8859-1"), 0, dex, 0, 8);
        System.arraycopy(dexSignature, 0, dex, 12, 20);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
            zip.closeEntry();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Adds a pattern to the installed kr pattern store, as an update's merge does. */
    public static void addPattern(Application app, byte[] dexSignature, String diag) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mobptn_kr.db").getPath(), null, 0);
        db.execSQL("INSERT INTO malpattern(dhash, diag) VALUES (?, ?)", new Object[]{dexSignature, diag});
        db.close();
    }

    /** Plays the system: starts the foreground service the helper asked for, then the service it hands on to. */
    public static ServiceController<IxSecureManagerService> runScheduledServices(Application app) {
        Intent foreground = shadowOf(app).getNextStartedService();
        assertTrue(foreground.getComponent().getClassName().endsWith("IxAlarmForegroundService"));
        Robolectric.buildService(IxAlarmForegroundService.class, foreground).create().startCommand(0, 1);
        Intent command = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(IxSecureManagerService.class, command).create().startCommand(0, 1);
    }

    /** Runs the main looper while worker threads finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
