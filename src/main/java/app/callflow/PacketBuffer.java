package app.callflow;

import com.pririra.util.PririRaLog;

public class PacketBuffer {
  private static final String TAG =
      StringDecoder.decode(
          "");
  private byte[] body = null;

  private int declaredLength;

  private int mismatch;
  private int headerLength;
  private byte[] header = null;

  public void setBody(byte[] body) {
    this.body = body;

    declaredLength = this.getBodyLength();

    mismatch = declaredLength - body.length;

    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
                "")
            + declaredLength
            + StringDecoder.decode(
                "")
            + body.length
            + StringDecoder.decode(
                "")
            + mismatch);
  }

  public int getBodyLength() {
    try {

      String pattern = StringDecoder.decode("");
      String EMPTY_VALUE = "";
      String strLength = new String(header).replaceAll(pattern, EMPTY_VALUE);

      final int FIXED_OFFSET = 9;
      int total = Integer.parseInt(strLength);

      int resultValue = total - FIXED_OFFSET;

      PririRaLog.d(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
                  "")
              + total
              + StringDecoder.decode(
                  "")
              + resultValue);
      return resultValue;

    } catch (Exception e) {

      return 0;
    }
  }

  public void setDeclaredLength(int declaredLength) {
    this.declaredLength = declaredLength;
  }

  public byte[] getBody() {
    return body;
  }

  public void setHeader(byte[] header) {
    this.header = header;

    this.headerLength = header.length;
  }

  public int getHeaderLength() {
    return headerLength;
  }

  public byte[] getHeader() {
    return header;
  }

  public int getMismatch() {
    return this.mismatch;
  }
}
