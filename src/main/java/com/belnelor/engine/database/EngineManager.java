/*
 * Ties together the two pattern databases and a set of static helpers for the files, alarms and
 * notifications around them. An instance owns one KrPatternDatabase and one GbPatternDatabase and
 * forwards lookups, reopen, close and index calls to them, asking the kr database first and the gb
 * database only when kr finds nothing. The static part checks the pattern files against MD5 hashes
 * listed in the config file and deletes them all on a mismatch, copies and restores backups, reads
 * SHA-1 signatures from an APK's dex headers, and schedules or cancels repeating alarms that send
 * commands to services. Request codes 999 and 120702 and notification id 4097 pair each scheduling
 * call with its cancel call.
 */
package com.belnelor.engine.database;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.Build;
import android.text.TextUtils;

import com.belnelor.core.exception.ProtectionException;
import com.belnelor.log.AppHelper;
import com.belnelor.log.ZipModel;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.service.IxAlarmForegroundService;
import com.belnelor.security.inapp.IxSecureManagerHelper;
import com.belnelor.security.inapp.IxSecureManagerService;
import com.belnelor.security.inapp.ui.IxScanResultActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class EngineManager {
    private final KrPatternDatabase krDatabase;
    private final GbPatternDatabase gbDatabase;

    /**
     * Both wrappers get the same context and are kept for the life of this object.
     */
    public EngineManager(Context context) {
        DebugLog.trace();
        this.krDatabase = new KrPatternDatabase(context);
        this.gbDatabase = new GbPatternDatabase(context);
    }

    /**
     * Fills the whole buffer or throws. One read comes first, then readPartial tops up the rest: a
     * 100-byte buffer that gets 60 bytes asks for the other 40, and if the stream ends or the
     * retries run out before it is full, the IOException is thrown. A first read of zero bytes
     * throws at once, because readPartial returns 0 for a zero offset.
     */
    public static int readFully(InputStream inputStream, byte[] bArr) throws IOException {
        int read = inputStream.read(bArr);
        if (read == -1) {
            throw new IOException("Unexpected EOF reached when trying to read stream");
        }
        if (read != bArr.length) {
            int readPartial = readPartial(inputStream, bArr, read);
            if (readPartial != bArr.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
            return readPartial;
        }
        return read;
    }

    /**
     * Reads from index 0 until i bytes are in or the stream ends, and returns the count read.
     * Example: i = 10 on a stream holding 6 bytes returns 6. It returns -1 only when the stream
     * ends before any byte, and 0 for i = 0 without touching the stream; a negative i or one
     * larger than the buffer throws IllegalArgumentException.
     */
    public static int readExactly(InputStream inputStream, byte[] bArr, int i) throws IOException {
        if (i < 0) {
            throw new IllegalArgumentException("Negative length");
        }
        int i2 = 0;
        if (i == 0) {
            return 0;
        }
        if (i > bArr.length) {
            throw new IllegalArgumentException("Length greater than buffer size");
        }
        while (i2 != i) {
            int read = inputStream.read(bArr, i2, i - i2);
            if (read != -1) {
                i2 += read;
                continue;
            }
            // Nothing read before the end of the stream
            if (i2 == 0) {
                return -1;
            }
            break;
        }
        return i2;
    }

    /**
     * Returns the header whose name equals str exactly, skipping blank names, or null when none
     * matches. A null or empty header list throws IOException instead, so that case is kept apart
     * from a missing entry.
     */
    public static ZipEntry findFileHeader(ZipModel zipModel, String str) throws IOException {
        if (zipModel.getFileHeaders() != null) {
            if (zipModel.getFileHeaders().size() != 0) {
                for (ZipEntry fileHeader : zipModel.getFileHeaders()) {
                    String f = fileHeader.getName();
                    if (f != null && f.trim().length() > 0 && str.equals(f)) {
                        return fileHeader;
                    }
                }
                return null;
            }
            throw new IOException("ZipModel CentralDirectory FileHeaders Size is zero ");
        }
        throw new IOException("file Headers are null, cannot determine file header with exact match for fileName: " + str);
    }

    /**
     * Returns the lowercase hex MD5 of the whole file, left-padded to 32 characters because
     * BigInteger drops leading zeros; a digest starting with byte 0x0f gives "0f..." rather than
     * "f...". A null, missing or unreadable file, or an unavailable algorithm or stream, gives
     * null, while a read error after opening becomes a RuntimeException.
     */
    public static String fileMd5(File file) throws Exception {
        MessageDigest messageDigest;
        InputStream fileInputStream;
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
        } catch (NoSuchAlgorithmException | FileNotFoundException unused) {
            return null;
        }
        byte[] bArr = new byte[8192];
        try {
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                messageDigest.update(bArr, 0, read);
            }
            byte[] digest = messageDigest.digest();
            return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException unused2) {
            }
        }
    }

    /**
     * Writes two lowercase hex digits per byte; %x treats a negative Byte as unsigned, so {-1, 10}
     * gives "ff0a". The buffer is sized at two characters per byte.
     */
    public static String toHex(byte[] bArr) {
        StringBuffer stringBuffer = new StringBuffer(bArr.length << 1);
        Formatter formatter = new Formatter(stringBuffer);
        for (byte b : bArr) {
            formatter.format("%02x", Byte.valueOf(b));
        }
        formatter.close();
        return stringBuffer.toString();
    }

    /**
     * z selects UTF-8; otherwise code page 437, the legacy ZIP name encoding, is used, with the
     * platform default charset as the fallback when the runtime lacks Cp437.
     */
    public static String bytesToString(byte[] bArr, boolean z) {
        if (z) {
            return new String(bArr, StandardCharsets.UTF_8);
        }
        try {
            return new String(bArr, "Cp437");
        } catch (UnsupportedEncodingException unused) {
            return new String(bArr);
        }
    }

    /**
     * Unless the scanner type is 2, sets an RTC_WAKEUP alarm (type 0) that first fires six hours
     * from now (21,600,000 ms = 6 × 3,600,000) and then repeats every six hours, sending the
     * auto-update command to IxSecureManagerService. Request code 999 is the one
     * cancelSixHourCheck looks up, and 134217728 is the value of
     * PendingIntent.FLAG_UPDATE_CURRENT.
     */
    public static void scheduleSixHourCheck(Context context) {
        if (IxSecureManagerHelper.getInstance().getScannerType() != 2) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            Intent intent = new Intent(context, IxSecureManagerService.class);
            intent.putExtra("command", IxSecureManagerHelper.TODO_AUTO_UPDATE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarmManager.setRepeating(0, calendar.getTimeInMillis() + 21600000L, 21600000L, AppHelper.getServicePendingIntent(context, 999, intent, 134217728));
        }
    }

    /**
     * Looks up the pending intent with request code 120702 and 536870912, the value of
     * FLAG_NO_CREATE. Extras take no part in intent matching, so with cls set to
     * IxSecureManagerService this finds the daily alarm of scheduleDailyAlarm. A null lookup means
     * there is nothing to cancel.
     */
    public static void cancelAlarm(Context context, Class<?> cls) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent servicePendingIntent = AppHelper.getServicePendingIntent(context, 120702, new Intent(context, cls), 536870912);
        if (servicePendingIntent != null) {
            alarmManager.cancel(servicePendingIntent);
        }
    }

    /**
     * When the platform refuses the foreground start with IllegalStateException, the same command
     * list goes to scheduleMinuteCommands, so an alarm delivers it instead.
     */
    public static void startAlarmService(Context context, ArrayList<Integer> arrayList) {
        Intent intent = new Intent(context, IxAlarmForegroundService.class);
        intent.putExtra("cmdList", arrayList);
        try {
            context.startForegroundService(intent);
        } catch (IllegalStateException unused) {
            scheduleMinuteCommands(context, arrayList);
        }
    }

    /**
     * Returns quietly when the source is missing and leaves the target untouched, which lets
     * restoreBackupFiles go on past backups that do not exist. An existing target is overwritten.
     */
    public static void copyFile(File file, File file2) throws IOException {
        if (!file.exists()) {
            return;
        }
        InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file), 32768);
        OutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file2), 32768);
        byte[] bArr = new byte[4096];
        while (true) {
            int read = bufferedInputStream.read(bArr);
            if (-1 == read) {
                break;
            }
            bufferedOutputStream.write(bArr, 0, read);
        }
        bufferedInputStream.close();
        bufferedOutputStream.close();
    }

    /**
     * b is sign-extended to long before the test: b = 0x05 with i = 2 gives true, and for a
     * negative byte every i from 7 to 63 also reads as set.
     */
    public static boolean isBitSet(byte b, int i) {
        return ((1L << i) & b) != 0L;
    }

    // Removes pattern databases that are stale or don't match the hashes listed in the config
    public static boolean isDatabaseReady(Context context, int i) {
        File fileStreamPath = context.getFileStreamPath("zix_config.xml");
        // With no config file, every pattern file, journal and backup and the common database are
        // deleted, and false is returned.
        if (!fileStreamPath.exists()) {
            DebugLog.trace();
            deleteFileIfExists(context.getDatabasePath("mobptn.db"));
            deleteFileIfExists(context.getDatabasePath("mobptn.db-journal"));
            deleteFileIfExists(context.getFileStreamPath("updatelist.txt"));
            deleteFileIfExists(context.getFileStreamPath("mobptn_backup.db"));
            deleteDatabaseIfExists(context, "zix_common.db");
            deleteFileIfExists(context.getDatabasePath("zix_common.db-journal"));
            deleteAllFiles(context);
            return false;
        }
        // If mobptn.db is present, the config, that database and the common database are deleted
        // and false is returned, so the kr and gb files are only checked when mobptn.db is absent.
        if (context.getDatabasePath("mobptn.db").exists()) {
            DebugLog.trace();
            deleteFileIfExists(context.getFileStreamPath("zix_config.xml"));
            deleteDatabaseIfExists(context, "mobptn.db");
            deleteFileIfExists(context.getDatabasePath("mobptn.db-journal"));
            deleteDatabaseIfExists(context, "zix_common.db");
            deleteFileIfExists(context.getDatabasePath("zix_common.db-journal"));
            return false;
        }
        // Entries starting with hash_kr, hash_gb or common/ are checked against the kr, gb or
        // common database, and entries with other prefixes are ignored. The first mismatch deletes
        // all files and returns false.
        ArrayList<String> parseResourceXml = AppHelper.parseResourceXml(fileStreamPath);
        for (String next : parseResourceXml) {
            if (next.startsWith("hash_kr") && !verifyDatabaseHash(context, next, "mobptn_kr.db")
                    || next.startsWith("hash_gb") && !verifyDatabaseHash(context, next, "mobptn_gb.db")
                    || next.startsWith("common/") && !verifyDatabaseHash(context, next, "zix_common.db")) {
                DebugLog.trace();
                deleteAllFiles(context);
                return false;
            }
        }
        File databasePath = context.getDatabasePath("mobptn_kr.db");
        File databasePath2 = context.getDatabasePath("mobptn_gb.db");
        // i names which databases must exist: 1 means kr, 2 means gb and 3 means both; any other
        // value gives false.
        if (1 == i) {
            return databasePath.exists();
        }
        if (2 == i) {
            return databasePath2.exists();
        }
        if (3 == i) {
            DebugLog.trace();
            if (databasePath.exists() && databasePath2.exists()) {
                return true;
            }
        }
        return false;
    }

    // Compares the hash after the '/' of a config entry with the database file's hash
    private static boolean verifyDatabaseHash(Context context, String str, String str2) {
        // Precondition: the entry contains a '/'. Without one, indexing [1] throws out of
        // isDatabaseReady.
        String str3 = str.split("/")[1];
        File databasePath = context.getDatabasePath(str2);
        // The literal hash "null" requires the file to be absent, and any other hash requires it
        // to exist; either mismatch returns false. Example: "hash_gb/null" with no gb file returns
        // true, because headerSkippedMd5 gives null for a missing file and an empty digest is
        // never compared, so a digest that cannot be computed also passes.
        if ((!str3.equalsIgnoreCase("null") || !databasePath.exists()) && (str3.equalsIgnoreCase("null") || databasePath.exists())) {
            String headerSkippedMd5 = headerSkippedMd5(databasePath);
            if (!TextUtils.isEmpty(headerSkippedMd5) && !headerSkippedMd5.equalsIgnoreCase(str3)) {
                DebugLog.trace();
                databasePath.getName();
                DebugLog.trace();
                "Config Hash :: ".concat(String.valueOf(headerSkippedMd5));
                DebugLog.trace();
                "DB     Hash :: ".concat(String.valueOf(str3));
                DebugLog.trace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps filling bArr from offset i until it is full, the stream ends or fourteen reads have
     * been made (the counter runs from 1 to 14), and returns the new fill level. Example: a
     * 10-byte buffer with i = 4 asks for 6 bytes, and reads of 3 and 3 return 10. Reads of 0 bytes
     * use up tries without moving the offset.
     */
    private static int readPartial(InputStream inputStream, byte[] bArr, int i) throws IOException {
        if (i < 0) {
            throw new IOException("Invalid readLength");
        }
        if (i == 0) {
            return 0;
        }
        int length = bArr.length - i;
        int i2 = 1;
        int i3 = 0;
        while (true) {
            if (i >= bArr.length) {
                break;
            } else if (-1 == i3 || i2 >= 15) {
                break;
            } else {
                i3 = inputStream.read(bArr, i, length);
                if (i3 > 0) {
                    i += i3;
                    length -= i3;
                }
                i2++;
            }
        }
        return i;
    }

    // MD5 of the file without its first 100 bytes
    public static String headerSkippedMd5(File file) {
        MessageDigest messageDigest;
        InputStream fileInputStream;
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
        } catch (NoSuchAlgorithmException | FileNotFoundException unused) {
            return null;
        }
        byte[] bArr = new byte[8192];
        byte[] bArr2 = new byte[100];
        try {
            // Whatever lands in the 100-byte header buffer is discarded, so only the bytes after
            // it feed the digest; a file of 100 bytes or fewer hashes the empty input. The zero
            // padding below matches fileMd5.
            fileInputStream.read(bArr2, 0, 100);
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                messageDigest.update(bArr, 0, read);
            }
            byte[] digest = messageDigest.digest();
            return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
        } catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException unused2) {
            }
        }
    }

    /**
     * Reads exactly i bytes into a new 8-byte array, looping over short reads and throwing at end
     * of stream. Callers must pass at most 8.
     */
    private static byte[] readHeaderBytes(InputStream inputStream, int i) throws Exception {
        byte[] bArr = new byte[8];
        int i2 = 0;
        while (i > 0) {
            int read = inputStream.read(bArr, i2, i);
            if (read == -1) {
                throw new RuntimeException("unexpected EOF");
            }
            i2 += read;
            i -= read;
        }
        return bArr;
    }

    /**
     * Sets an RTC_WAKEUP alarm that first fires 24 hours from now (86,400,000 ms) and repeats
     * every 24 hours, sending the reserved-scan command. Request code 120702 is the one
     * cancelAlarm looks up.
     */
    public static void scheduleDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = new Intent(context, IxSecureManagerService.class);
        intent.putExtra("command", IxSecureManagerHelper.TODO_RESERV_SCAN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alarmManager.setRepeating(0, calendar.getTimeInMillis() + 86400000L, 86400000L, AppHelper.getServicePendingIntent(context, 120702, intent, 134217728));
    }

    /**
     * Fallback for startAlarmService: an alarm that fires now and then every 60,000 ms, delivering
     * the command list to IxAlarmForegroundService until cancelMinuteCommands removes it.
     */
    public static void scheduleMinuteCommands(Context context, ArrayList<Integer> arrayList) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = new Intent(context, IxAlarmForegroundService.class);
        intent.putExtra("cmdList", arrayList);
        alarmManager.setRepeating(0, calendar.getTimeInMillis(), 60000L, AppHelper.getForegroundServicePendingIntent(context, intent, 134217728));
    }

    /**
     * Cancels the one-minute fallback alarm of scheduleMinuteCommands, if one is set.
     */
    public static void cancelMinuteCommands(Context context) {
        // 536870912 is the value of FLAG_NO_CREATE, so a null result means no alarm is set. The
        // pending intent itself is cancelled after the alarm, so a later lookup with this flag
        // finds nothing.
        PendingIntent pendingIntent = AppHelper.getForegroundServicePendingIntent(context, new Intent(context, IxAlarmForegroundService.class), 536870912);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Moves the file named str from the files directory into the databases directory.
     * deleteDatabase first removes the old database and its companion files, then the copy is made
     * and the source is removed. With no source it returns false and deletes nothing; an
     * IOException during the copy returns false after the old database has already been deleted.
     */
    public static boolean restoreDatabase(Context context, String str) {
        File fileStreamPath = context.getFileStreamPath(str);
        File databasePath = context.getDatabasePath(str);
        if (!fileStreamPath.exists()) {
            return false;
        }
        context.deleteDatabase(str);
        try {
            copyFile(fileStreamPath, databasePath);
            deleteFileIfExists(fileStreamPath);
            return true;
        } catch (IOException unused) {
            return false;
        }
    }

    /**
     * Returns the 16-byte MD5 of the string's bytes in the platform default charset, or null for a
     * null or empty string. Reading the bytes one at a time through DigestInputStream updates the
     * digest as they pass.
     */
    public static byte[] md5Bytes(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] bytes = str.getBytes();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            DigestInputStream digestInputStream = new DigestInputStream(new ByteArrayInputStream(bytes), messageDigest);
            int i = 0;
            while (i < bytes.length) {
                digestInputStream.read();
                i++;
            }
            return digestInputStream.getMessageDigest().digest();
        } catch (NoSuchAlgorithmException | IOException unused) {
            return null;
        }
    }

    /**
     * Example: "backup" gives "zix_backup"; a null argument gives "zix_null" through
     * String.valueOf.
     */
    public static String prefixZix(String str) {
        return "zix_".concat(String.valueOf(str));
    }

    // Collects the SHA-1 signatures stored in the headers of classes.dex, classes2.dex, ...
    public static ArrayList<String> readDexHashes(File file) throws Exception, NoSuchAlgorithmException {
        if (file == null || !file.exists() || !file.canRead()) {
            throw new IOException("invalid data");
        }
        if (!file.exists()) {
            throw new RuntimeException(file + ": file not found");
        } else if (!file.isFile()) {
            throw new RuntimeException(file + ": not a file");
        } else if (!file.canRead()) {
            throw new RuntimeException(file + ": file not readable");
        } else {
            long length = file.length();
            // Only a length that fits in an int is compared with the 8 header bytes, since any
            // longer file cannot be too short.
            if (2147483647L >= length && 8 > ((int) length)) {
                throw new RuntimeException(file + ": file too short");
            }
            FileInputStream fileInputStream = new FileInputStream(file);
            byte[] readHeaderBytes = readHeaderBytes(fileInputStream, 8);
            fileInputStream.close();
            // 80 and 75 are the ASCII codes of 'P' and 'K', the start of a ZIP local header; any
            // other start is rejected as not an APK.
            if (readHeaderBytes[0] == 80 && readHeaderBytes[1] == 75) {
                ArrayList<String> arrayList = new ArrayList<>();
                ZipInputStream zipArchive = null;
                int i = 1;
                ZipFile zipFile = null;
                // Names run classes.dex, classes2.dex, classes3.dex and so on; the loop ends at
                // the first missing name, so a gap in the numbering stops the scan.
                while (true) {
                    String str = 1 == i ? "classes.dex" : "classes" + i + ".dex";
                    InputStream bufferedInputStream;
                    try {
                        zipFile = new ZipFile(file);
                        ZipEntry entry = zipFile.getEntry(str);
                        if (entry == null) {
                            break;
                        }
                        long size = entry.getSize();
                        // getSize returns -1 when the size is unknown, which also counts as too
                        // small here.
                        if (size < 40) {
                            zipFile.close();
                            throw new IOException("The classes.dex is too small to be a valid dex file");
                        }
                        if (size > 2147483647L) {
                            zipFile.close();
                            throw new IOException("The classes.dex is too large to read in");
                        }
                        bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(entry));
                    } catch (ZipException unused) {
                        // The central directory is unreadable: walk the local headers instead.
                        zipArchive = new ZipInputStream(new FileInputStream(file));
                        ZipEntry zipEntry;
                        try {
                            // Skips entries until one is named str, leaving the stream at the
                            // start of that entry's data, which is then read as the dex.
                            while ((zipEntry = zipArchive.getNextEntry()) != null && !str.equals(zipEntry.getName())) {
                            }
                            if (zipEntry == null) {
                                break;
                            }
                        } catch (Exception unused2) {
                            break;
                        }
                        bufferedInputStream = new BufferedInputStream(zipArchive);
                    }
                    // In a dex header the first 12 bytes are the 8-byte magic and the 4-byte
                    // checksum, and the next 20 are the SHA-1 signature, which is stored as 40
                    // zero-padded hex digits.
                    byte[] bArr = new byte[12];
                    byte[] bArr2 = new byte[20];
                    bufferedInputStream.read(bArr, 0, 12);
                    bufferedInputStream.read(bArr2, 0, 20);
                    // 100, 101 and 120 are ASCII 'd', 'e' and 'x'; an entry without that magic
                    // aborts the whole scan with an IOException.
                    if (bArr[0] == 100 && bArr[1] == 101 && bArr[2] == 120) {
                        arrayList.add(String.format("%40s", new BigInteger(1, bArr2).toString(16)).replace(' ', '0'));
                        i++;
                        continue;
                    }
                    if (zipFile != null) {
                        zipFile.close();
                    }
                    if (zipArchive != null) {
                        zipArchive.close();
                    }
                    throw new IOException("magic key is not matched");
                }
                if (zipFile != null) {
                    zipFile.close();
                }
                if (zipArchive != null) {
                    zipArchive.close();
                }
                return arrayList;
            }
            throw new IOException("This file is not APK");
        }
    }

    /**
     * Matches the alarm of scheduleSixHourCheck by request code 999 and target class, without
     * extras, and cancels it if the lookup finds one.
     */
    public static void cancelSixHourCheck(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
        PendingIntent servicePendingIntent = AppHelper.getServicePendingIntent(context, 999, new Intent(context, IxSecureManagerService.class), 536870912);
        if (servicePendingIntent != null) {
            alarmManager.cancel(servicePendingIntent);
        }
    }

    /**
     * Context.deleteDatabase also removes the database's companion journal files; it runs only
     * when the main file exists.
     */
    private static void deleteDatabaseIfExists(Context context, String str) {
        if (context.getDatabasePath(str).exists()) {
            context.deleteDatabase(str);
        }
    }

    /**
     * Removes the config and the kr, gb and common databases with their journals, so the next
     * isDatabaseReady call finds no config and reports not ready. The zix_backup_ copies are kept.
     */
    public static void deleteAllFiles(Context context) {
        deleteFileIfExists(context.getFileStreamPath("zix_config.xml"));
        deleteDatabaseIfExists(context, "mobptn_gb.db");
        deleteDatabaseIfExists(context, "mobptn_kr.db");
        deleteFileIfExists(context.getDatabasePath("mobptn_gb.db-journal"));
        deleteFileIfExists(context.getDatabasePath("mobptn_kr.db-journal"));
        deleteDatabaseIfExists(context, "zix_common.db");
        deleteFileIfExists(context.getDatabasePath("zix_common.db-journal"));
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays in place without
     * notice.
     */
    public static void deleteFileIfExists(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the five zix_backup_ copies in the files directory; restoreBackupFiles reads the
     * same names except zix_backup_mobptn.db.
     */
    public static void deleteBackupFiles(Context context) {
        deleteFileIfExists(context.getFileStreamPath("zix_backup_mobptn_gb.db"));
        deleteFileIfExists(context.getFileStreamPath("zix_backup_mobptn_kr.db"));
        deleteFileIfExists(context.getFileStreamPath("zix_backup_mobptn.db"));
        deleteFileIfExists(context.getFileStreamPath("zix_backup_common.db"));
        deleteFileIfExists(context.getFileStreamPath("zix_backup_config.xml"));
    }

    /**
     * Copies each backup over its live file and skips backups that do not exist. The first
     * IOException stops the remaining copies and is swallowed, so a restore can end part-way.
     */
    public static void restoreBackupFiles(Context context) {
        try {
            copyFile(context.getFileStreamPath("zix_backup_mobptn_gb.db"), context.getDatabasePath("mobptn_gb.db"));
            copyFile(context.getFileStreamPath("zix_backup_mobptn_kr.db"), context.getDatabasePath("mobptn_kr.db"));
            copyFile(context.getFileStreamPath("zix_backup_common.db"), context.getDatabasePath("zix_common.db"));
            copyFile(context.getFileStreamPath("zix_backup_config.xml"), context.getFileStreamPath("zix_config.xml"));
        } catch (IOException unused) {
        }
    }

    /**
     * Resolves the message, title and icon by name at run time from the host app's resources. If a
     * string resolves to empty text or the icon is not found, nothing is posted and a
     * ProtectionException stack trace is printed. Otherwise it creates channel ch_inappsdk with
     * importance 2 (IMPORTANCE_LOW) and posts notification 4097, which opens IxScanResultActivity
     * and is cleared when tapped.
     */
    public static void showScanNotification(Context context) {
        Intent intent = new Intent(context, IxScanResultActivity.class);
        Resources resources = context.getResources();
        String string = context.getString(resources.getIdentifier("zix_alert_dialog_message", "string", context.getPackageName()));
        String string2 = context.getString(resources.getIdentifier("zix_alert_dialog_title", "string", context.getPackageName()));
        int identifier = resources.getIdentifier("tray_info_r", "drawable", context.getPackageName());
        if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(string2) && identifier != 0) {
            if (context != null && !TextUtils.isEmpty(string) && !TextUtils.isEmpty(string2) && !TextUtils.isEmpty(string)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                // From API 31 a pending intent must declare its mutability, so 67108864, the value
                // of FLAG_IMMUTABLE, is passed; older releases get no flags.
                PendingIntent activity = Build.VERSION.SDK_INT >= 31 ? PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 67108864) : PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
                NotificationChannel notificationChannel = new NotificationChannel("ch_inappsdk", string2, 2);
                notificationChannel.setDescription(string);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification.Builder builder = new Notification.Builder(context, "ch_inappsdk");
                builder.setTicker(string);
                builder.setAutoCancel(true);
                builder.setSmallIcon(identifier);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentTitle(string2);
                builder.setContentText(string);
                builder.setContentIntent(activity);
                notificationManager.notify(4097, builder.build());
            }
            return;
        }
        try {
            throw new ProtectionException("String Resource not found.");
        } catch (ProtectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification that showScanNotification posted under id 4097.
     */
    public static void cancelScanNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(4097);
        }
    }

    /**
     * Asks the kr database first and falls back to gb only when kr returns null or empty; gb's
     * answer is returned as is, even when it is empty.
     */
    public final String getValue(String appName, String signature) {
        String findDiagnosis = this.krDatabase.findDiagnosis(appName, signature);
        if (TextUtils.isEmpty(findDiagnosis)) {
            return this.gbDatabase.findDiagnosis(appName, signature);
        }
        return findDiagnosis;
    }

    /**
     * Reopens only the database whose file name equals str; any other name does nothing.
     */
    public final void recoverDatabase(Context context, String str) throws SQLException {
        if ("mobptn_kr.db".equals(str)) {
            DebugLog.trace();
            this.krDatabase.reopen(context, "mobptn_kr.db");
        }
        if ("mobptn_gb.db".equals(str)) {
            DebugLog.trace();
            this.gbDatabase.reopen(context, "mobptn_gb.db");
        }
    }

    public final boolean isAnyOpen() {
        return this.krDatabase.isOpen() || this.gbDatabase.isOpen();
    }

    /**
     * Routes by name: any string containing "kr" goes to the kr database's mergeDatabase, and
     * every other string goes to gb.
     */
    public final boolean isMalwareHash(String str) {
        if (str.contains("kr")) {
            return this.krDatabase.mergeDatabase(str);
        }
        return this.gbDatabase.mergeDatabase(str);
    }

    public final void reopenDatabases() {
        this.krDatabase.releaseResolver();
        this.gbDatabase.releaseResolver();
    }

    /**
     * Closes each database only if it is open, so a second call, or a call after a failed open,
     * does nothing more.
     */
    public final void closeDatabases() {
        KrPatternDatabase krPatternDatabase = this.krDatabase;
        if (krPatternDatabase != null && krPatternDatabase.isOpen()) {
            DebugLog.trace();
            this.krDatabase.close();
        }
        GbPatternDatabase gbPatternDatabase = this.gbDatabase;
        if (gbPatternDatabase != null && gbPatternDatabase.isOpen()) {
            DebugLog.trace();
            this.gbDatabase.close();
        }
    }

    /**
     * Short-circuits: gb's createIndex runs only when kr's returns true.
     */
    public final boolean isDataReady() {
        return this.krDatabase.createIndex() && this.gbDatabase.createIndex();
    }

    /**
     * Short-circuits the same way: gb's dropIndex runs only after kr's succeeds.
     */
    public final boolean isDataAvailable() {
        return this.krDatabase.dropIndex() && this.gbDatabase.dropIndex();
    }

    /**
     * gb's verifyType(2) runs only when kr's verifyType(1) returns true.
     */
    public final boolean isBothDatabasesPresent() {
        return this.krDatabase.verifyType(1) && this.gbDatabase.verifyType(2);
    }
}
