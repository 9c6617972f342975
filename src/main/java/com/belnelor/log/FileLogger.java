/*
 * Appends timestamped debug lines to a text file in a DebugLog directory on external storage,
 * gated by the static DEBUG_FILE flag, which starts false so writeLog returns at once. All state
 * is static: the file name is derived from the current date, either by getInstance or lazily by
 * writeLog, and is reused until resetLogFile clears it, after which the next write picks a name
 * from the date at that moment. Each writeLog call opens the file in append mode, writes one line
 * and closes it.
 */
package com.belnelor.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 필요시 로그를 남깁니다. (테스트용)
 * */
public final class FileLogger {
    /**
     * Must be true before getInstance sets a file name or writeLog writes anything.
     */
    private static Boolean DEBUG_FILE = Boolean.FALSE;
    private static final String RS = "" + Environment.getExternalStorageDirectory();
    private static String sdcardPath = RS + "/DebugLog";

    private static FileLogger instance = null;
    private static String fileName = null;

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
            if (DEBUG_FILE) {
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                fileName = "DebugLog_" + sdfNow.format(new Date(System.currentTimeMillis())) + ".txt";
            }
        }
        return instance;
    }

    /** 디버깅 로그 파일남기기.
     * @param logMessage
     */
    public static void writeLog(String logMessage) {
        if (DEBUG_FILE == false)
            return;

        File file = new File(sdcardPath);
        if (file.exists() == false) {
            // mkdir creates only the last directory level and its result is not checked; if it
            // fails, opening the file below throws IOException, which is printed.
            file.mkdir();
        }
        if (fileName == null) {
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            fileName = "DebugLog_" + sdfNow.format(new Date(System.currentTimeMillis())) + ".txt";

        }
        String newFilePath = sdcardPath + "/" + fileName;
        BufferedWriter bufferedWriter = null;
        OutputStreamWriter writer = null;
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(newFilePath, true);
            writer = new OutputStreamWriter(outStream);
            bufferedWriter = new BufferedWriter(writer);

            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Each entry is the yyyy-MM-dd HH:mm:ss time, then ">>> ", then the message, ending
            // with a newline.
            String debugMsg = sdfNow.format(new Date(System.currentTimeMillis())) + ">>> " + logMessage;
            bufferedWriter.write(debugMsg + "\n");
            bufferedWriter.flush();
            bufferedWriter.close();
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 새로운 파일 기록전 fileName => null
     */
    public static void resetLogFile() {

        fileName = null;
    }
}
