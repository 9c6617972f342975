/*
 * Exposes a native cryptographic and certificate library to Java as static native methods and
 * binds it the first time the class is used. The static initializer takes the app's files
 * directory and a "res" path inside it from the application context and passes them to load. load
 * loads the crypto library and then the client library, calls the native init with both paths and
 * the crypto library path, and finally passes an external storage path to setSDCardPath. A load
 * failure that escapes propagates out of class initialization, after which further use of the
 * class fails with NoClassDefFoundError.
 */
package com.nortevia.xecure.core;

import android.content.Context;
import android.os.Environment;

import com.nortevia.xecure.XApplication;
import com.mo.kosaf.properties.XecureConstants.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;

public class CoreWrapper
{
    /**
     * Java runs this before any static method of the class executes, so every native call below
     * happens after load has finished; it needs XApplication.getContext() to return a usable
     * context at that moment.
     */
    static
    {
        Context context = XApplication.getContext();


        // An empty name yields the path of the files directory itself, and "res" a path inside it;
        // neither call creates anything on disk.
        String pathFiles = context.getFileStreamPath("").getPath();
        String pathRes = context.getFileStreamPath("res").getPath();

        load(pathFiles, pathRes);
    }

    /**
     * Has no body; calling it does nothing beyond triggering class initialization if that has not
     * yet happened, so it can force library loading at a chosen time.
     */
    public static void load()
    {

    }

