package app.callflow;

import com.pririra.util.PririRaLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class BitBuffer {
    public static final int BYTE_BITS = 8;
    public static final float BYTE_BITS_FLOAT = 8f;
    public static final String CHARSET_NAME = StringDecoder.decode(
            ""
    );
    private static final Charset charset = Charset.forName(
            StringDecoder.decode("")
    );
    private static final int BYTE_MASK = 0xFF;

    private final byte[] buffer;
    private final int bitLength;
    private int bitPosition;

    public BitBuffer(int bitLength) {
        int byteLength = (int) Math.ceil(bitLength / BYTE_BITS_FLOAT);
        this.buffer = new byte[byteLength];
        this.bitLength = bitLength;
    }

    public BitBuffer(byte[] data) {
        this.buffer = new byte[data.length];
        System.arraycopy(data, 0, this.buffer, 0, data.length);
        this.bitLength = data.length * BYTE_BITS;
    }

    public int getLength() {
        return bitLength;
    }

    public int getPosition() {
        return bitPosition;
    }

    public void setPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }

    public void skipBits(int bitLength) {
        bitPosition += bitLength;

        if (bitPosition < 0) {
            bitPosition = 0;
        }
    }

    public void writeBits(int value, int bitLength) {
        if (bitLength > 32) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        writeLongBits(value, bitLength, 31);
    }

    public void writeLong(long value, int bitLength) {
        if (bitLength > 64) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        writeLongBits(value, bitLength, 63);
    }

    // Values above 2^n are clamped to 2^n - 1 before being written byte by byte.
    private void writeLongBits(long value, int bitLength, int rollbackMaxBitLength) {
        long rollbackValue = (long) Math.pow(2, Math.min(bitLength, rollbackMaxBitLength));

        if (value > rollbackValue) {
            value = rollbackValue - 1;
        }

        int remainingBitLength = bitLength;

        while (remainingBitLength > 0) {
            int remainderBitLength = bitPosition % BYTE_BITS;
            long shiftedValue;

            if (remainderBitLength == 0 && remainingBitLength <= BYTE_BITS
                    || bitLength < BYTE_BITS - remainderBitLength) {
                shiftedValue = value << (BYTE_BITS - (remainingBitLength + remainderBitLength));
            } else {
                long rollbackBitLength = Long.toBinaryString(value).length();
                shiftedValue = value >> (int) (remainingBitLength - rollbackBitLength
                        - (BYTE_BITS - rollbackBitLength - remainderBitLength));
            }

            buffer[bitPosition / BYTE_BITS] |= (byte) shiftedValue;
            int bitStep = Math.min(remainingBitLength, BYTE_BITS - remainderBitLength);
            remainingBitLength -= bitStep;
            bitPosition += bitStep;
        }
    }

    public void writeHex(String value, int bitLength) {
        writeBytes(ByteUtils.fromHex(value), bitLength);
    }

    public void writeString(String value, int bitLength) {
        writeString(value, bitLength, true);
    }

    public void writeString(
            String value, int bitLength, boolean fromLeft) {
        byte[] bytes = value.getBytes(Charset.defaultCharset());
        writeBytes(bytes, bitLength, fromLeft);
    }

    public void writeDate(Date date, String format) {
        writeDate(date, format, false);
    }

    public void writeDate(
            Date date, String format, boolean isHexFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String value = dateFormat.format(date);

        if (isHexFormat) {
            writeHex(value, value.length() * 4);
        } else {
            writeString(value, value.length() * BYTE_BITS);
        }
    }

    public void writeBytes(byte[] value, int bitLength) {
        writeBytes(value, bitLength, true);
    }

    public void writeBytes(byte[] value, int bitLength, boolean fromLeft) {
        int byteLength = (int) Math.ceil(bitLength / BYTE_BITS_FLOAT);
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
        int remainderBitLength = byteLength - value.length;
        remainderBitLength = Math.max(remainderBitLength, 0);

        if (fromLeft) {
            for (int i = 0; i < remainderBitLength; i++) {
                byteBuffer.put((byte) 0);
            }
        }

        byteBuffer.put(value, 0, Math.min(byteLength, value.length));

        if (!fromLeft) {
            for (int i = 0; i < remainderBitLength; i++) {
                byteBuffer.put((byte) 0);
            }
        }

        value = byteBuffer.array();
        remainderBitLength = bitPosition % BYTE_BITS;
        int extraBitLength = 0;

        if (remainderBitLength != 0) {
            int nextBitPos = bitPosition + bitLength;

            while (bitPosition < nextBitPos) {
                remainderBitLength = bitPosition % BYTE_BITS;
                int extraRemainderBitLength = extraBitLength % BYTE_BITS;
                int step = Math.min(nextBitPos - bitPosition,
                        Math.min(BYTE_BITS - remainderBitLength, BYTE_BITS - extraRemainderBitLength));
                byte copiedByte = (byte) (value[extraBitLength / BYTE_BITS]
                        & buildMask(extraRemainderBitLength, step));

                if (remainderBitLength == 0) {
                    copiedByte <<= Math.min(extraRemainderBitLength, BYTE_BITS - step);
                } else {
                    copiedByte = (byte) ((copiedByte & 0xFF) >> remainderBitLength);
                }

                buffer[bitPosition / BYTE_BITS] |= copiedByte;
                bitPosition += step;
                extraBitLength += step;
            }
        } else {
            System.arraycopy(value, 0, buffer, bitPosition / BYTE_BITS, value.length);
            bitPosition += bitLength;
        }
    }

    public String readString(int bitLength) {
        return readString(bitLength, charset);
    }

    public String readString(
            int bitLength, Charset charset) {

        byte[] bytes = readBytes(bitLength, true);
        return new String(bytes, charset);
    }

    public Date readDate(
            int bitLength, String format) {
        return readDate(bitLength, format, false);
    }

    public Date readDate(
            int bitLength, String format, boolean isHexFormat) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String value;

        if (isHexFormat) {
            value = readHexString(bitLength);
        } else {
            value = readString(bitLength);
        }

        try {
            return dateFormat.parse(value);
        } catch (ParseException e) {
            PririRaLog.e(
                    StringDecoder.decode(""),
                    e.getMessage()
            );
            return null;
        }
    }

    public byte[] readBytes(int bitLength) {
        return readBytes(bitLength, true);
    }

    public byte[] readBytes(int bitLength, boolean fromLeft) {
        int byteLength = (int) Math.ceil(bitLength / BYTE_BITS_FLOAT);
        byte[] bytes = new byte[byteLength];
        int bytesBitPos = 0;
        int remainderBitLength = bitPosition % BYTE_BITS;

        if (remainderBitLength != 0) {
            int nextBitPos = bitPosition + bitLength;

            while (bitPosition < nextBitPos) {
                remainderBitLength = bitPosition % BYTE_BITS;
                int bytesRemainderBitLength = bytesBitPos % BYTE_BITS;
                int step = Math.min(nextBitPos - bitPosition,
                        Math.min(BYTE_BITS - remainderBitLength, BYTE_BITS - bytesRemainderBitLength));
                byte copiedByte = (byte) (buffer[bitPosition / BYTE_BITS]
                        & buildMask(remainderBitLength, step));

                if (fromLeft || bitLength % BYTE_BITS == 0) {
                    if (remainderBitLength == 0) {
                        copiedByte = (byte) ((copiedByte & 0xFF) >> bytesRemainderBitLength);
                    } else {
                        copiedByte <<= Math.min(remainderBitLength, BYTE_BITS - step);
                    }
                }

                bytes[bytesBitPos / BYTE_BITS] |= copiedByte;
                bitPosition += step;
                bytesBitPos += step;
            }

            if (!fromLeft && bitLength % BYTE_BITS != 0) {
                bytes[byteLength - 1] = (byte) (bytes[byteLength - 1]
                        & buildMask((nextBitPos - bitLength - 1) % BYTE_BITS, BYTE_BITS));
            }
        } else {
            System.arraycopy(buffer, bitPosition / BYTE_BITS, bytes, 0, byteLength);
            remainderBitLength = bitLength % BYTE_BITS;

            if (remainderBitLength == 0) {
                remainderBitLength = BYTE_BITS;
            }

            bytes[byteLength - 1] = (byte) (bytes[byteLength - 1]
                    & buildMask(bitPosition % BYTE_BITS, remainderBitLength));

            bitPosition += bitLength;
        }

        return bytes;
    }

    public boolean readBoolean() {
        return readInt(1) == 1;
    }

    public int readInt(int bitLength) {
        return (int) readLong(bitLength);
    }

    public int readSignedInt(int bitLength) {
        if (bitLength > 32) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        return (int) readSignedLong(bitLength);
    }

    public long readLong(int bitLength) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        int remainderBitLength;
        int nextBitPos = bitPosition + bitLength;
        long reversedValue = 0;
        long value;

        while (bitPosition < nextBitPos) {
            remainderBitLength = bitPosition % BYTE_BITS;
            value = buffer[bitPosition / BYTE_BITS];
            value = value & buildMask(remainderBitLength, bitLength);
            value = value & 0xFF;
            value &= 0xFFL;
            value = value >>> Math.max((BYTE_BITS - (remainderBitLength + bitLength)), 0);
            value = value & 0xFFL;
            reversedValue = reversedValue << Math.min(bitLength, BYTE_BITS);
            reversedValue |= value;
            int bitPosStep = BYTE_BITS - remainderBitLength;
            bitLength -= bitPosStep;
            bitPosition = (int) Math.min(bitPosition + bitPosStep, nextBitPos);
        }

        byteBuffer.putLong(reversedValue);
        byteBuffer.rewind();
        return byteBuffer.getLong();
    }

    public long readSignedLong(int bitLength) {
        if (bitLength > 64) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        long value = readLong(bitLength);
        long mask = 1L << (bitLength - 1);

        if ((value & mask) != 0) {
            value = -(mask - (value ^ mask));
        }

        return value;
    }

    public String readHexString(int bitLength) {
        return ByteUtils.toHex(readBytes(bitLength, true));
    }

    public void clear() {
        Arrays.fill(buffer, (byte) 0);
        rewind();
    }

    public byte[] toByteArray() {
        byte[] bytes = new byte[buffer.length];
        System.arraycopy(buffer, 0, bytes, 0, buffer.length);
        return bytes;
    }

    public void rewind() {
        setPosition(0);
    }

    public void writeBoolean(boolean value) {
        if (value) {
            writeBits(1, 1);
        } else {
            writeBits(0, 1);
        }
    }

    public void clearBits(int bitLength) {
        int rollbackNextBitPos = bitPosition + bitLength;
        int remainderBitLength;

        while (bitPosition < rollbackNextBitPos) {
            remainderBitLength = bitPosition % BYTE_BITS;
            int step = Math.min(rollbackNextBitPos - bitPosition, BYTE_BITS - remainderBitLength);
            byte removedByte = (byte) (buffer[bitPosition / BYTE_BITS]
                    & ~buildMask(remainderBitLength, step));
            buffer[bitPosition / BYTE_BITS] = removedByte;
            bitPosition += step;
        }
    }

    public byte buildMask(int pickNumber, int bitLength) {
        byte mask = (byte) ((BYTE_MASK << pickNumber) & 0xFF);
        mask = (byte) ((mask & 0xFF) >> pickNumber);
        pickNumber = BYTE_BITS - (pickNumber + bitLength);

        if (pickNumber > 0) {
            mask = (byte) (mask >> pickNumber);
            mask = (byte) (mask << pickNumber);
        }

        return mask;
    }
}
