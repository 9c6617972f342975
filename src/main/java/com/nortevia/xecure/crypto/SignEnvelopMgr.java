/*
 * Wraps the static CoreWrapper calls for CMS signing, enveloping and de-enveloping, ID-number
 * enveloping and certificate info. Most signing methods pass a one-element String array that
 * CoreWrapper fills, then return its first element, which is null if nothing was written.
 * Overloads taking a String password convert it with getBytes and delegate to the byte[] overload,
 * then pass the temporary bytes to XUtil.resetByteArray. Several byte[] overloads replace a null
 * or empty password with a single zero byte, while the KDF variants pass it unchanged. No method
 * reads instance state, so calls can come in any order.
 */
package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class SignEnvelopMgr {
	
	private Context mCallersContext; 
	private XCoreUtil mCoreUtil;
	
	public void setMCallersContext ( Context aCallersContext ) {
		mCallersContext = aCallersContext;
	}
	
	/**
	 * password must not be null, since getBytes is called on it, and its bytes use the platform
	 * default charset. After the byte[] overload returns, the same array is wrapped in a
	 * one-element byte[][] because that is the shape XUtil.resetByteArray takes.
	 */
	public String signDataCMS( long poWorkingCert, String pcContent, int plOption, String pcPolicyOID, String password, String pcEncoding, int plNumberOfAttr, int plAttrTypes)
	{
		String pcSignedData = null;
		// An empty password that reaches getBytes yields a zero-length array, which the byte[]
		// overload then turns into one zero byte, so both routes send the same bytes.
		byte passwd[] = ( password != "" ) ? password.getBytes() : (new byte[] { 0 });
		
		pcSignedData = signDataCMS(poWorkingCert, 
				pcContent, 
				plOption, 
				pcPolicyOID, 
				passwd, 
				pcEncoding, 
				plNumberOfAttr, 
				plAttrTypes);
		
		// 비밀번호 바이트 배열을 지운다
		byte[][] temp = new byte[1][];
		temp[0] = passwd;
		XUtil.resetByteArray(temp);
		
		return pcSignedData;
	}
	
	public String signDataCMS( long poWorkingCert, String pcContent, int plOption, String pcPolicyOID, byte password[], String pcEncoding, int plNumberOfAttr, int plAttrTypes)
	{
		String pcSignedData;
		// Out parameter: CoreWrapper writes the signed result into index 0. CoreWrapper's own
		// return value is not used here, so the caller sees only what index 0 holds.
		String[] ppcSignedData = new String[1];
		
		// Null or zero-length input becomes {0}. For example, new byte[0] becomes one byte of
		// value 0, so this path never hands CoreWrapper an empty buffer.
		if( password == null || password.length == 0 )
			password = (new byte[] { 0 });
		
		CoreWrapper.signDataCMS(poWorkingCert, pcContent, plOption, pcPolicyOID, password, pcEncoding, ppcSignedData, plNumberOfAttr, plAttrTypes);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * Adds charsetName, forwarded unchanged to signDataCMSWithCharset. The zero-byte substitution
	 * and out-array handling match the overload above.
	 */
	public String signDataCMS( long poWorkingCert, String pcContent, int plOption, String pcPolicyOID, byte password[], String pcEncoding, int plNumberOfAttr, int plAttrTypes, String charsetName)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		if( password == null || password.length == 0 )
			password = (new byte[] { 0 });
		
		CoreWrapper.signDataCMSWithCharset(poWorkingCert, pcContent, plOption, pcPolicyOID, password, pcEncoding, ppcSignedData, plNumberOfAttr, plAttrTypes, charsetName);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * KDF variant: kdfIteration is passed as a String, and the password goes through with no
	 * zero-byte substitution, so a null or empty array reaches CoreWrapper unchanged.
	 */
	public String signDataCMS(long poWorkingCert,
			String pcContent, 
			int plOption, 
			String pcPolicyOID, 
			byte[] password, 
			String pcEncoding, 
			String kdfIteration, 
			int plNumOfAttr)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		CoreWrapper.signDataCMSWithKDF(poWorkingCert, pcContent, plOption, pcPolicyOID, password, pcEncoding, kdfIteration, ppcSignedData, plNumOfAttr);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * Charset form of the KDF variant, with the same no-substitution rule.
	 */
	public String signDataCMS(long poWorkingCert,
			String pcContent,
			int plOption,
			String pcPolicyOID,
			byte[] password,
			String pcEncoding,
			String kdfIteration,
			int plNumOfAttr,
			String charsetName)
	{
		String pcSignedData;
    	String[] ppcSignedData = new String[1];
    	
    	CoreWrapper.signDataCMSWithKDFWithCharset(poWorkingCert, pcContent, plOption, pcPolicyOID, password, pcEncoding, kdfIteration, ppcSignedData, plNumOfAttr, charsetName);
    	pcSignedData = ppcSignedData[0];
    	
		return pcSignedData;
	}
	
	/**
	 * Adds pszIssuerRDN, which sits before the password both here and in the CoreWrapper call. The
	 * argument order therefore differs from the overloads without it.
	 */
	public String signDataCMS(long poWorkingCert,
			String pcContent,
			int plOption,
			String pcPolicyOID,
			String pszIssuerRDN,
			byte[] password,
			String pcEncoding,
			String kdfIteration,
			int plNumOfAttr)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		CoreWrapper.signDataCMSWithIssuerRDNWithKDF(poWorkingCert, pcContent, plOption, pcPolicyOID, pszIssuerRDN, password, pcEncoding, kdfIteration, ppcSignedData, plNumOfAttr);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	public String signDataCMS(long poWorkingCert,
			String pcContent,
			int plOption,
			String pcPolicyOID,
			String pszIssuerRDN,
			byte[] password,
			String pcEncoding,
			String kdfIteration,
			int plNumOfAttr,
			String charsetName)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		CoreWrapper.signDataCMSWithIssuerRDNWithKDFWithCharset(poWorkingCert, pcContent, plOption, pcPolicyOID, pszIssuerRDN, password, pcEncoding, kdfIteration, ppcSignedData, plNumOfAttr, charsetName);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;		
	}
	
	/**
	 * Same parameters as the issuer RDN signDataCMS overload, except that the last int is nKeyID.
	 * It forwards to signFileInfoWithKDF without substituting the password.
	 */
	public String signFileInfo(long poWorkingCert,
			String pcContent,
			int plOption,
			String pcPolicyOID,
			String pszIssuerRDN,
			byte[] password,
			String pcEncoding,
			String kdfIteration,
			int nKeyID)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		CoreWrapper.signFileInfoWithKDF(poWorkingCert, pcContent, plOption, pcPolicyOID, pszIssuerRDN, password, pcEncoding, kdfIteration, ppcSignedData, nKeyID);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * Non-KDF file-info signing. plNumOfAttr fills the slot that the KDF form uses for nKeyID, and
	 * the password is again passed unchanged.
	 */
	public String signFileInfo(long poWorkingCert,
			String pcContent_Data,
			int plOption,
			String pcPolicyOID,
			String pszIssuerRDN,
			byte[] password,
			String pcEncoding,
			int plNumOfAttr) 
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];
		
		CoreWrapper.signFileInfo(poWorkingCert, pcContent_Data, plOption, pcPolicyOID, pszIssuerRDN, password, pcEncoding, ppcSignedData, plNumOfAttr);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * 디지털 서명 다회 하기 위한 api
	 */
	public String signDataAdd(long poWorkingCert, 
			String pcContent, 
			int plOption, 
			String pcPolicyOID, 
			byte[] password, 
			String pcEncoding, 
			int plNumberOfAttr, 
			int plAttrTypes)
	{
		String pcSignedData;
		String[] ppcSignedData = new String[1];

		// Same zero-byte substitution as signDataCMS, so an empty password is accepted here.
		if( password == null || password.length == 0 )
			password = (new byte[] { 0 });

		CoreWrapper.signDataAdd(poWorkingCert, pcContent, plOption, pcPolicyOID, password, pcEncoding, ppcSignedData, plNumberOfAttr, plAttrTypes);
		pcSignedData = ppcSignedData[0];
		
		return pcSignedData;
	}
	
	/**
	 * String entry point that mirrors the String signDataCMS. password must be non-null, its bytes
	 * come from the default charset, and the temporary array goes to XUtil.resetByteArray after
	 * the byte[] overload returns.
	 */
	public String signDataAdd(long poWorkingCert, 
			String pcContent, 
			int plOption, 
			String pcPolicyOID, 
			String password, 
			String pcEncoding, 
			int plNumberOfAttr, 
			int plAttrTypes) 
	{
		String pcSignedData;
		byte passwd[] = ( password != "" ) ? password.getBytes() : (new byte[] { 0 });
		
		pcSignedData = signDataAdd(poWorkingCert, 
				pcContent, 
				plOption, 
				pcPolicyOID, 
				passwd, 
				pcEncoding, 
				plNumberOfAttr, 
				plAttrTypes);
		
		// 비밀번호 바이트 배열을 지운다
		byte[][] temp = new byte[1][];
		temp[0] = passwd;
		XUtil.resetByteArray(temp);
		
		return pcSignedData;
	}
	
	/**
	 * Returns CoreWrapper's status code directly. The plain data and signer issuer come back
	 * through the two caller-supplied arrays.
	 */
	public int getPlainData(String pcSignedData, String[] ppcPlainData, String[] pcSignerIssuer) {
		return CoreWrapper.getPlainData(pcSignedData, ppcPlainData, pcSignerIssuer);
	}
	
	
	public String verifySignedData(String pcSignedOrEnvelopedData, int plOption, String pcData) {
		return CoreWrapper.verifySignedData(pcSignedOrEnvelopedData, plOption, pcData);
	}
	
	public String envelopeDataWithPEM(String pcContent, int plRecipient, String pcPublicKeyOID) {
		return CoreWrapper.envelopeDataWithPEM(pcContent, plRecipient, pcPublicKeyOID);
	}
	
	public String envelopeDataWithCert(String pcContent, int plRecipient, String pcCertData, String pszIssuerRDN) {
		return CoreWrapper.envelopeDataWithCert(pcContent, plRecipient, pcCertData, pszIssuerRDN);
	}
	
	/**
	 * Keeps the converted bytes in a one-element byte[][] so the same array sent to CoreWrapper
	 * can then be handed to XUtil.resetByteArray. There is no zero-byte substitution here, and
	 * pcPassword must not be null.
	 */
	public String envelopeDataWithPasswd(String pcContent, int plRecipient, String pcPassword) {
		byte[][] temp = new byte[1][];
		temp[0] = pcPassword.getBytes();
		String rtn = envelopeDataWithPasswd(pcContent, plRecipient, temp[0]);
		XUtil.resetByteArray(temp);
		return rtn;
	}
	
	public String envelopeDataWithPasswd(String pcContent, int plRecipient, byte[] pcPassword) {
		return CoreWrapper.envelopeDataWithPasswd(pcContent, plRecipient, pcPassword);
	}
	
	public String envelopeDataWithPasswd(String pcContent, int plRecipient, byte[] pcPassword, String kdfIteration) {
		return CoreWrapper.envelopeDataWithPasswdWithKDF(pcContent, plRecipient, pcPassword, kdfIteration);
	}
	
	/**
	 * Same wrapping pattern for certificate-based de-enveloping. Note that the certificate handle
	 * is an int here, while the signing methods take a long.
	 */
	public String deEnvelopeDataWithCert(String pcEnvelopedData, int poWorkingCert, String pcCertDataForRecipient, String pcPassword) {
		byte[][] temp = new byte[1][];
		temp[0] = pcPassword.getBytes();
		String rtn = deEnvelopeDataWithCert(pcEnvelopedData, poWorkingCert, pcCertDataForRecipient, temp[0]);
		XUtil.resetByteArray(temp);
		return rtn;
	}
	
	public String deEnvelopeDataWithCert(String pcEnvelopedData, int poWorkingCert, String pcCertDataForRecipient, byte[] pcPassword) {
		return CoreWrapper.deEnvelopeDataWithCert(pcEnvelopedData, poWorkingCert, pcCertDataForRecipient, pcPassword);
	}
	
	public String deEnvelopeDataWithCert(String pcEnvelopedData, int poWorkingCert, String pcCertDataForRecipient, byte[] pcPassword, String kdfIteration) {
		return CoreWrapper.deEnvelopeDataWithCertWithKDF(pcEnvelopedData, poWorkingCert, pcCertDataForRecipient, pcPassword, kdfIteration);
	}
	
	/**
	 * Issuer form with KDF; issuerDN comes before the password, as in the signing overloads.
	 */
	public String deEnvelopeDataWithCert(String pcEnvelopedData, int poWorkingCert, String pcCertDataForRecipient, String issuerDN, byte[] pcPassword, String kdfIteration) {
		return CoreWrapper.deEnvelopeDataWithCertWithIssuerRDNWithKDF(pcEnvelopedData, poWorkingCert, pcCertDataForRecipient, issuerDN, pcPassword, kdfIteration);
	}
	
	/**
	 * Same convert, delegate and reset pattern; pcPassword must not be null.
	 */
	public String deEnvelopeDataWithPasswd(String pcEnvelopedData, String pcPassword) {
		byte[][] temp = new byte[1][];
		temp[0] = pcPassword.getBytes();
		String rtn = deEnvelopeDataWithPasswd(pcEnvelopedData, temp[0]);
		XUtil.resetByteArray(temp);
		return rtn;
	}
	
	public String deEnvelopeDataWithPasswd(String pcEnvelopedData, byte[] pcPassword) {
		return CoreWrapper.deEnvelopeDataWithPasswd(pcEnvelopedData, pcPassword);
	}
	
	public String deEnvelopeDataWithPasswd(String pcEnvelopedData, byte[] pcPassword, String kdfIteration) {
		return CoreWrapper.deEnvelopeDataWithPasswdWithKDF(pcEnvelopedData, pcPassword, kdfIteration);
	}
	
	/**
	 * Returns the status code. The envelope type and certificate serial are written into the
	 * caller's arrays.
	 */
	public int getEnvelopeTypeAndCertSerial(String pcEnvelopedData, int[] plEnvelopType, String[] ppcCertSerial) {
		return CoreWrapper.getEnvelopeTypeAndCertSerial(pcEnvelopedData, plEnvelopType, ppcCertSerial);
	}
	
	/**
	 * pcPassword must not be null. setIdNum(byte[]) replaces an empty array with {0}, so an empty
	 * String ends up as one zero byte on either branch, and that array is then reset.
	 */
	public int setIdNum(String pcPassword) {
		byte[][] temp = new byte[1][];
		temp[0] = pcPassword != "" ? pcPassword.getBytes() : (new byte[] { 0 });
		int rtn = setIdNum(temp[0]);
		XUtil.resetByteArray(temp);
		return rtn;
	}
	
	public int setIdNum(byte[] pcPassword) {
		// A non-empty caller array is used as-is; only null or empty input is replaced, e.g. null
		// becomes {0}.
		byte passwd[] = (pcPassword != null && pcPassword.length != 0) ? pcPassword : (new byte[] { 0 });
		return CoreWrapper.setIdNum(passwd);
	}
	
	/**
	 * KDF form sends pcPassword unchanged.
	 */
	public int setIdNum(byte[] pcPassword, String kdfIteration) {
		return CoreWrapper.setIdNumWithKDF(pcPassword, kdfIteration);
	}
	
	/**
	 * Converts the password, delegates to the overload that takes compress, then resets the
	 * temporary array; pcPassword must not be null.
	 */
	public int envelopIdNum(long poWorkingCert, String pcContent, int plRecipient, String pcPublicKeyOID,
							String pcPassword, int compress, String kdfIteration) {
		byte[][] temp = new byte[1][];
		temp[0] = pcPassword.getBytes();
		int rtn = envelopIdNum(poWorkingCert, pcContent, plRecipient, pcPublicKeyOID, temp[0], compress, kdfIteration);
		XUtil.resetByteArray(temp);
		return rtn;
	}
	
	public int envelopIdNum(long poWorkingCert, String pcContent, int plRecipient, String pcPublicKeyOID,
			byte[] pcPassword, int compress, String kdfIteration) {
		// Same null-or-empty to {0} substitution before the native call.
		byte passwd[] = (pcPassword != null && pcPassword.length != 0) ? pcPassword : (new byte[] { 0 });
		return CoreWrapper.envelopIdNum(poWorkingCert, pcContent, plRecipient, pcPublicKeyOID, passwd, compress, kdfIteration);
	}
	
	/**
	 * KDF form with weakSalt; it takes no compress argument and does no substitution.
	 */
	public int envelopIdNum(long poWorkingCert, String pcContent, int plRecipient, String pcPublicKeyOID,
			byte[] pcPassword, String kdfIteration, String weakSalt) {
		return CoreWrapper.envelopIdNumWithKDF(poWorkingCert, pcContent, plRecipient, pcPublicKeyOID, pcPassword, kdfIteration, weakSalt);
	}
	
	/**
	 * Issuer RDN comes before the password, matching the signing overloads.
	 */
	public int envelopIdNum(long poWorkingCert, String pcContent, int plRecipient, String pcPublicKeyOID,
			String pszIssuerRDN, byte[] pcPassword, String kdfIteration, String weakSalt) {		
		return CoreWrapper.envelopIdNumWithIssuerRDNWithKDF(poWorkingCert, pcContent, plRecipient, pcPublicKeyOID, pszIssuerRDN, pcPassword, kdfIteration, weakSalt);
	}
	
	/**
	 * Calls CoreWrapper.setEnvelopIdNum, not envelopIdNum, and passes the password unchanged.
	 */
	public int envelopIdNum(String pcContent, byte[] pcPassword) {
		return CoreWrapper.setEnvelopIdNum(pcContent, pcPassword);
	}
	
	public String getVidInfo() {
		return CoreWrapper.getVidInfo();
	}
	
	public String getCertInfoEx(String subDomain, String certContent, int uiInfoType, int argCertInfoKind, int isEncBase64) {
		return CoreWrapper.getCertInfoEx(subDomain, certContent, uiInfoType, argCertInfoKind, isEncBase64);
	}
}
