/*
 * A process-wide singleton facade over CoreWrapper for stored certificates. It covers listing and
 * searching, chain and root checks, deletion, password and owner checks, password change, import
 * and export, cache control and the CA issuer table. Most methods return the core result
 * unchanged. String-secret overloads encode their secrets, delegate to the byte[] overload and
 * pass the temporary array to XUtil.resetByteArray, while KDF overloads take randomValue with
 * encrypted strings instead. The only shared mutable state is the media and subject DN that
 * exportRawCert stores and the four getExportRaw getters read, so that call must come first. The
 * policy lookups and hasCertificate are built on getCertTree output.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XUtil;

import java.util.ArrayList;

public class CertMgr {
    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile CertMgr mUniqueCertMgrInstance;
    /**
     * Set only by exportRawCert and read by the getExportRaw getters; it stays null until
     * exportRawCert is called.
     */
    private String mSubjectDN;
    private int mMediaID;

    private CertMgr() {
        this.mMediaID = 0;
        this.mSubjectDN = null;
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static CertMgr getInstance() {
        if (mUniqueCertMgrInstance == null) {
            synchronized (CertMgr.class) {
                if (mUniqueCertMgrInstance == null) {
                    mUniqueCertMgrInstance = new CertMgr();
                }
            }
        }

        return mUniqueCertMgrInstance;
    }

    /**
     * Every tree query first calls getMediaList with fixed arguments and discards the returned
     * string. hasCertificate reaches the core through this path as well.
     */
    public String getCertTree(int mediaMask, int categoryMask, int searchFlag, int searchCount, String certID, String certType) {
        this.getMediaList(100, 0, 1);

        return CoreWrapper.getCertTree(mediaMask, categoryMask, searchFlag, searchCount, certID, certType);
    }

    public int verifyCert(int mediaType, int certificateCategory, String path, int verifiedPathType) {
        return CoreWrapper.verifyCert(mediaType, certificateCategory, path, verifiedPathType);
    }

    public int deleteCertificate(int mediaType, int certificateCategory, String path, String certificateType) {
        return CoreWrapper.deleteCertificate(mediaType, certificateCategory, path, certificateType);
    }

    public int deleteCertificateWithSubjectDN(int mediaType, int certificateCategory, String subjectDN) {
        return CoreWrapper.deleteCertificateWithSubjectDN(mediaType, certificateCategory, subjectDN);
    }

    public String getPolicyID(int mediaType, int certificateCategory, String path, String certificateType) {
        // The query uses a fixed category, search flag and count rather than the caller's
        // certificateCategory. The result string is parsed with XDetailDataParser in mode 3, and
        // the method returns the value at index 1 of the first record, or null when no record is
        // parsed.
        String result = CoreWrapper.getCertTree(mediaType, 2, 24, 5, path, certificateType);
        ArrayList certificateObject = XDetailDataParser.parse(result, 3);
        return certificateObject.isEmpty() ? null : ((XDetailData) certificateObject.get(0)).getValue(1);
    }

    public String getPolicyIDWithSubjectDN(int mediaType, int certificateCategory, String subjectDN) {
        // Same lookup keyed by subject DN: search flag 14 is the one hasCertificate also uses when
        // a DN is given, and a null certificate type is passed.
        String result = CoreWrapper.getCertTree(mediaType, 2, 14, 5, subjectDN, (String) null);
        ArrayList certificateObject = XDetailDataParser.parse(result, 3);
        return certificateObject.isEmpty() ? null : ((XDetailData) certificateObject.get(0)).getValue(1);
    }

    public int verifyCertOwner(int mediaType, int certificateCategory, String subjectDN, String adReEnterPassword, String passphrase) {
        // Slot 0 holds the re-entered password and slot 1 the passphrase; a null in either throws
        // NullPointerException before the core is called.
        byte[][] certOwnerArray = new byte[2][];

        certOwnerArray[0] = adReEnterPassword.getBytes();
        certOwnerArray[1] = passphrase.getBytes();

        int ret = this.verifyCertOwner(mediaType, certificateCategory, subjectDN, certOwnerArray[0], certOwnerArray[1]);
        // Runs only after a normal return, so both encoded copies go to the reset together; an
        // exception skips it.
        XUtil.resetByteArray(certOwnerArray);
        return ret;
    }

    /**
     * Same encode, delegate and reset sequence, routed to the core's Origin check instead of the
     * plain one.
     */
    public int verifyCertOwnerOrigin(int mediaType, int certificateCategory, String subjectDN, String adReEnterPassword, String passphrase) {
        byte[][] certOwnerArray = new byte[2][];

        certOwnerArray[0] = adReEnterPassword.getBytes();
        certOwnerArray[1] = passphrase.getBytes();

        int ret = this.verifyCertOwnerOrigin(mediaType, certificateCategory, subjectDN, certOwnerArray[0], certOwnerArray[1]);
        XUtil.resetByteArray(certOwnerArray);
        return ret;
    }

    public int verifyCertOwner(int mediaType, int certificateCategory, String subjectDN, byte[] adReEnterPassword, byte[] passphrase) {
        return CoreWrapper.verifyCertOwner(mediaType, certificateCategory, subjectDN, adReEnterPassword, passphrase);
    }

    public int verifyCertOwnerOrigin(int mediaType, int certificateCategory, String subjectDN, byte[] adReEnterPassword, byte[] passphrase) {
        return CoreWrapper.verifyCertOwnerOrigin(mediaType, certificateCategory, subjectDN, adReEnterPassword, passphrase);
    }

    /**
     * The KDF form identifies the certificate by media and subject RDN only, with no certificate
     * category.
     */
    public int verifyCertOwner(int mediaType, String subjectRDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.verifyCertOwnerWithKDF(mediaType, subjectRDN, randomValue, encryptedData, param);
    }

    public int verifyCertOwnerOrigin(int mediaType, String subjectRDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.verifyCertOwnerOriginWithKDF(mediaType, subjectRDN, randomValue, encryptedData, param);
    }

    /**
     * Adds issuerRDN to the KDF owner check.
     */
    public int verifyCertOwner(int mediaType, String subjectRDN, String issuerRDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.verifyCertOwnerWithIssuerRDNWithKDF(mediaType, subjectRDN, issuerRDN, randomValue, encryptedData, param);
    }

    public int verifyCertOwnerOrigin(int mediaType, String subjectRDN, String issuerRDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.verifyCertOwnerOriginWithIssuerRDNWithKDF(mediaType, subjectRDN, issuerRDN, randomValue, encryptedData, param);
    }

    /**
     * Old and new passwords are encoded, passed to the byte[] form, then handed to resetByteArray
     * together.
     */
    public int changePassword(int mediaType, String subjectDN, String oldPassword, String newPassword) {
        byte[][] passwordArray = new byte[2][];

        passwordArray[0] = oldPassword.getBytes();
        passwordArray[1] = newPassword.getBytes();

        int ret = this.changePassword(mediaType, subjectDN, passwordArray[0], passwordArray[1]);
        XUtil.resetByteArray(passwordArray);
        return ret;
    }

    public int changePassword(int mediaType, String subjectDN, byte[] oldPassword, byte[] newPassword) {
        return CoreWrapper.changeCertPassword(mediaType, subjectDN, oldPassword, newPassword);
    }

    /**
     * The single randomValue and encryptedData stand in for both the old and new password bytes.
     */
    public int changePassword(int mediaType, String subjectDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.changeCertPasswordWithKDF(mediaType, subjectDN, randomValue, encryptedData, param);
    }

    public int changePassword(int mediaType, String subjectDN, String issuerRDN, byte[] randomValue, String encryptedData, String param) {
        return CoreWrapper.changeCertPasswordWithIssuerRDNWithKDF(mediaType, subjectDN, issuerRDN, randomValue, encryptedData, param);
    }

    /**
     * Unlike the other secret-taking String overloads, the passphrase here goes to the core as a
     * String with no byte conversion.
     */
    public int importCert(int mediaType, String email, String signCertPath, String signKeyPath, String passphrase, String kmCertPath, String kmKeyPath, String caType) {
        return CoreWrapper.importCert(mediaType, email, signCertPath, signKeyPath, passphrase, kmCertPath, kmKeyPath, caType);
    }

    /**
     * KDF import: randomValue and encryptedData replace the passphrase, and the remaining strings
     * are passed through in order.
     */
    public int importCert(int mediaType, byte[] randomValue, String email, String signCertPath, String signKeyPath, String encryptedData, String param1, String kmKeyPath, String param2) {
        return CoreWrapper.importCertWithKDF(mediaType, randomValue, email, signCertPath, signKeyPath, encryptedData, param1, kmKeyPath, param2);
    }

    public int importCertificateWithDer(int mediaType, String email, String signCertPath, String signKeyPath, String passphrase, String kmKeyPath, int minimumPasswordSize) {
        return CoreWrapper.importCertificateWithDer(mediaType, email, signCertPath, signKeyPath, passphrase, kmKeyPath, minimumPasswordSize);
    }

    public int importCertificateWithDer(int mediaType, byte[] randomValue, String signCertPath, String signKeyPath, String encryptedData, String param1, String kmKeyPath, int param2) {
        return CoreWrapper.importCertificateWithDerWithKDF(mediaType, randomValue, signCertPath, signKeyPath, encryptedData, param1, kmKeyPath, param2);
    }

    /**
     * Returns the core's string result rather than an int code.
     */
    public String importCertSubjectDN(int mediaType, String xCertificatePath, String xPrivateKeyPath, String xPassword, String xCaName) {
        return CoreWrapper.importCertSubjectDN(mediaType, xCertificatePath, xPrivateKeyPath, xPassword, xCaName);
    }

    /**
     * Slot 0 holds the stored-password input and slot 1 the export password; both go to the reset
     * after the byte[] call returns.
     */
    public int exportCert(int mediaType, String subjectDN, String encryptedPassword, String exportPassword, String exportPath) {
        byte[][] passwordArray = new byte[2][];

        passwordArray[0] = encryptedPassword.getBytes();
        passwordArray[1] = exportPassword.getBytes();

        int ret = this.exportCert(mediaType, subjectDN, passwordArray[0], passwordArray[1], exportPath);
        XUtil.resetByteArray(passwordArray);
        return ret;
    }

    public int exportCert(int mediaType, String subjectDN, byte[] password, byte[] exportPassword, String exportPath) {
        return CoreWrapper.exportCert(mediaType, subjectDN, password, exportPassword, exportPath);
    }

    public int exportCert(int mediaType, String subjectDN, byte[] randomValue, String encryptedData, String param, String exportPath) {
        return CoreWrapper.exportCertWithKDF(mediaType, subjectDN, randomValue, encryptedData, param, exportPath);
    }

    /**
     * Contacts no core method and always returns 0; it only stores which media and DN the raw
     * export getters will read.
     */
    public int exportRawCert(int mediaType, String subjectDN) {
        this.mMediaID = mediaType;
        this.mSubjectDN = subjectDN;
        return 0;
    }

    /**
     * Reads the media and DN from the latest exportRawCert call. Before any such call that is
     * media 0 and a null DN, and a concurrent exportRawCert on this shared instance can change
     * them between getter calls.
     */
    public byte[] getExportRawSignCert() {
        return CoreWrapper.getExportRawSignCert(this.mMediaID, this.mSubjectDN);
    }

    public byte[] getExportRawSignKey() {
        return CoreWrapper.getExportRawSignKey(this.mMediaID, this.mSubjectDN);
    }

    public byte[] getExportRawKmCert() {
        return CoreWrapper.getExportRawKmCert(this.mMediaID, this.mSubjectDN);
    }

    public byte[] getExportRawKmKey() {
        return CoreWrapper.getExportRawKmKey(this.mMediaID, this.mSubjectDN);
    }

    public String verifyRootCaCert(int mediaType, int certificateCategory, String certificateSubjectDN) {
        return CoreWrapper.verifyRootCaCert(mediaType, certificateCategory, certificateSubjectDN);
    }

    public int verifyPassword(int mediaType, int certificateCategory, String subjectDN, String password) {
        byte[][] passwordArray = new byte[1][];

        passwordArray[0] = password.getBytes();

        int ret = this.verifyPassword(mediaType, certificateCategory, subjectDN, passwordArray[0]);
        XUtil.resetByteArray(passwordArray);
        return ret;
    }

    public int verifyPassword(int mediaType, int certificateCategory, String subjectDN, byte[] password) {
        return CoreWrapper.verifyPassword(mediaType, certificateCategory, subjectDN, password);
    }

    public int verifyPassword(int mediaType, String subjectDN, byte[] randomValue, String encryptedData) {
        return CoreWrapper.verifyPasswordWithKDF(mediaType, subjectDN, randomValue, encryptedData);
    }

    public int verifyPassword(int mediaType, String subjectDN, String issuerDN, byte[] randomValue, String encryptedData) {
        return CoreWrapper.verifyPasswordWithIssuerRDNWithKDF(mediaType, subjectDN, issuerDN, randomValue, encryptedData);
    }

    public int verifyPasswordOrigin(int mediaType, int certificateCategory, String subjectDN, String password) {
        byte[][] passwordArray = new byte[1][];

        passwordArray[0] = password.getBytes();

        int ret = this.verifyPasswordOrigin(mediaType, certificateCategory, subjectDN, passwordArray[0]);
        XUtil.resetByteArray(passwordArray);
        return ret;
    }

    public int verifyPasswordOrigin(int mediaType, int certificateCategory, String subjectDN, byte[] password) {
        return CoreWrapper.verifyPasswordOrigin(mediaType, certificateCategory, subjectDN, password);
    }

    public int verifyPasswordOrigin(int mediaType, String subjectDN, byte[] randomValue, String encryptedData) {
        return CoreWrapper.verifyPasswordOriginWithKDF(mediaType, subjectDN, randomValue, encryptedData);
    }

    public int verifyPasswordOrigin(int mediaType, String subjectDN, String issuerDN, byte[] randomValue, String encryptedData) {
        return CoreWrapper.verifyPasswordOriginWithIssuerRDNWithKDF(mediaType, subjectDN, issuerDN, randomValue, encryptedData);
    }

    /**
     * The public parameter order is swapped relative to the core call: the sub code goes first
     * there.
     */
    public int hasCachedData(long datatype, String pSubCode) {
        return CoreWrapper.hasCachedData(pSubCode, datatype);
    }

    public int clearCachedData(String pSubCode, int pData) {
        return CoreWrapper.clearCachedData(pSubCode, pData);
    }

    public int putCACert(int caOption, String caIDFile, String certName) {
        return CoreWrapper.putCACert(caOption, caIDFile, certName);
    }

    /**
     * A null or empty subjectDN keeps search flag 0 and an empty ID, so any stored certificate
     * counts. A DN such as "cn=a " gives flag 14 and ID "cn=a" after trimming. A DN of only spaces
     * passes the empty check but becomes "" after trim, still with flag 14.
     */
    public boolean hasCertificate(String subjectDN) {
        boolean resultValue = false;
        int searchFlag = 0;
        String tempCertID = "";
        if (subjectDN != null && !"".equals(subjectDN)) // if we have subject DN, query will only return the specific subject DN, otherwise all
        // existing
        // subject DN will be returned.
        {
            searchFlag = 14;
            tempCertID = subjectDN;
        }

        // The media mask, category and count are fixed, and the certificate type is null.
        String certTree = this.getCertTree(101, 2, searchFlag, 0, tempCertID.trim(), null);

        // A null or empty tree string means no match; any other content, whatever it holds, counts
        // as found.
        if (certTree == null || "".equals(certTree)) {
            resultValue = false;
        } else {
            resultValue = true;
        }

        return resultValue;
    }

    public String getMediaList(int mediaMask, int signCertMask, int kmCertMask) {
        return CoreWrapper.getMediaList(mediaMask, signCertMask, kmCertMask);
    }

    /**
     * Arguments pass straight to the core, which returns its own status code.
     */
    public int setIssuerConvertTable(String src, String dst, String year, int goNext) {
        return CoreWrapper.setIssuerConvertTable(src, dst, year, goNext);
    }

    /**
     * Returns the core's status for the pair found at fullPath on the given media.
     */
    public int checkValidCertPair(int mediaType, String fullPath) {
        return CoreWrapper.checkValidCertPair(mediaType, fullPath);
    }
}
