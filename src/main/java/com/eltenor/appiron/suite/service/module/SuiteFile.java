/*
 * Unpacks the bundled core module and policy data from the app's package into a private
 * subdirectory of the files directory. Each copy is stored as fileName.version, with a fixed-name
 * symlink pointing at it. The version is saved in shared preferences under the type's key, and
 * that saved value ties the link, the file and later updates together. The singleton from
 * getInstance(Context) drives initSuiteModules, which builds one SuiteFile per type to check
 * isInstalled and unpack, then passes the directory to native init. writeNewFile later replaces a
 * file from a stream after a SHA-256 check, under the same lock.
 */
package com.eltenor.appiron.suite.service.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;

import com.eltenor.appiron.suite.service.BuildConfig;
import com.eltenor.appiron.suite.service.constant.SuiteConst;
import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SuiteFile {
    /**
     * Set once by getInstance(Context) under the class lock; it is volatile so other threads see
     * the fully built object.
     */
    private static volatile SuiteFile instance;
    private final String TAG = "SuiteFile";

    static {
        // Loads the native library behind the three native methods at the end, before any instance
        // exists.
        System.loadLibrary("AppIron-Suite");
    }

    private Context context;
    /**
     * The suite directory, the same path suiteFilePath returns and the one handed to native init.
     */
    private String filesPath;
    private String packagePath;
    /**
     * Maps each type's preference key to the version of its installed copy; an empty or missing
     * value means nothing has been saved.
     */
    private SharedPreferences sp;
    /**
     * Null on the singleton, so isInstalled, the path builders and unpackSuiteFile only work on
     * per-type instances.
     */
    private SuiteFileType suiteFileType;
    private String version;

    /**
     * Each instance has its own lock, so writes serialise with initSuiteModules only when both are
     * called on the same instance, in practice the singleton.
     */
    private final ReentrantLock fileWriteLock;

    /**
     * Set only after native init succeeds, so a failed init is attempted again on the next call.
     */
    private boolean isInit = false;

    private SuiteFile(Context context) {
        this.context = context;
        this.filesPath = context.getFilesDir().getAbsolutePath() + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH;
        this.packagePath = context.getApplicationInfo().sourceDir;
        sp = context.getSharedPreferences(SuiteConst.SUITE_SP_NAME, Context.MODE_PRIVATE);
        suiteFileType = null;
        version = null;
        File dir = new File(this.filesPath);
        if( !dir.exists() ) {
            dir.mkdirs();
        }

        fileWriteLock = new ReentrantLock();
    }

    private void setSuiteFileType(SuiteFileType type) {
        this.suiteFileType = type;
        this.version = sp.getString(this.suiteFileType.getPrefName(),"");
    }

    private SuiteFile(Context context, SuiteFileType param) {
        this.context = context;
        this.filesPath = context.getFilesDir().getAbsolutePath() + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH;
        this.packagePath = context.getApplicationInfo().sourceDir;
        this.suiteFileType = param;
        sp = context.getSharedPreferences(SuiteConst.SUITE_SP_NAME, Context.MODE_PRIVATE);
        // The two core variants share the key dtm-asc and therefore one saved version.
        this.version = sp.getString(this.suiteFileType.getPrefName(),"");
        File dir = new File(this.filesPath);
        if( !dir.exists() ) {
            dir.mkdirs();
        }
        fileWriteLock = new ReentrantLock();
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static SuiteFile getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return this.context;
    }


    public void initSuiteModules(String licenseKey) throws SuiteServiceException {
        // The unlocked check skips the lock on the common path; the second check under the lock
        // stops a caller that was waiting from unpacking again.
        if (isInit) return;
        try {
            fileWriteLock.lock();
            if (isInit) return;

            SuiteFileType[] types = SuiteFileType.suiteValues();
            for (SuiteFileType type : types) {
                SuiteFile file = new SuiteFile(context, type);
                if (file.isInstalled()) continue;
                // An exception here leaves isInit false and skips native init, while types
                // unpacked earlier in the loop keep their files and saved versions.
                file.unpackSuiteFile();
            }
            // Runs even when every type was already installed, and repeats on each call until it
            // succeeds.
            initNativeModule(licenseKey, suiteFilePath(context));
            isInit = true;
        } finally {
            fileWriteLock.unlock();
        }
    }

    private void initNativeModule(String license, String path)
            throws SuiteServiceException {
        // Any nonzero return becomes an exception carrying that number in its message and errCode
        // 0, which toSuiteResult reports as -100.
        int result = n2643d(license, path);
        if (result != 0) throw new SuiteServiceException("native init fail " + result);
    }

    /**
     * Synchronised on this instance, a different guard from fileWriteLock, so it can overlap a
     * running writeNewFile.
     */
    public synchronized void reloadSuiteModules(String hex, byte flag) throws SuiteServiceException {
        int r = n2643e(hex, flag);
        if (r != 0) throw new SuiteServiceException("native update module fail " + r);
    }

    public String getSuiteModuleVersion() throws SuiteServiceException {
        return n2643a();
    }

    /**
     * Double-checked creation: the context from the first call is kept by the single instance, and
     * contexts passed later are ignored.
     */
    public static SuiteFile getInstance(Context context) {
        if (SuiteFile.instance == null) {
            synchronized (SuiteFile.class) {
                if (SuiteFile.instance == null) {
                    SuiteFile.instance = new SuiteFile(context);
                }
            }
        }
        return SuiteFile.instance;
    }

    public static String suiteFilePath(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath() + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH;
        return filesPath;
    }


    /**
     * A module needs both a saved version and something at the link path; with no saved version it
     * returns false without touching the disk.
     */
    public boolean isInstalled() {
        if (suiteFileType.isModule()) {
            if (version.isEmpty()) return false;
            File f = new File(getSuiteLinkPath());
            return f.exists();
        }
        else {
            // policy data counts as installed once saved, or when it is not bundled in the package
            return !(version.isEmpty() && isExistsInAssets());
        }
    }

    /**
     * Scans the package archive for an entry starting with the same prefix unpackSuiteFile builds,
     * so versioned entries such as policy.dat.12 also match; an archive that cannot be read yields
     * false.
     */
    public boolean isExistsInAssets() {
        boolean result = false;
        String fileName = "";

        if (suiteFileType.isModule()) {
            if (BuildConfig.DEBUG) {
                // lib/arm64-v8a/libAppIron-Suite-Core.so
                fileName = "lib" + File.separator + Build.SUPPORTED_ABIS[0] + File.separator + suiteFileType.getPrefixHint();
            }
            else {
                // A release module is looked up under its ABI folder, e.g.
                // assets/appiron_suite_files/arm64-v8a/dtm-asc-arm64_v8a.
                fileName =  "assets" + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH + File.separator + Build.SUPPORTED_ABIS[0] + File.separator + suiteFileType.getPrefixHint();
            }
        } else {
            // Policy data has no ABI folder: assets/appiron_suite_files/policy.dat.
            fileName = "assets" + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH + File.separator + suiteFileType.getPrefixHint();
        }

        ZipFile zip = null;
        try {
            zip = new ZipFile(packagePath);
            Enumeration entries = zip.entries();

            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().startsWith(fileName)) {
                    result = true;
                    break;
                }
            }

        } catch (IOException e) {
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Path of the currently saved copy, e.g. version 7 gives the suite directory plus dtm-asc.7;
     * with an empty version the path ends in a bare dot.
     */
    public String getSuiteFilePath() {

        StringBuilder sb = new StringBuilder();
        sb.append(this.filesPath)
                .append(File.separator);

        sb.append(suiteFileType.getFileName())
                .append('.')
                .append(this.version);

        return sb.toString();
    }

    /**
     * The fixed name without a version, used as the symlink that points at the current copy.
     */
    public String getSuiteLinkPath() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.filesPath)
                .append(File.separator);

        sb.append(suiteFileType.getFileName());

        return sb.toString();
    }

    /**
     * Like getSuiteFilePath but with the given version, used for the incoming copy.
     */
    public String getNewSuiteFilePath(String newVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.filesPath)
                .append(File.separator);

        sb.append(suiteFileType.getFileName())
                .append('.')
                .append(newVersion);

        return sb.toString();
    }

    public boolean isExists() {
        File file = new File(getSuiteFilePath());
        return file.exists();
    }

    /**
     * Copies the stream to the new versioned file while hashing it with SHA-256. On a hash
     * mismatch, compared as hex ignoring case, only the new file is deleted; link, preference and
     * old copy stay as they were. On a match the link is replaced, then the version is saved, then
     * the old copy is removed unless it has the new version. getSuiteFilePath still builds the old
     * path here because this.version is not changed.
     */
    private boolean writeFile(String newVersion, String origin, InputStream in) {

        byte[] buf = new byte[8192];

        File link = new File(getSuiteLinkPath());
        File newFile = new File(getNewSuiteFilePath(newVersion));
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Bytes are hashed as they are read, so the digest covers exactly what was written to
            // the new file.
            DigestInputStream dis = new DigestInputStream(in, md);

            // Overwrites any existing file of that version; the caller's stream is never closed
            // here.
            OutputStream writer = new FileOutputStream(newFile);
            try {
                int len = 0;
                while( (len = dis.read(buf)) != -1 ) {
                    writer.write(buf, 0, len);
                }
            } finally {
                writer.close();
            }

            byte[] digest = md.digest();
            String hex = bytesToHex(digest);

            // A null origin throws NullPointerException, which writeNewFile turns into false.
            if (hex.compareToIgnoreCase(origin) != 0) {
                Log.e("File Check", String.format(" - Invalid download data integrity origin/download [%s/%s]", hex, origin));
                if (newFile.exists()) newFile.delete();
                return false;
            }

            // The link is removed first because symlink fails with EEXIST when the link name
            // already exists.
            link.delete();
            Os.symlink(newFile.getAbsolutePath(), link.getAbsolutePath());

            // commit writes synchronously, so the new version is stored before the old copy is
            // deleted.
            sp.edit().putString(suiteFileType.getPrefName(), newVersion).commit();

            File oldFile = new File(getSuiteFilePath());
            // E.g. saved version 5 and newVersion 6: the link points to dtm-asc.6, the preference
            // becomes 6 and dtm-asc.5 is deleted; with newVersion 5 the file just written is kept.
            if (!newVersion.equals(this.version) && oldFile.exists()) oldFile.delete();
            return true;

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ErrnoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the same lock as initSuiteModules so writes and unpacking never interleave. Exceptions
     * are printed and reported as false, as is a rejected download.
     */
    public boolean writeNewFile(SuiteFileType libType, String newVersion, String origin, InputStream in) {
        // The new instance reads libType's saved version, which writeFile treats as the old copy
        // to replace.
        SuiteFile suiteFile = new SuiteFile(context, libType);
        fileWriteLock.lock();
        try {
            return suiteFile.writeFile(newVersion, origin, in);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            fileWriteLock.unlock();
        }
    }

    private final static byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    /**
     * Emits two uppercase hex digits per byte, high nibble first; e.g. {0x0A, 0xFF} gives 0AFF,
     * and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        byte[] hexChars = new byte[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking turns negative bytes such as -1 into 255, so the shifted index stays within
            // 0 to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    /**
     * Copies this type's entry from the package into fileName.version, points the link at it and
     * saves the version; its prefix rules must match those in isExistsInAssets.
     */
    public void unpackSuiteFile() throws SuiteServiceException {

        String fileName = "";
        if (suiteFileType.isModule()) {
            if (BuildConfig.DEBUG) {
                // lib/arm64-v8a/libAppIron-Suite-Core.so
                fileName = "lib" + File.separator + Build.SUPPORTED_ABIS[0] + File.separator + suiteFileType.getPrefixHint();
            }
            else {
                fileName =  "assets" + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH + File.separator + Build.SUPPORTED_ABIS[0] + File.separator + suiteFileType.getPrefixHint();
            }
        } else {
            fileName = "assets" + File.separator + SuiteConst.SUITE_SUB_MODULE_PATH + File.separator + suiteFileType.getPrefixHint();
        }

        Log.d(TAG, " > unpack file ["+suiteFileType.getFileName()+"]");
        ZipFile zip = null;

        try {
            zip = new ZipFile(packagePath);
            Enumeration entries = zip.entries();

            InputStream instream = null;

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Only the first matching entry in archive order is used.
                if (!entry.getName().startsWith(fileName)) continue;

                instream = new BufferedInputStream(zip.getInputStream(entry));
                // An entry whose name equals the prefix exactly carries no version and is saved as
                // debug.
                if ( entry.getName().compareTo(fileName) != 0 ) {
                    if ( !suiteFileType.isModule()) {
                        int end = entry.getName().lastIndexOf(".dat");
                        // Skips .dat and the separator after it, so policy.dat.12 gives 12.
                        version = entry.getName().substring(end+5);
                        Log.d(TAG, entry.getName()+" / " + version);
                    } else {
                        String abi = suiteFileType.getPrefName() + "-" + (Build.SUPPORTED_ABIS[0].replace("-", "_"));
                        // Takes everything after the first dot in the whole entry name, so no
                        // folder on the path may contain a dot; ...dtm-asc-arm64_v8a.7 gives 7.
                        version = entry.getName().substring(entry.getName().indexOf('.')+1);
                        Log.d(TAG, entry.getName()+" / " + version);
                    }
                } else {
                    version = "debug";
                }
                break;
            }

            // With no matching entry, nothing is written and the saved version is unchanged.
            if (instream == null) {
                Log.e(TAG,"NotFound module in application - " + suiteFileType.getFileName());
                throw new SuiteServiceException("NotFound module in application - " + suiteFileType.getFileName());
            }
            // unpack module
            File link = new File(filesPath + File.separator + suiteFileType.getFileName());
            // Matches the path getSuiteFilePath builds once this version is saved.
            File unzipFile = new File(link + "." + version);

            File dir = new File(filesPath);
            if( !dir.exists() ) {
                dir.mkdirs();
            }

            // The old target and link are cleared so the copy starts fresh and symlink does not
            // hit an existing name.
            if (unzipFile.exists()) {
                unzipFile.delete();
            }

            if (link.exists()) {
                link.delete();
            }

            FileOutputStream fos = new FileOutputStream(unzipFile);
            BufferedOutputStream outstream = new BufferedOutputStream(fos, 4096);

            byte[] buf = new byte[4096];
            int len;

            try {
                while ((len = instream.read(buf, 0, 4096)) != -1) {
                    outstream.write(buf, 0, len);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The version is not saved, so isInstalled still reports false and the next init
                // unpacks again.
                throw new SuiteServiceException("unpack fail - " + suiteFileType.getFileName(), e);
            } finally {
                try {
                    outstream.flush();
                    outstream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            try {
                // Both paths are absolute, so the link resolves regardless of the working
                // directory.
                Os.symlink(unzipFile.getAbsolutePath(), link.getAbsolutePath());

            } catch (ErrnoException e) {
                throw new RuntimeException(e);
            }

        } catch (IOException e) {
            // Failure to open or read the package archive surfaces unchecked rather than as
            // SuiteServiceException.
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Saved last, only after the copy and link succeed; this.version was already set in the
        // entry loop.
        sp.edit().putString(suiteFileType.getPrefName(), this.version).commit();

    }

    /**
     * Backed by the library loaded in the static block; initNativeModule treats a nonzero return
     * as failure.
     */
    private native int n2643d(String license, String suiteModulePath)
            throws SuiteServiceException;
    private native int n2643e( String license,byte type)
            throws SuiteServiceException;
    private native String n2643a() throws SuiteServiceException;

}