    /**
     * Public, so it can be called again after the static initializer, which calls native init a
     * second time; System.loadLibrary and System.load do not reload a library this class loader
     * has already loaded.
     */
    public static void load(String pathFiles, String pathRes)
    {
        String libDir = "";

        // libDir matters only for the fallback below: preloaded builds use /system/lib/, others
        // the app's native library directory, and both end with a slash so "lib" + name + ".so"
        // can be appended directly.
        if(EnvironmentConfig.mPreloaded == true)
        {
            libDir = "/system/lib/";

        }
        else
        {
            libDir = XApplication.getContext()
                    .getApplicationInfo()
                    .nativeLibraryDir + "/";
        }

        try
        {
            // The short name is tried first (on Android a name n resolves to libn.so); only on
            // UnsatisfiedLinkError is the absolute path under libDir tried, and a failure there is
            // not caught, so it aborts load and, when run from the static initializer, class
            // initialization.
            System.loadLibrary(EnvironmentConfig.mXecureCryptoLibFilePath);
            XSLog.d("libname : " + EnvironmentConfig.mXecureCryptoLibFilePath );
        }
        catch(UnsatisfiedLinkError error)
        {
            System.load(libDir + "lib" + EnvironmentConfig.mXecureCryptoLibFilePath + ".so");
            XSLog.d("libname : " + libDir + "lib" + EnvironmentConfig.mXecureCryptoLibFilePath + ".so");
        }

        // The client library is loaded after the crypto library, with the same
        // short-name-then-path rule.
        try
        {
            System.loadLibrary(EnvironmentConfig.mXWClientLibFilePath);
            XSLog.d("libname : " + EnvironmentConfig.mXWClientLibFilePath );
        }
        catch(UnsatisfiedLinkError error)
        {
            System.load(libDir + "lib" + EnvironmentConfig.mXWClientLibFilePath + ".so");
            XSLog.d("libname : " + libDir + "lib" + EnvironmentConfig.mXWClientLibFilePath + ".so");
        }

        // Built from libDir whichever load succeeded, so init receives the fallback location even
        // when loadLibrary found the crypto library somewhere else.
        final String aCMVPPath = libDir + "lib" + EnvironmentConfig.mXecureCryptoLibFilePath + ".so";
        XSLog.d("aCMVPPath : " + aCMVPPath);

        // init runs before setSDCardPath, so the native side has the app paths before it receives
        // the storage path.
        init(pathFiles, pathRes, aCMVPPath);

        String sdFlag = Environment.getExternalStorageState();

        // Default kept when storage is in any other state: a state of "removed" leaves "/sdcard",
        // while a read-only mount still gives the real external directory.
        String sdPath = "/sdcard";

        if (sdFlag.equals(Environment.MEDIA_MOUNTED) || sdFlag.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // The int returned by setSDCardPath is ignored.
        setSDCardPath(sdPath);
    }
    
    //wrapper function
    public static native String getSessionList();
    /**
     * Each native declaration has no Java body and is bound to code in the libraries loaded by
     * load; if no native function matches, UnsatisfiedLinkError is thrown at the first call rather
     * than when the library loads.
     */
    public static native String getSessionDetail(String sessionList);
    
    public static native String getSessionServerCert(String sessionList);
    public static native String getSessionClientCert(String sessionList);

    /**
     * p2 and p3 are arrays, so the native side can write into their elements and the caller reads
     * them after return; no Java code checks their length.
     */
    public static native int getSessionCipherID(String sessionList, int p1, int[] p2, int[] p3);

    public static native String getSessionID(String sessionList);
    public static native int getSessionClientMedia(String sessionList);
    public static native String getSessionClientRDN(String sessionList);
    
    public static native int deleteSession(String sessionList);

    public static native int getLocation();
    public static native int setLocation(int p1);

    public static native byte[] getVIDRandom();
    public static native String getVidInfo();

    public static native int setIdNum(byte[] p1);
    public static native int setIdNumWithKDF(byte[] p1, String p2);
    public static native byte[] makePublicKey(byte[] p1, byte[] p2);

    public static native int setEnvelopIdNum(String p1, byte[] p2);

    public static native int saveCert(String p1, byte[] p2, int p3, int p4, int p5, int p6);
    public static native int saveCertWithKDF(String p1, byte[] p2, String p3, int p4, int p5, int p6, int p7);
    public static native int putCertificate(int p1, String p2, String p3, int p4);
    public static native int putCACert(int p1, String p2, String p3);
    public static native int installCertificate(int p1, int p2, String p3, byte[] p4);
    public static native int deleteCertificate(int p1, int p2, String p3, String p4);
    public static native int deleteCertificateWithSubjectDN(int p1, int p2, String p3);
    public static native int insertCert(int p1, int p2, int p3, String p4, String p5);
    public static native int initSoftwareToken();
    public static native int changeSoftwareTokenPIN(String oldToken, String newToken);
    public static native int lockSoftwareTokenPIN();
    public static native int isSoftwareTokenPINLocked();
    public static native int changeCertPassword(int p1, String p2, byte[] p3, byte[] p4);
    public static native int changeCertPasswordWithKDF(int p1, String p2, byte[] p3, String p4, String p5);
    public static native int changeCertPasswordWithIssuerRDNWithKDF(int p1, String p2, String p3, byte[] p4, String p5, String p6);
    public static native int requestCertificateWithKDF(int p1, String p2, int p3, String p4, String p5, int p6, byte[] p7, String p8, int p9, String p10, String p11);
    public static native int requestCertificate(int p1, String p2, int p3, String p4, String p5, int p6, byte[] p7, int p8, String p9, String p10);

    /**
     * These file operations take a long handle first, the same type that the size, percent, file
     * name and cancel accessors below take; the data variants after them work on Strings and take
     * no handle.
     */
    public static native int envelopeFileWithCert(long handle, String p1, String p2, String p3, String p4);
    public static native int envelopeFileWithPasswd(long handle, String p1, String p2, byte[] p3);
    public static native int deenvelopeFileWithCert(long handle, String p1, String p2, int p3, String p4, byte[] p5);
    public static native int deenvelopeFileWithPasswd(long handle, String p1, String p2, byte[] p3);

    public static native String envelopeDataWithCert(String p1, int p2, String p3, String p4);
    public static native String deEnvelopeDataWithCert(String p1, int p2, String p3, byte[] p4);
    public static native String deEnvelopeDataWithCertWithKDF(String p1, int p2, String p3, byte[] p4, String p5);
    public static native String deEnvelopeDataWithCertWithIssuerRDNWithKDF(String p1, int p2, String p3, String p4, byte[] p5, String p6);
    public static native String envelopeDataWithPasswd(String p1, int p2, byte[] p3);
    public static native String envelopeDataWithPasswdWithKDF(String p1, int p2, byte[] p3, String p4);
    public static native String deEnvelopeDataWithPasswd(String p1, byte[] p2);
    public static native String deEnvelopeDataWithPasswdWithKDF(String p1, byte[] p2, String p3);

    public static native String verifyAndGetVID(String p1, int p2, String p3, byte[] p4, int p5, String p6, String p7);
    public static native String verifyAndGetVIDWithKDF(String p1, int p2, String p3, byte[] p4, String p5, String p6, String p7);
    public static native int verifyCert(int p1, int p2, String p3, int p4);
    public static native int verifyCertOwner(int p1, int p2, String p3, byte[] p4, byte[] p5);
    public static native int verifyCertOwnerWithKDF(int p1, String p2, byte[] p3, String p4, String p5);
    public static native int verifyCertOwnerWithIssuerRDNWithKDF(int p1, String p2, String p3, byte[] p4, String p5, String p6);
    public static native int verifyCertOwnerOrigin(int p1, int p2, String p3, byte[] p4, byte[] p5);
    public static native int verifyCertOwnerOriginWithKDF(int p1, String p2, byte[] p3, String p4, String p5);
    public static native int verifyCertOwnerOriginWithIssuerRDNWithKDF(int p1, String p2, String p3, byte[] p4, String p5, String p6);

    public static native String verifySignedData(String p1, int p2, String p3);

    public static native int verifyPassword(int p1, int p2, String p3, byte[] p4);
    public static native int verifyPasswordWithKDF(int p1, String p2, byte[] p3, String p4);

    public static native int verifyPasswordWithIssuerRDNWithKDF(int p1, String p2, String p3, byte[] p4, String p5);

    public static native int verifyPasswordOrigin(int p1, int p2, String p3, byte[] p4);
    public static native int verifyPasswordOriginWithKDF(int p1, String p2, byte[] p3, String p4);
    public static native int verifyPasswordOriginWithIssuerRDNWithKDF(int p1, String p2, String p3, byte[] p4, String p5);

    /**
     * Both take no arguments, so what they report is kept on the native side between calls; the
     * Java side adds no synchronization, so calls from several threads are not ordered against
     * each other here.
     */
    public static native int lastErrCode();
    public static native String lastErrMsg();
    /**
     * init is public as well; load already calls it once during class initialization with the
     * files path, the res path and the crypto library path.
     */
    public static native void destroy();
    public static native void init(String p1, String p2, String p3);
    public static native String reBuilePKCS7(String p1, byte[] p2);
    public static native String getAttribute(long key, String index);
    public static native void setAttribute(long key, String index, String value);
    public static native void setHostName(long key, String hostName);
    public static native String downloadFile(long key, String p2, String p3, String p4, String p5, int p6, String p7, String p8, String p9, int p10);
    public static native String downloadFileCookie(long key, String p2, String p3, String p4, String p5, int p6, String p7, String p8, String p9, String p10, int p11);
    public static native String uploadFile(long key, String p2, String p3, String p4, String p5, int p6, String p7, String p8, int p9);
    public static native String uploadFileCookie(long key, String p2, String p3, String p4, String p5, int p6, String p7, String p8, String p9, int p10);
    public static native byte[] encodeUTF8(byte[] p1);
    public static native byte[] binToHex(byte[] p1);
    public static native String encodePKCS7Init(byte[] p1);
    public static native String decodePrivKey(byte[] p1, byte[] p2);
    public static native String decodePrivKeyWithKDF(byte[] p1, byte[] p2, String p3);
    public static native String decodePubKey(byte[] p1);
    public static native String pkcs7Final(byte[] p1, byte[] p2, byte[] p3, byte[] p4);
    /**
     * Several block encryption methods take an Android Context as their last argument, and
     * setContextToJNI passes one on its own; the Java side keeps no reference to either.
     */
    public static native String blockEnc(long key, String p2, String p3, String p4, String p5, Context context);
    public static native String blockEncSwab(long key, String p2, String p3, String p4, String p5, String p6, int p7, Context context);
    public static native String blockEncEx(long key, String p2, String p3, String p4, String p5, String p6, Context context);
    /**
     * Unlike blockEncBinSwab and blockEncBinAsync, this variant takes its input as byte[] and
     * takes no Context.
     */
    public static native String blockEncBin(long key, String p2, String p3, byte[] p4, int p5, String p6, String p7);
    public static native String blockEncBinSwab(long key, String p2, String p3, String p4, int p5, String p6, String p7, int p8, Context context);
    public static native String blockEncAsync(long key, String p2, String p3, String p4, String p5, String p6, Context context);
    public static native String blockEncBinAsync(long key, String p2, String p3, String p4, int p5, String p6, String p7, Context context);
    public static native String blockEncConstant(String p1);
    public static native String blockDecEx(String p1, String p2, String p3);
    public static native byte[] blockDecBin(String p1, String p2);
    public static native String blockDecConstant(String p1, String p2);
    public static native String hashData(String p1, int p2);

    public static native String hashDataEx(String p1, int p2, int p3);

    public static native String decryptPassword(String p1, byte[] p2);
    
    public static native void setContextToJNI(Context context);
    /**
     * Progress accessors come in sets per operation kind (total size, done size, percent, file
     * name and a cancel setter), all keyed by a long handle; the download set declares only
     * percent, file name and cancel.
     */
    public static native long getUploadTotalSize(long handle);
    public static native long getUploadDoneSize(long handle);
    public static native int getUploadPercent(long handle);
    public static native String getUploadFileName(long handle);
    public static native int setUploadIsCancel(long handle);
    
    public static native long getDeEnvelopeTotalSize(long handle);
    public static native long getDeEnvelopeDoneSize(long handle);
    public static native int getDeEnvelopePercent(long handle);
    public static native String getDeEnvelopeFileName(long handle);
    public static native int setDeEnvelopeIsCancel(long handle);
    
    public static native long getEnvelopeTotalSize(long handle);
    public static native long getEnvelopeDoneSize(long handle);
    public static native int getEnvelopePercent(long handle);
    public static native String getEnvelopeFileName(long handle);
    public static native int setEnvelopeIsCancel(long handle);
    
    public static native int getDownloadPercent(long handle);
    public static native String getDownloadFileName(long handle);
    public static native int setDownloadIsCancel(long handle);
    
    public static native long getSignTotalSize(long handle);
    public static native long getSignDoneSize(long handle);
    public static native int getSignPercent(long handle);
    public static native String getSignFileName(long handle);
    public static native int setSignIsCancel(long handle);

    /**
     * This external path pair is separate from setSDCardPath; load does not call either of them.
     */
    public static native int setExternalPath(String p1);
    public static native String getExternalPath();
  
    public static native String getVersion();
    public static native void setLogLevel(int level);

    public static native String fileSign(long handle, int p1, String p2, String p3, String p4, String p5, String p6, byte[] p7, String p8, String p9);
    
    public static native int renewCertificate(int p1, String p2, String p3, int p4, int p5, byte[] p6, byte[] p7, int p8);
    public static native int renewCertificateWithKDF(int p1, String p2, String p3, int p4, int p5, byte[] p6, String p7, String p8, int p9);
    public static native int renewCertificateWithIssuerRDNWithKDF(int p1, String p2, String p3, String p4, int p5, int p6, byte[] p7, String p8, String p9, int p10);
    public static native int revokeCertificate(int p1, String p2, String p3, int p4, int p5, int p6, int p7, byte[] p8);
    public static native int revokeCertificateWithKDF(int p1, String p2, String p3, int p4, int p5, int p6, int p7, byte[] p8, String p9);
    public static native int revokeCertificateWithIssuerRDNWithKDF(int p1, String p2, String p3, String p4, int p5, int p6, int p7, int p8, byte[] p9, String p10);
    
    public static native int reissueCertificate(int p1, String p2, int p3, String p4, String p5, int p6, byte[] p7);
    public static native int reissueCertificateWithKDF(int p1, String p2, int p3, String p4, String p5, int p6, byte[] p7, String p8);

    public static native int importCert(int p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8);
    public static native String importCertSubjectDN(int p1, String p2, String p3, String p4, String p5);

    public static native byte[] getExportRawKmKey(int p1, String p2);
    public static native byte[] getExportRawKmCert(int p1, String p2);
    public static native byte[] getExportRawSignKey(int p1, String p2);
    public static native byte[] getExportRawSignCert(int p1, String p2);
    public static native int exportCert(int p1, String p2, byte[] p3, byte[] p4, String p5);
    public static native int exportCertWithKDF(int p1, String p2, byte[] p3, String p4, String p5, String p6);

    public static native int setIssuerConvertTable(String p1, String p2, String p3, int p4);
    public static native int setPolicyConvertTable(String p1, String p2, String p3, int p4);

    public static native int hasCachedData(String p1, long p2);
    public static native int clearCachedData(String p1, int p2);
    public static native String getMediaList(int p1, int p2, int p3);
    public static native String getCertInfo(String p1, String p2);
    public static native String getCertInfoEx(String p1, String p2, int p3, int p4, int p5);
    public static native String getCertTree(int p1, int p2, int p3, int p4, String p5, String p6);
    public static native int isEncryptedTypeCert(int p1);
    public static native int checkValidCertPair(int p1, String p2);
    public static native int checkPFXPwd(String p1, byte[] p2);
    public static native String verifyRootCaCert(int p1, int p2, String p3);
    public static native int checkPasswordWithKDF(String p1, byte[] p2, int p3);
    public static native void resetError();
    public static native void setError(int p1);
    public static native int getDefaultStorage (int p1);
    public static native int getStorage (int p1);
    public static native int importCertificateWithDer(int p1, String p2, String p3, String p4, String p5, String p6, int p7);
    public static native int importCertWithKDF(int p1, byte[] p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9);

    public static native int importCertificateWithDerWithKDF(int p1, byte[] p2, String p3, String p4, String p5, String p6, String p7, int p8);
    public static native String getUserHWInfo(int p1, String p2);
    public static native int exportRawCert(int p1, String p2);
    
    public static native int envelopeFileWithPEM(long handle, String p2, String p3, String p4, String p5);
    public static native String envelopeDataWithPEM(String p1, int p2, String p3);
    
    public static native String getBigBannerUrl(String p1, int p2);
    public static native void putBigBannerUrl(String p1, String p2);

    public static native int setLanguage(String param);
    public static native int setValidChkMode(int mode);
    public static native int getValidChkMode();

    public static native String getHWInfo(int p1);

    /**
     * load calls this once per run, with either the mounted external storage directory or
     * "/sdcard".
     */
    public static native int setSDCardPath(String path);

    public static native int getPKCS11DefaultProvider(int p1);
    public static native int loginPKCS11(String p1, String p2);

    /**
     * Each WithCharset overload in this group takes its base form's arguments unchanged plus one
     * trailing String.
     */
    public static native int signDataCMSWithKDF(long handle, String p1, int p2, String p3, byte[] p4, String p5, String p6, String[] p7, int p8);
    public static native int signDataCMSWithKDFWithCharset(long handle, String p2, int p3, String p4, byte[] p5, String p6, String p7, String[] p8, int p9, String p10);

    public static native int signDataCMSWithIssuerRDNWithKDF(long handle, String p1, int p2, String p3, String p4, byte[] p5, String p6, String p7, String[] p8, int p9);
    public static native int signDataCMSWithIssuerRDNWithKDFWithCharset(long handle, String p1, int p2, String p3, String p4, byte[] p5, String p6, String p7, String[] p8, int p9, String p10);

    public static native int signDataCMS(long handle, String p2, int p3, String p4, byte[] p5, String p6, String[] p7, int p8, int p9);
    public static native int signDataCMSWithCharset(long handle, String p2, int p3, String p4, byte[] p5, String p6, String[] p7, int p8, int p9, String charSet);

    public static native int signDataCMSwithIssuerRDN(long handle, String p1, int p2, String p3, String p4, byte[] p5, String p6, String[] p7, int p8);
    public static native int signDataAdd(long handle, String param1, int rn, String subject, byte[] data, String plain, String[] saveFile, int envelop, int idnum);

    public static native int getInputLengthWithKDF(String p1, byte[] p2);

    /**
     * The int[] and String[] arguments let the native side write extra values that the caller
     * reads after the call, alongside the int return.
     */
    public static native int getEnvelopeTypeAndCertSerial(String p1, int[] p2, String[] p3);
    public static native int getPlainData(String p1, String[] p2, String[] p3);
    public static native int envelopIdNum(long handle, String p2, int p3, String p4, byte[] p5, int p6, String p7);
    public static native int envelopIdNumWithKDF(long handle, String p2, int p3, String p4, byte[] p5, String p6, String p7);
    public static native int envelopIdNumWithIssuerRDNWithKDF(long handle, String p2, int p3, String p4, String p5, byte[] p6, String p7, String p8);

    public static native int signFileInfo(long handle, String p1, int p2, String p3, String p4, byte[] p5, String p6, String[] p7, int p8);
    public static native int signFileInfoWithKDF(long handle, String p1, int p2, String p3, String p4, byte[] p5, String p6, String p7, String[] p8, int p9);

    public static native int getEnvelopedFileInfo(long handle, String param1, int[] type, String[] certIssuerDn, String[] certSerialNumber);

    public static native byte[] makePOPOSigningKey(byte[] p1, int p2);
    public static native byte[] requestICCertificate(int p1, String p2, String p3, String p4, int p5, int p6, String p7, String p8, byte[] p9, byte[] p10);

    public static native int getProxyUsage();
    public static native int setProxyUsage(int p1);


    /**
     * None of these declarations checks its arguments in Java, so null references and arrays of
     * any length reach native code exactly as the caller passed them.
     */
    public static native String makeCertificateListFromByteArray(byte[] p1, int p2);
 
}
