package com.belnelor.engine.database;

import static com.belnelor.EngineTestSupport.addPattern;
import static com.belnelor.EngineTestSupport.installApp;
import static com.belnelor.EngineTestSupport.resetEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;

import com.belnelor.engine.database2.LogDatabase;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.security.inapp.IxSecureManagerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PatternScannerTest {

    private static final byte[] DEX = Arrays.copyOf(new byte[]{7, 7, 7}, 20);

    @Test
    public void whitelistedHashIsNotReportedAndItsLogEntryGoes() throws Exception {
        resetEngine();
        Application app = RuntimeEnvironment.getApplication();
        installApp(app, "com.test.app", DEX);
        IxSecureManagerHelper.getInstance().scheduleScan(app);
        addPattern(app, DEX, "1/1/C");
        PatternScanner scanner = new PatternScanner(app);
        scanner.init();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo("com.test.app", 0);
        assertEquals("Trojan/Android.Verify.C", scanner.scanApp(info));

        LogDatabase.getInstance(app).insertMalwareEntry("com.test.app", "Trojan/Android.Verify.C", 1);
        SQLiteDatabase common = SQLiteDatabase.openDatabase(app.getDatabasePath("zix_common.db").getPath(), null, 0);
        common.execSQL("INSERT INTO malexception(dhash, flag) VALUES (?, 1)", new Object[]{DEX});
        common.close();

        assertNull(scanner.scanApp(info));
        assertFalse(MalwareLogManager.getInstance(app).hasEntries());
    }
}
