/*
 * Runs the shared steps of a card payment. settingInit opens the encrypted preferences and fills
 * the static terminal info. setPayData checks the relay input and turns it into payData.
 * exRequestNfcPayment encrypts the one-time card data m_otc with DUKPT and sends it to the
 * gateway, and exResponseOfPayment turns the gateway's outData into a ResponseCode that
 * returnCallAppWithPayments writes into ReturnData. These steps share the fields, so payData and
 * m_otc must be set before a request, and outData before the response is read.
 */
package com.velderia.cellfie.entry.payment;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.velderia.cellfie.entry.data.Config;
import com.velderia.cellfie.entry.data.RelayData;
import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;
import com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer;
import com.velderia.cellfie.entry.dukpt.DukptClient;
import com.velderia.cellfie.entry.dukpt.DukptResponseCode;
import com.velderia.cellfie.entry.util.Utils;
import com.velderia.cellfiegw.GatewayListener;
import com.velderia.cellfiegw.credit.Payments;
import com.velderia.cellfiegw.proxy.EntryMode;
import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;
import com.velderia.cellfiegw.proxy.TransType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class BaseActivity {

    /**
     * Takes the simple name of the runtime class, so code here logs under the subclass's name even
     * when a subclass declares its own TAG.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected Payments pay;
    protected Payments.InData inData;
    public EncryptedPrefer encryptedPrefer;
    protected ResponseCode responseCode;
    /**
     * Attempts left for the payment, counted down by the caller and reported as the try count in
     * ReturnData.
     */
    public int m_tryCnt = 3;
    /**
     * One-time card data that exRequestNfcPayment encrypts, so it must be set before that call.
     */
    protected byte[] m_otc;
    protected PayData payData;
    protected Payments.OutData outData;

    /**
     * Expects "cipher.mac", both Base64. It computes HmacMD5 over the Base64 text of the first
     * part and compares it with the decoded second part. It then AES-decrypts the decoded first
     * part and returns the plaintext Base64-encoded again. Parts after the second are ignored, and
     * the key length must suit AES for the decrypt step.
     */
    public static char[] VerifyPayOnNum(char[] pPayonNum, byte[] kMACKey) throws Exception {
        String packet = String.valueOf(pPayonNum);
        String[] items = packet.split("\\.");
        if(items.length < 2){
            throw new Exception("데이터 형식이 틀림.");
        }
        Base64.Decoder decoder = Base64.getDecoder();
        // The same key bytes serve as both the HMAC key and the AES decryption key.
        SecretKeySpec MACKey = new SecretKeySpec(kMACKey, "AES");
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(MACKey);
        // The MAC covers the bytes of the encoded text, not the decoded ciphertext, so it depends
        // on the exact Base64 form received.
        byte[] macData = mac.doFinal(items[0].getBytes());
        byte[] mMacData = decoder.decode(items[1]);
        if(!Arrays.equals(macData, mMacData)){
            throw new Exception("MAC 검증 오류");
        }
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, MACKey);
        byte[] decPayonNum = cipher.doFinal(decoder.decode(items[0]));
        if(!Config.bPROD){
            Log.d("PayOnNum Decrypt", new String(decPayonNum));
        }
        // The caller gets the Base64 of the decrypted number, not the raw plaintext.
        byte[] encryptedPayOn = Base64.getEncoder().encode(decPayonNum);
        return new String(encryptedPayOn).toCharArray();
    }

    /**
     * Sets up DUKPT with the store CAT id, store number and public key, then encrypts m_otc into
     * trackData and writes the KSN hex into termData. It builds Payments.InData from those values
     * and the next STAN, and sends it. It returns C601 if encryption fails, C100 if sending
     * throws, and C200 once the send call returns; the host's answer arrives later through
     * gatewayListener.
     */
    public ResponseCode exRequestNfcPayment(Context context, GatewayListener gatewayListener) {
        StringBuilder termData = new StringBuilder();
        StringBuilder trackData = new StringBuilder();

        DukptClient dukpt = new DukptClient(context);
        dukpt.dukptInitialize(payData.getInStoreCatId(), payData.getInStoreNum(), loadAndInitPublicKey(context));

        // If encryptedData throws, the code stays null and fails the C000 check below, so that
        // case also yields C601.
        DukptResponseCode dukptResponseCode = null;
        try {
            dukptResponseCode = dukpt.encryptedData(m_otc, termData, trackData);
        }catch (RuntimeException ex){
            Log.d(TAG, ex.getMessage());
        }
        if (dukptResponseCode != DukptResponseCode.C000) {
            return ResponseCode.C601;
        }

        inData = new Payments.InData(payData);
        pay = new Payments(Config.bOUTPUT_LOG, gatewayListener);
        pay.setURL(Config.bPROD);
        inData.setInCardNo(android.util.Base64.encodeToString(Utils.convertStringBuilderToByteArray(trackData), android.util.Base64.DEFAULT).toCharArray());
        inData.setInSerialNo(getSTAN());
        // termData holds the KSN as hex, so it is turned into bytes before Base64 encoding.
        inData.setInKsn(android.util.Base64.encodeToString(Utils.hexStringToByteArray(termData.toString()), android.util.Base64.DEFAULT));
        inData.setInPartnerName("CG");

        try {
            Log.i(TAG, "VAN REQUEST");
            pay.sendMessage(inData);
        } catch (Exception exception) {
            // Both builders are emptied on the failure path and on the success path, so the
            // encrypted card and KSN text is not kept after sending.
            termData.delete(0, termData.length());
            trackData.delete(0, trackData.length());
            return ResponseCode.C100;
        }

        termData.delete(0, termData.length());
        trackData.delete(0, trackData.length());

        return ResponseCode.C200;
    }

    /**
     * With no outData it returns C100. A host C200 is enough for payonNum entry; other entry modes
     * also need a VAN response code of "0000". C405 or C205 with pay type 1 starts the recall and
     * gives C702, while other pay types reach the break and give C100. C300 gives C701.
     */
    public ResponseCode exResponseOfPayment(){
        if(outData == null){
            return ResponseCode.C100;
        }
        HostMessage mOutResultCode = outData.getOutResultCode();
        switch (mOutResultCode){
            case C200:
                if (payData.getInEntryMode() == EntryMode.payonNum) {
                    return ResponseCode.C200;
                } else {
                    if (outData.getOutVanRespCode().equals("0000")) {
                        return ResponseCode.C200;
                    } else {
                        return ResponseCode.C100;
                    }
                }
            case C405:
            case C205:
                if(payData.getInPayType() == 1){
                    startMangCancel();
                    return ResponseCode.C702;
                }
                break;
            case C300:
                return ResponseCode.C701;
            default:
                return ResponseCode.C100;
        }
        return ResponseCode.C100;
    }

    /**
     * Reads, increments and saves the trace number before returning it, so each call uses up one
     * value. For example, 41 becomes 42, and 999999 wraps to 1. encryptedPrefer must already be
     * assigned.
     */
    public int getSTAN(){
        int saveNumber = encryptedPrefer.intGet("STAN");
        saveNumber = ( saveNumber == 999999 ) ? 1 : saveNumber + 1;
        encryptedPrefer.intSave("STAN",saveNumber);
        return saveNumber;
    }

    /**
     * Assigns encryptedPrefer and turns setup errors into unchecked exceptions. When the stored
     * PUB_KEY is absent or blank, it reads the PublicKey.pem asset line by line, adding "\n" after
     * each line, and saves that text and its hash under PUB_KEY_HASH. It then returns whatever
     * PUB_KEY holds.
     */
    public String loadAndInitPublicKey(Context context) {
        try {
            encryptedPrefer = EncryptedPrefer.getInstance(context);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        if (encryptedPrefer.get("PUB_KEY") == null || StringUtils.isBlank(encryptedPrefer.get("PUB_KEY"))) {
            StringBuffer contents = new StringBuffer();
            BufferedReader br = null;
            try {
                InputStream is = context.getResources().getAssets().open("PublicKey.pem");
                br = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = br.readLine()) != null) {
                    contents.append(line + "\n");
                }
            } catch (IOException e) {

            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }
            encryptedPrefer.save("PUB_KEY", contents.toString());
            encryptedPrefer.save("PUB_KEY_HASH", Utils.startHashString(contents.toString()));
            contents.delete(0, contents.length());
        }
        return encryptedPrefer.get("PUB_KEY");
    }

    /**
     * For payonNum entry it fills only the pay type, entry mode, verified PayOn number and result
     * code, and any exception there turns the response code into C100. Other modes copy approval,
     * issuer, acquirer, amount and store fields from outData and payData.
     */
    public void returnCallAppWithPayments(ReturnData m_Data) {
        if (payData.getInEntryMode() == EntryMode.payonNum) {
            m_Data.setOutPayType(payData.getInPayType());
            m_Data.setOutEntryMode(payData.getInEntryMode().getCode());
            try {
                char[] szPayonNum = outData.getOutPayOnNum();
                String tranid = inData.getInTranid();
                // The key is the transaction id without its first four characters. A 20-character
                // id thus gives a 16-byte key, which fits AES-128.
                String strTranid = tranid.substring(4);
                m_Data.setOutPayOnNum(BaseActivity.VerifyPayOnNum(szPayonNum, strTranid.getBytes()));
                m_Data.setOutResponseCode(outData.getOutResultCode().getCode());
            } catch (Exception e) {
                Log.e(TAG, ResponseCode.C100.getMessage());
                m_Data.setOutResponseCode(ResponseCode.C100.getCode());
            }
        } else {
            String autoCode = "";
            // A null authorization number becomes an empty string rather than null.
            if( outData.getOutAuthNo() != null ){
                autoCode = outData.getOutAuthNo();
            }
            m_Data.setOutApprovalNum(autoCode);
            m_Data.setOutApprovalDate(outData.getOutAuthDate());

            // The approval time is the device clock at this moment, not a time from the host.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
            Date date = Calendar.getInstance().getTime();
            m_Data.setOutApprovalTime(dateFormat.format(date));

            m_Data.setOutPayType(payData.getInPayType());
            m_Data.setOutEntryMode(payData.getInEntryMode().getCode());
            m_Data.setOutIssuerCode(outData.getOutIssuerCode());
            m_Data.setOutIssuerName(outData.getOutIssuerName());
            m_Data.setOutAcquirerCode(outData.getOutAccepterCode());
            m_Data.setOutAcquirerName(outData.getOutAccepterName());
            m_Data.setOutResultCode(outData.getOutVanRespCode());
            m_Data.setOutResultMessage(outData.getOutVanRespMsg());
            m_Data.setOutCardNum(outData.getOutCardNum());
            m_Data.setOutInstallment(payData.getInInstallment());
            m_Data.setOutSupply(payData.getInSupply());
            m_Data.setOutVat(payData.getInVat());
            m_Data.setOutTax(payData.getInTax());
            m_Data.setOutSvc(payData.getInSvc());
            m_Data.setOutTryCount(m_tryCnt);
            m_Data.setOutTotalAmount(payData.getInTotalAmount());
            m_Data.setOutStoreNum(payData.getInStoreNum());
            m_Data.setOutStoreName(payData.getInStoreName());
            m_Data.setOutStoreCatId(payData.getInStoreCatId());
            m_Data.setOutResponseCode(outData.getOutResultCode().getCode());
            m_Data.setOutMerchantCode(outData.getOutMerchantRegNo());
        }
    }

    /**
     * Returns null when data is null, any store field is empty, the pay type or amount is 0, or
     * pay type 2 lacks the original approval number or date. Approval date and time default to ""
     * for the other pay types.
     */
    public PayData setPayData(RelayData data){
        if(data == null){ return null; }

        String mStoreNum = data.getStoreNum();
        if (mStoreNum.isEmpty()) {
            return null;
        }

        String mStoreName = data.getStoreName();
        if (mStoreName.isEmpty()) {
            return null;
        }

        String mStoreCatID = data.getStoreCatID();
        if (mStoreCatID.isEmpty()) {
            return null;
        }

        int mPayType = data.getInPayType();
        if (mPayType == 0) {
            return null;
        }

        int mAmount = data.getTotalAmount();
        if (mAmount == 0) {
            return null;
        }

        // Config.bPROD is static and shared, and it is set before the pay type 2 check, so it
        // changes even when that check then returns null.
        Config.bPROD = data.isProd();

        PayData payData = new PayData();
        payData.setInApprovalDate("");
        payData.setInApprovalTime("");

        // 결제 유형 2는 원거래 승인번호와 승인일자가 필요
        if(mPayType == 2){
            payData.setInApprovalNum(data.getApprovNum());
            payData.setInApprovalDate(data.getApprovDate());
            if (payData.getInApprovalDate().equals("") || payData.getInApprovalNum().equals("")) {
                return null;
            }
        }

        payData.setInStoreNum(mStoreNum);
        payData.setInStoreName(mStoreName);
        payData.setInStoreCatId(mStoreCatID);
        // The int entry mode code is mapped to an EntryMode here.
        payData.setInEntryMode(EntryMode.valueOfCode(data.getEntryMode()));
        payData.setInPayType(mPayType);
        payData.setInTotalAmount(mAmount);
        payData.setInSupply(data.getSupply());
        payData.setInVat(data.getVat());
        payData.setInTax(data.getTax());
        payData.setInSvc(data.getSvc());
        payData.setInInstallment(data.getInstallment());
        return payData;
    }

    /**
     * Sets responseCode to C113 and stops when the preferences can't be opened or are not backed
     * by secure hardware. Callers have to clear responseCode first and check it afterwards.
     * Otherwise it fills the static PayData.Info fields for terminal name, OS, device auth value
     * and app version.
     */
    public void settingInit(Context context){
        try {
            encryptedPrefer = EncryptedPrefer.getInstance(context);

        } catch (GeneralSecurityException | IOException e) {
            responseCode = ResponseCode.C113;
            return;
        }
        if(!encryptedPrefer.isInSecureHardware()){
            responseCode = ResponseCode.C113;
            return;
        }

        PayData.Info.termName = Build.BRAND + " " + Build.MODEL;
        PayData.Info.termOS = Build.VERSION.RELEASE;
        String response30 = "<DEVICE_AUTH_ID>";
        String response16 = "<DEVICE_AUTH_PADDING>";
        // The device auth value is the two constants joined, with no separator.
        PayData.Info.deviceAuthValue = response30 + response16;
        PayData.Info.appVer = "CellfieEntry(PartnerCo)/1.0.1" ;

    }

    /**
     * Resends the last inData with the transaction code switched to incident through the same
     * Payments instance, so exRequestNfcPayment must have set pay and inData. Errors while sending
     * are discarded.
     */
    public void startMangCancel() {
        try {
            Log.i(TAG, "VAN REQUEST FOR RECALL");
            inData.setInTranCode(TransType.incident);
            pay.sendMessage(inData);
        } catch (Exception exception) {
        }
    }

}
