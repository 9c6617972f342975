package com.belnelor.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.log.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Installs the pattern store shipped with the app (res/raw/zix_*_seed.sql: the schema, the
 * verification rows and no patterns) when there is no zix_config.xml yet, then writes the config
 * with the files' hashes, so the engine is ready on its first start. Updates then merge into it.
 */
public final class PatternSeed {

    /**
     * Lower than any update's "ver", so every update is taken.
     */
    private static final int SEED_VERSION = 0;

    private PatternSeed() {
    }

    public static boolean installIfAbsent(Context context, int databaseType) {
        if (context.getFileStreamPath("zix_config.xml").exists()) {
            return false;
        }
        try {
            EngineManager.deleteAllFiles(context);
            SQLiteDatabase common = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("zix_common.db"), null);
            runScript(context, common, "zix_common_seed");
            common.close();
            if ((databaseType & 1) != 0) {
                seedPatterns(context, "mobptn_kr.db", "zix_mobptn_kr_seed");
            }
            if ((databaseType & 2) != 0) {
                seedPatterns(context, "mobptn_gb.db", "zix_mobptn_gb_seed");
            }
        } catch (Exception e) {
            EngineManager.deleteAllFiles(context);
            return false;
        }
        HashMap<String, String> versions = new HashMap<>();
        versions.put("date", String.valueOf(SEED_VERSION));
        if (!AppHelper.writeConfigXml(context, versions)) {
            return false;
        }
        ScanPrefs.setHaveMalPatternDbFile(context);
        ScanPrefs.setMalwareDbReady(context);
        ScanPrefs.setMalwareDbVersion(context, SEED_VERSION);
        return true;
    }

    // The table comes from PatternDatabase's own helper; the script adds the rows.
    private static void seedPatterns(Context context, String fileName, String script) throws IOException {
        PatternDatabase.OpenHelper helper = new PatternDatabase.OpenHelper(context, fileName);
        runScript(context, helper.getWritableDatabase(), script);
        helper.close();
    }

    private static void runScript(Context context, SQLiteDatabase db, String script) throws IOException {
        int id = context.getResources().getIdentifier(script, "raw", context.getPackageName());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(id)) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, read);
            }
        }
        for (String statement : text.toString(StandardCharsets.UTF_8.name()).replaceAll("(?m)^--.*$", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }
}
