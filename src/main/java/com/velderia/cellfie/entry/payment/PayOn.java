/*
 * Runs an NFC PayOn payment. nfcReader checks setup and input, reports progress codes through the
 * callback and ReturnData, and turns on reader mode. onTagDiscovered starts startPayon for a
 * MIFARE Classic tag whose sector 0 rejects the default key. startPayon gets sector keys from the
 * gateway, builds m_otc from the card id and two blocks via readBlockPayon, sends the payment, and
 * waits up to 30 s for the listener to set outData and responseCode. onTagDiscovered then reports
 * success, or counts down m_tryCnt and asks for another tap.
 */
package com.velderia.cellfie.entry.payment;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.util.Log;

import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.velderia.cellfie.entry.data.Config;
import com.velderia.cellfie.entry.data.RelayData;
import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;
import com.velderia.cellfie.entry.util.Utils;
import com.velderia.cellfiegw.GatewayListener;
import com.velderia.cellfiegw.credit.Payments;
import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PayOn extends BaseActivity implements NfcAdapter.ReaderCallback {
    /**
     * Hides the inherited TAG with a prefixed one, which only code in this class uses.
     */
    protected final String TAG = "KSEL_".concat(this.getClass().getSimpleName());
    /**
     * onTag becomes true once a payment answer is accepted, and from then on onTagDiscovered
     * ignores further taps.
     */
    protected boolean onTag, onAuth;
    public NfcAdapter nfcAdapter;
    public MifareClassic mifareClassic;
    public Context context;
    /**
     * Longest time startPayon waits for the gateway's answer after sending the payment.
     */
    static final long ANSWER_TIMEOUT_MS = 30000;

    /**
     * Checks run in order: secure settings (C113), entry mode 7 (C100), valid payData (C100), then
     * a completed key download (C602). Each failure sets the code, calls fail and returns. On
     * success it reports C201 and enables reader mode.
     */
    public void nfcReader(Context pContext, Activity activity, String inStoreCatId, String inStoreNum, String inStoreName,
                          int inPayType, int inEntryMode, int inAmount,
                          ReturnData returnData, String inCanApprovalNum, String inCanApprovalDate,
                          int inInstallment, boolean bProd, int inSupply, int inVat, int inTax, int inSvc, CellfieEntryCallback callback) {
        this.context = pContext;
        nfcAdapter = NfcAdapter.getDefaultAdapter(pContext);
        onTag = false;

        // Cleared so that a C113 left over from an earlier call can't be mistaken for this one's.
        responseCode = null;
        settingInit(pContext);
        if (responseCode == ResponseCode.C113) {
            returnData.setOutResponseCode(ResponseCode.C113.getCode());
            callback.fail();
            return;
        }
        RelayData relayData = new RelayData(inStoreName, inStoreCatId, inStoreNum, inPayType, inEntryMode, inAmount, inSupply, inVat, inTax, inSvc, inCanApprovalNum, inCanApprovalDate, inInstallment, bProd);
        // setPayData runs before the entry mode check, so Config.bPROD is updated even when the
        // mode is rejected.
        payData = setPayData(relayData);

        // 진입 모드 7만 처리
        if(inEntryMode != 7){
            returnData.setOutResponseCode(ResponseCode.C100.getCode());
            callback.fail();
            return;
        }

        if (payData == null) {
            returnData.setOutResponseCode(ResponseCode.C100.getCode());
            callback.fail();
            return;
        }

        if (!encryptedPrefer.booleanGet("COMPLETE_KEY_DOWNLOAD")) {
            returnData.setOutResponseCode(ResponseCode.C602.getCode());
            callback.fail();
            return;
        }

        returnData.setOutResponseCode(ResponseCode.C201.getCode());
        callback.execute();

        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                returnData.setOutResponseCode(ResponseCode.C800.getCode());
                callback.execute();
            }
            // The lambda sends each tag to the four-argument overload with this call's activity,
            // callback and returnData. The flags limit reading to NFC-A and NFC-B and skip the
            // NDEF check and platform sounds.
            nfcAdapter.enableReaderMode(activity, tag -> onTagDiscovered(tag, activity, callback, returnData),
                    NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, null);
            // Presets the PayOn number output to a 10-character buffer of zero chars.
            returnData.setOutPayOnNum(new char[10]);
        }
    }

    /**
     * Left empty because the lambda given to enableReaderMode calls the overload below instead.
     */
    @Override
    public void onTagDiscovered(Tag tag) { }

    /**
     * Stores the tag's MifareClassic, which is null for other tag types, and starts a payment only
     * when sector 0 refuses the default key. An IOException gives C120, turns off reader mode and
     * returns. Otherwise the result is judged from responseCode, which may still hold a value from
     * an earlier tap.
     */
    public void onTagDiscovered(Tag tag, Activity activity, CellfieEntryCallback callback, ReturnData returnData) {
        MifareClassic mifareClassic = MifareClassic.get(tag);
        setMifareClassic(mifareClassic);

        if(onTag){
            return;
        }

        if (mifareClassic != null) {
            try {
                mifareClassic.connect();
                if (!mifareClassic.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT)) {
                    returnData.setOutResponseCode(ResponseCode.C202.getCode());
                    callback.execute();
                    startPayon(tag, callback, returnData);

                }
            } catch (IOException e) {
                returnData.setOutResponseCode(ResponseCode.C120.getCode());
                callback.fail();
                nfcAdapter.disableReaderMode(activity);
                try {
                    mifareClassic.close();
                } catch (IOException ignored) {
                }
                return;
            }
            try {
                if (mifareClassic.isConnected()) {
                    mifareClassic.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // On any code other than C200, one attempt is used. From 3 the first failure leaves 2 and
        // a retry; the third failure reaches 0 and gives C119.
        if(responseCode == ResponseCode.C200){
            returnCallAppWithPayments(returnData);
            if(!Config.bPROD){
                Log.d("응답데이터", returnData.toString());
            }
            callback.success();
        } else {
            m_tryCnt -= 1;
            if (m_tryCnt > 0) {
                returnData.setOutTryCount(m_tryCnt);
                if ( outData != null ) {
                    returnData.setOutResultMessage(outData.getOutVanRespMsg());
                    returnData.setOutResultCode(outData.getOutVanRespCode());
                    returnData.setOutResponseCode(responseCode.getCode());
                    // Cleared so the next attempt's details can't mix with this one's.
                    outData = null;
                } else {
                    returnData.setOutResultMessage(null);
                    returnData.setOutResultCode(null);
                    returnData.setOutResponseCode(ResponseCode.C120.getCode());
                }
                if (!Config.bPROD) {
                    Log.d("응답데이터", returnData.toString());
                }
                callback.fail();
                // Blocks the reader callback for 3 s before C201 invites the next tap.
                Utils.sleep(3000);
                returnData.setOutResponseCode(ResponseCode.C201.getCode());
                callback.execute();
            } else {
                returnData.setOutResponseCode(ResponseCode.C119.getCode());
                callback.execute();
            }
        }

    }

    /**
     * Authenticates sector 0 with the hex key OutKey0 and reads block 2, then sector 12 with
     * OutKey12 and block 48. Each 16-byte block is added as hex followed by "=", and SCode goes
     * last. A refused key, a short block, a lost tag, an IOException or a NullPointerException
     * gives C109.
     */
    public ResponseCode readBlockPayon(com.velderia.cellfiegw.credit.PayOn.OutData outData, StringBuilder strACR) {
        byte[] s0b2, s12b0;
        try {
            Log.d("NfcReader", "Start. Read payon!");
            if (mifareClassic.authenticateSectorWithKeyA(0, Utils.hexStringToByteArray(outData.getOutKey0()))) {
                s0b2 = mifareClassic.readBlock(2);
                if (Config.bOUTPUT_LOG) {
                    Log.d(TAG, "Sector  0: " + Utils.bytesToHex(s0b2));
                }
            } else {
                responseCode = ResponseCode.C109;
                return ResponseCode.C109;
            }

            if (s0b2.length == 16) {
                strACR.append(Utils.bytesToHex(s0b2)).append("=");
            } else {
                return ResponseCode.C109;
            }

            if (mifareClassic.authenticateSectorWithKeyA(12, Utils.hexStringToByteArray(outData.getOutKey12()))) {
                // With four blocks per sector, block 48 is the first block of sector 12 (12 × 4 =
                // 48).
                s12b0 = mifareClassic.readBlock(48);
                mifareClassic.close();
                if (Config.bOUTPUT_LOG) {
                    Log.d(TAG, "Sector 12: " + Utils.bytesToHex(s12b0));
                }
            } else {
                responseCode = ResponseCode.C109;
                return ResponseCode.C109;
            }

            if (s12b0.length == 16) {
                strACR.append(Utils.bytesToHex(s12b0)).append("=");
                // The block bytes are wiped once their hex has been copied into strACR.
                Utils.clearBuffer(s12b0);
            } else {
                return ResponseCode.C109;
            }

            strACR.append(outData.getOutSCode());

        } catch (TagLostException e) {
            Log.e(TAG, "TagLostException > setKey : " + e.getMessage());
            responseCode = ResponseCode.C109;
            return ResponseCode.C109;
        } catch (IOException | NullPointerException e) {
            responseCode = ResponseCode.C109;
            return ResponseCode.C109;
        }
        responseCode = ResponseCode.C200;
        return ResponseCode.C200;
    }

    public void setMifareClassic(MifareClassic mifareClassic) {
        this.mifareClassic = mifareClassic;
    }

    /**
     * The gateway's answer comes on another thread. A lock and a flag let this method wait up to
     * ANSWER_TIMEOUT_MS after sending the payment. It returns C108 when the key request fails, the
     * read or request code on failure, and C100 on timeout.
     */
    public void startPayon(Tag tag, CellfieEntryCallback callback, ReturnData returnData) {
        final Object lock = new Object();
        // A one-element array so the anonymous listener can set the flag.
        final boolean[] answered = {false};
        GatewayListener listener = new GatewayListener() {
            @Override
            public void msgResponse(Object message) {
                PayOn.this.outData = (Payments.OutData)message;
                PayOn.this.responseCode = PayOn.this.exResponseOfPayment();
                // For C119, C701 or C702, onTag stays false so another tap can still be taken.
                if(PayOn.this.responseCode != ResponseCode.C119 && PayOn.this.responseCode != ResponseCode.C701 && PayOn.this.responseCode != ResponseCode.C702){
                    onTag = true;
                }
                synchronized (lock){
                    answered[0] = true;
                    lock.notifyAll();
                }
            }

            @Override
            public void onFailure(HostMessage msgcode) {
                // On failure the last request is recalled before the waiting thread is woken.
                startMangCancel();
                synchronized (lock){
                    answered[0] = true;
                    lock.notifyAll();
                }
            }
        };

        com.velderia.cellfiegw.credit.PayOn gateway = new com.velderia.cellfiegw.credit.PayOn(Config.bOUTPUT_LOG);
        gateway.setURL(Config.bPROD);
        com.velderia.cellfiegw.credit.PayOn.InData mPayOnInData = new com.velderia.cellfiegw.credit.PayOn.InData(this.payData);
        // The tag id, as hex, is sent as the card serial number so the gateway can return that
        // card's sector keys.
        mPayOnInData.setInCSN(Utils.bytesToHex(tag.getId()));
        com.velderia.cellfiegw.credit.PayOn.OutData mPayOnOutData = new com.velderia.cellfiegw.credit.PayOn.OutData();

        try {
            gateway.sendMessage(mPayOnInData, mPayOnOutData);
        } catch (Exception ex) {
           Log.e(TAG, "SAM REQUEST Exception : " + ex.getMessage());
        }
        if (mPayOnOutData.getOutResultCode() == HostMessage.C200) {
            StringBuilder mPayOnQRDataBuilder = new StringBuilder();
            byte[] mOtc;
            // The final string reads "CSN=sector0block=sector12block=SCode".
            mPayOnQRDataBuilder.append(Utils.bytesToHex(tag.getId())).append("=");

            // MifareClassic 다시 세팅
            setMifareClassic(mifareClassic);
            responseCode = readBlockPayon(mPayOnOutData, mPayOnQRDataBuilder);
            if (responseCode == ResponseCode.C200) {
                mOtc = mPayOnQRDataBuilder.toString().getBytes(StandardCharsets.UTF_8);
                m_otc = mOtc;

                returnData.setOutResponseCode(ResponseCode.C203.getCode());
                callback.execute();
                // The listener goes to Payments, so responseCode is later set by msgResponse.
                ResponseCode requestCode = exRequestNfcPayment(this.context, listener);
                if (requestCode != ResponseCode.C200) {
                    responseCode = requestCode;
                    return;
                }
                // Loops until the deadline to cover spurious wakeups; Math.max keeps the wait
                // above 0, since wait(0) would wait with no limit.
                long deadline = System.currentTimeMillis() + ANSWER_TIMEOUT_MS;
                synchronized (lock){
                    try {
                        while (!answered[0] && System.currentTimeMillis() < deadline) {
                            lock.wait(Math.max(1, deadline - System.currentTimeMillis()));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With no answer by the deadline, the payment counts as failed with C100.
                    if (!answered[0]) {
                        responseCode = ResponseCode.C100;
                    }
                }
            }
        } else {
            Log.d(TAG, "SAM REQUEST Exception : " + ResponseCode.C108.getMessage());
            // Calling the listener with null clears outData, so exResponseOfPayment gives C100 and
            // onTag is set. responseCode is then overwritten with C108.
            listener.msgResponse(null);
            responseCode = ResponseCode.C108;
        }
    }

}
