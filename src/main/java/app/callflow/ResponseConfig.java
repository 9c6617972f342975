package app.callflow;

import android.content.Context;

import com.pririra.util.PririRaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseConfig {

    private static final int DEFAULT_VALUE = 0;

    //region Constants
    private static final String PREFIX_KEY = StringDecoder.decode("");
    private static final String DETAIL_KEY = StringDecoder.decode("");
    private static final String CODE_KEY = StringDecoder.decode("");
    private static final String LABEL_KEY = StringDecoder.decode("");
    //endregion

    //region Fields
    private Context context = null;
    private String mode = null;

    private JSONObject rootJson = null;
    private JSONObject modeJson = null;
    private JSONObject header = null;
    private JSONObject detail = null;
    //endregion

    //region Public Methods
    public ResponseConfig(Context context, String data, String mode) {
        if (data == null || context == null) {
            return;
        }

        this.context = context;
        this.mode = mode;

        try {
            this.rootJson = new JSONObject(data);

            // Extract appropriate data based on mode
            if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
                String encryptedData = readRootString(StringDecoder.decode(""));
                String decryptedData = CryptoUtil.decrypt(
                        encryptedData,
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode("")
                );
                this.modeJson = new JSONObject(decryptedData);
            }

            // Parse header and detail information
            parseHeader();
            parseDetail();

        } catch (JSONException e) {
            PririRaLog.printStackTrace(e);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    public String getAmountText() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getAccountType() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getHeaderValue() {
        return readString(this.header, StringDecoder.decode(""));
    }

    public int getCount() {
        String value = readString(this.detail, StringDecoder.decode(""));
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getDescription() {
        return readRootString(StringDecoder.decode(""));
    }

    public String getNote() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getExpiry() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getReference() {
        return readRootString(StringDecoder.decode(""));
    }

    public String getMerchantName() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getMerchantId() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getAccountNumber() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public String getLabel() {
        return readString(this.modeJson, StringDecoder.decode(""));
    }

    public String getRootCode() {
        return readRootString(StringDecoder.decode(""));
    }

    public String getDetailCode() {
        String value = readString(this.detail, StringDecoder.decode(""));
        return (value == null) ? StringDecoder.decode("") : value;
    }

    public String getDetailMessage() {
        String value = readString(this.detail, StringDecoder.decode(""));
        return (value == null) ? StringDecoder.decode("") : value;
    }

    public String getDetailStatus() {
        String value = readString(this.detail, StringDecoder.decode(""));
        return (value == null) ? StringDecoder.decode("") : value;
    }

    public String getHeaderCode() {
        String value = readString(this.header, StringDecoder.decode(""));
        return (value == null) ? StringDecoder.decode("") : value;
    }

    public String getTransactionId() {
        return readRootString(StringDecoder.decode(""));
    }

    public StringHolder[] getItems() {
        try {
            JSONArray itemsArray;

            if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
                itemsArray = this.modeJson.getJSONArray(StringDecoder.decode(""));
            } else {
                itemsArray = this.rootJson.getJSONArray(StringDecoder.decode(""));
            }

            int itemCount = itemsArray.length();
            StringHolder[] holders = new StringHolder[itemCount];

            for (int index = 0; index < itemCount; index++) {
                holders[index] = new StringHolder();
                JSONObject itemObj = itemsArray.getJSONObject(index);
                holders[index].setValue(itemObj.getString(
                        StringDecoder.decode("")
                ));
            }

            return holders;

        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    public String getCurrency() {
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            return readString(this.modeJson, StringDecoder.decode(""));
        } else {
            return readRootString(StringDecoder.decode(""));
        }
    }

    public int getTimeout() {
        String value;
        if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
            value = readString(this.modeJson, StringDecoder.decode(""));
        } else {
            value = readRootString(StringDecoder.decode(""));
        }

        int timeout = 50;

        if (!StringUtil.isEmpty(value)) {
            int timeoutValue = StringUtil.parseInt(value);
            if (timeoutValue > -1) {
                timeout = timeoutValue;
            }
        }

        return timeout;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(StringDecoder.decode(""))
                .append(getReference())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getDescription())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getTransactionId())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getRootCode())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getAmountText())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getMerchantName())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getAccountType())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getHeaderValue())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getHeaderCode())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getDetailCode())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getDetailStatus())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getDetailMessage())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getCurrency())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getMerchantId())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getCount())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getTimeout())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getExpiry())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getNote())
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(StringDecoder.decode(""))
                .append(getLabel());

        StringHolder[] items = getItems();
        if (items == null) {
            return sb.toString();
        }

        sb.append(StringDecoder.decode("")).append(items.length);

        for (int j = 0; j < items.length; j++) {
            sb.append(StringDecoder.decode("")).append(String.valueOf(j))
                    .append(StringDecoder.decode("")).append(items[j].getValue());
        }

        return sb.toString();
    }
    //endregion

    //region Private Methods
    private void parseDetail() {
        if (this.header == null) {
            this.detail = null;
        } else {
            try {
                this.detail = this.header.getJSONObject(StringDecoder.decode(""));
            } catch (Exception e) {
                this.detail = null;
            }
        }
    }

    private void parseHeader() {
        try {
            if (!StringUtil.isEmpty(this.mode) && this.mode.startsWith(StringDecoder.decode(""))) {
                this.header = this.modeJson.getJSONObject(StringDecoder.decode(""));
            } else {
                this.header = this.rootJson.getJSONObject(StringDecoder.decode(""));
            }
        } catch (Exception e) {
            this.header = null;
        }
    }

    private String readRootString(String key) {
        if (!this.rootJson.has(key)) {
            return null;
        }

        try {
            return this.rootJson.getString(key);
        } catch (Exception ex) {
            PririRaLog.printStackTrace(ex);
            return null;
        }
    }

    private String readString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }

        try {
            return json.getString(key);
        } catch (Exception ex) {
            PririRaLog.printStackTrace(ex);
            return null;
        }
    }
    //endregion
}
