/*
 * Forwards certificate request, reissue, renewal and revocation calls to CoreWrapper static
 * methods and returns their int result unchanged. Each operation comes as a family of overloads.
 * String-secret forms encode the secret with getBytes() and delegate to the byte[] form. Forms
 * taking randomValue with encrypted strings go to the core's WithKDF entry points, and some of
 * those also pass an issuer RDN. No method keeps state between calls, so each call stands alone.
 */
package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class CMPMgr
{
	private XCoreUtil mCoreUtil;


	public CMPMgr()
	{
		mCoreUtil = new XCoreUtil();
	}

	/**
	 * The passphrase is encoded with the platform default charset and held in a one-slot array so
	 * the bytes can be handed to XUtil.resetByteArray after the byte[] overload returns. A null
	 * passphrase throws NullPointerException before any core call is made.
	 */
	public int requestCertificateEx(int ca_port, String ca_addr, int media_id, String ref_num, String auth_code, int selected_ca_type, String passphrase, int option, String certID, String certPW)
	{
		byte[][] arrayList = new byte[1][];

		arrayList[0] = passphrase.getBytes();

		int ret = requestCertificateEx(ca_port, ca_addr, media_id, ref_num, auth_code, selected_ca_type, arrayList[0], option, certID, certPW);

		// Runs only on a normal return, so if the core call throws, the encoded copy is not passed
		// for reset.
		XUtil.resetByteArray(arrayList);

		return ret;
	}

	/**
	 * The caller's array goes straight to the core, and the caller keeps ownership of it,
	 * including any reset.
	 */
	public int requestCertificateEx(int ca_port, String ca_addr, int media_id, String ref_num, String auth_code, int selected_ca_type, byte[] passphrase, int option, String certID, String certPW)
	{
		return CoreWrapper.requestCertificate(ca_port, ca_addr, media_id, ref_num, auth_code, selected_ca_type, passphrase, option, certID, certPW);
	}

	/**
	 * No plain passphrase is passed here; randomValue and encryptedData go to
	 * requestCertificateWithKDF in its place.
	 */
	public int requestCertificateEx(int ca_port, String ca_addr, int media_id, String ref_num, String auth_code, int selected_ca_type, byte[] randomValue, String encryptedData, int option, String certID, String certPW)
	{
		return CoreWrapper.requestCertificateWithKDF(ca_port, ca_addr, media_id, ref_num, auth_code, selected_ca_type, randomValue, encryptedData, option, certID, certPW);
	}

	/**
	 * CMPProgressDialog passes its CA type value in the subjectdn_index position.
	 */
	public int reissueCertificate(int ca_port, String ca_addr, int media_id, String ref_num, String auth_code, int subjectdn_index, byte[] passphrase)
	{
		return CoreWrapper.reissueCertificate(ca_port, ca_addr, media_id, ref_num, auth_code, subjectdn_index, passphrase);
	}

	/**
	 * KDF form of reissue: randomValue and encryptedData replace the byte[] passphrase.
	 */
	public int reissueCertificate(int ca_port, String ca_addr, int media_id, String ref_num, String auth_code, int subjectdn_index, byte[] randomValue, String encryptedData)
	{
		return CoreWrapper.reissueCertificateWithKDF(ca_port, ca_addr, media_id, ref_num, auth_code, subjectdn_index, randomValue, encryptedData);
	}




	/**
	 * Both messages are encoded with the platform default charset, so a null message throws
	 * NullPointerException before the core is reached.
	 */
	public int renewCertificateEx(int ca_port, String ca_addr, String subject_dn, int media_id, int selected_ca_type, String old_encryptMsg, String new_encryptMsg, int option)
	{
		return renewCertificateEx(ca_port, ca_addr, subject_dn, media_id, selected_ca_type, old_encryptMsg.getBytes(), new_encryptMsg.getBytes(), option);
	}

	public int renewCertificateEx(int ca_port, String ca_addr, String subject_dn, int media_id, int selected_ca_type, byte[] old_encryptMsg, byte[] new_encryptMsg, int option)
	{
		return CoreWrapper.renewCertificate(ca_port, ca_addr, subject_dn, media_id, selected_ca_type, old_encryptMsg, new_encryptMsg, option);
	}

	/**
	 * One randomValue serves both the old and the new encrypted message.
	 */
	public int renewCertificateEx(int ca_port, String ca_addr, String subject_dn, int media_id, int selected_ca_type, byte[] randomValue, String old_encryptMsg, String new_encryptMsg, int option)
	{
		return CoreWrapper.renewCertificateWithKDF(ca_port, ca_addr, subject_dn, media_id, selected_ca_type, randomValue, old_encryptMsg, new_encryptMsg, option);
	}

	/**
	 * Same as the KDF renewal above, with issuerRDN passed as well so the core can identify the
	 * certificate by issuer.
	 */
	public int renewCertificateEx(int caPort, String caAddr, String subjectDN, String issuerRDN, int mediaID, int caType, byte[] randomValue, String encryptedData, String newEncryptedData, int option)
	{
		return CoreWrapper.renewCertificateWithIssuerRDNWithKDF(caPort, caAddr, subjectDN, issuerRDN, mediaID, caType, randomValue, encryptedData, newEncryptedData, option);
	}




	/**
	 * encryptMsg is encoded with the default charset and delegated to the byte[] form; a null
	 * message throws here.
	 */
	public int RevokeCertificate(int ca_port, String ca_addr, String subject_dn, int media_id, int selected_ca_type, int reason_code, int option, String encryptMsg)
	{
		return RevokeCertificate(ca_port, ca_addr, subject_dn, media_id, selected_ca_type, reason_code, option, encryptMsg.getBytes());
	}

	public int RevokeCertificate(int ca_port, String ca_addr, String subject_dn, int media_id, int selected_ca_type, int reason_code, int option, byte[] encryptMsg)
	{
		return CoreWrapper.revokeCertificate(ca_port, ca_addr, subject_dn, media_id, selected_ca_type, reason_code, option, encryptMsg);
	}

	/**
	 * The KDF form also takes requestType and a free param string, which are passed through as
	 * they are.
	 */
	public int RevokeCertificate(int caPort, String caAddr, String subjectDN, int mediaID, int caType, int requestType, int reasonCode, byte[] encryptMsg, String param)
	{
		return CoreWrapper.revokeCertificateWithKDF(caPort, caAddr, subjectDN, mediaID, caType, requestType, reasonCode, encryptMsg, param);
	}

	/**
	 * Same as the previous overload, with issuerRDN added for the issuer-qualified core entry
	 * point.
	 */
	public int RevokeCertificate(int caPort, String caAddr, String subjectDN, String issuerRDN, int mediaID, int caType, int requestType, int reasonCode, byte[] encryptMsg, String param)
	{
		return CoreWrapper.revokeCertificateWithIssuerRDNWithKDF(caPort, caAddr, subjectDN, issuerRDN, mediaID, caType, requestType, reasonCode, encryptMsg, param);
	}
}
