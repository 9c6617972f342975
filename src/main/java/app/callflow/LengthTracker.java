package app.callflow;

import com.pririra.util.PririRaLog;

public class LengthTracker {
    private static final String LOG_TAG = StringDecoder.decode("");
    private int dataLength;
    private byte[] body = null;
    private int expectedLength;
    private byte[] header = null;
    private int remaining;

    public byte[] getBody() {
        return this.body;
    }

    public int getDataLength() {
        return this.dataLength;
    }

    public byte[] getHeader() {
        return this.header;
    }

    public int getRemaining() {
        return this.remaining;
    }

    public void setBody(byte[] bArr) {
        this.body = bArr;
        this.expectedLength = parseHeaderLength();
        int length = bArr.length;
        this.remaining = this.expectedLength - length;
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.expectedLength + StringDecoder.decode("") + length + StringDecoder.decode("") + this.remaining);
    }

    public int parseHeaderLength() {
        byte[] bArr = this.header;
        if (bArr == null) {
            return 0;
        }
        try {
            int parseInt = Integer.parseInt(new String(bArr).replaceAll(StringDecoder.decode(""), ""));
            int bodyLength = parseInt - 9;
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + parseInt + StringDecoder.decode("") + bodyLength);
            return bodyLength;
        } catch (Exception unused) {
            return 0;
        }
    }

    public void setExpectedLength(int i) {
        this.expectedLength = i;
    }

    public void setHeader(byte[] bArr) {
        this.header = bArr;
        this.dataLength = bArr.length;
    }
}
