/*
 * Converts between byte arrays, hex text, binary digit strings and big-endian ints, and reads or
 * changes single bits. Every public hex formatter passes its own flags to toHexInternal.
 * readIntFromBytes delegates to readInt, toBinaryString parses the output of toHex, and intToBytes
 * produces the four-byte form that readInt reads back. The class is static-only.
 */
package app.callflow;

import java.math.BigInteger;

public final class ByteUtils
{
    private static final int HEX_RADIX = 16;
    private static final int HIGH_NIBBLE_MASK = 0xF0;
    private static final int LOW_NIBBLE_MASK = 0x0F;
    private static final int ZERO_CHAR = 48;
    private static final char SPACE_CHAR = 32;
    private static final int HEX_LETTER_OFFSET = 55; // 'A' - 10
    private static final int MAX_BIT_INDEX = 31;

    /**
     * Writes each byte as two uppercase hex digits. When useSpace is set, each pair is followed by
     * a space, and the final space is cut off. When omitNull is set, leading zero bytes are
     * skipped. Example: {0x00, 0x1F} with both flags true gives startIndex 1, the buffer "1F ",
     * and the result "1F".
     */
    private static String toHexInternal(byte[] input, boolean useSpace, boolean omitNull)
    {
        if (input == null)
        {
            return "";
        }

        int startIndex = 0;

        if (omitNull)
        {
            for (startIndex = 0; startIndex < input.length; startIndex++)
            {
                if (input[startIndex] != 0)
                {
                    break;
                }
            }
        }

        // Reached for an empty array, or for an array of only zero bytes when omitNull skipped all
        // of them. Both return an empty string rather than allocating a zero-length buffer.
        if (startIndex >= input.length)
        {
            return "";
        }

        int outputIndex = 0;
        int step = useSpace ? 3 : 2;
        char[] charBuffer = new char[(input.length - startIndex) * step];

        for (int i = startIndex; i < input.length; i++)
        {
            // Masking before the shift keeps a negative byte's sign bits out of the nibble. For
            // (byte)0xAB the high nibble is 10, and 10 + 55 = 65 gives 'A'. The low nibble is 11,
            // which gives 'B'.
            byte highNibble = (byte) ((input[i] & HIGH_NIBBLE_MASK) >> 4);
            byte lowNibble = (byte) (input[i] & LOW_NIBBLE_MASK);

            if (highNibble > 9)
            {
                charBuffer[outputIndex++] = (char) (highNibble + HEX_LETTER_OFFSET);
            }
            else
            {
                charBuffer[outputIndex++] = (char) (highNibble + ZERO_CHAR);
            }

            if (lowNibble > 9)
            {
                charBuffer[outputIndex++] = (char) (lowNibble + HEX_LETTER_OFFSET);
            }
            else
            {
                charBuffer[outputIndex++] = (char) (lowNibble + ZERO_CHAR);
            }

            if (useSpace)
            {
                charBuffer[outputIndex++] = SPACE_CHAR;
            }
        }

        // At least one byte was written here, so the buffer holds at least three chars and
        // dropping the last one only removes the trailing space.
        if (useSpace)
        {
            return new String(charBuffer, 0, charBuffer.length - 1);
        }

        return new String(charBuffer);
    }

    /**
     * Reads 1 to 4 bytes starting at offset as a big-endian unsigned sequence. For example {0x01,
     * 0x02} gives 0x0102 = 258, and {0xFF} gives 255 with no sign extension. With length 4 and a
     * first byte of 0x80 or more, the shift wraps into the sign bit, so the int is negative.
     */
    public static int readInt(byte[] data, int offset, int length)
    {
        if (data == null)
        {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        if (length <= 0 || length > 4)
        {
            throw new IllegalArgumentException(StringDecoder.decode("") + length);
        }

        if (offset < 0 || (data.length < (offset + length)))
        {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        int result = 0;

        for (int i = 0; i < length; i++)
        {
            // The & 0xFF turns the signed byte into 0..255 before shifting, so negative bytes do
            // not spread ones into the higher positions.
            int byteValue = data[offset + i] & 0xFF;
            int shiftAmount = 8 * (length - i - 1);
            result += (byteValue << shiftAmount);
        }

        return result;
    }

    public static String toHex(byte[] input)
    {
        return toHexInternal(input, false, false);
    }

    public static String toHexWithSpacing(byte[] input, boolean omitLeadingZeros)
    {
        return toHexInternal(input, false, omitLeadingZeros);
    }

    public static String toSpacedHex(byte[] input, boolean omitLeadingZeros)
    {
        return toHexInternal(input, true, omitLeadingZeros);
    }

    /**
     * Uses the whole array as the number, so readInt's range check applies. An empty array or one
     * longer than four bytes throws IllegalArgumentException.
     */
    public static int readIntFromBytes(byte[] data)
    {
        if (data == null)
        {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        return readInt(data, 0, data.length);
    }

    public static String toSpacedHexUpper(byte[] input)
    {
        return toHexInternal(input, true, false);
    }

    public static String byteToHex(byte input)
    {
        return toHexInternal(new byte[]{input}, false, false);
    }

    private ByteUtils()
    {
        // Prevent instantiation
    }

    /**
     * BigInteger parses the hex as a non-negative value, and toString(2) drops leading zeros. The
     * loop pads back to 8 digits per input byte. Example: {0x05} gives "101", which is padded to
     * "00000101". Returns null for a null or empty array.
     */
    public static String toBinaryString(byte[] input)
    {
        if ((input != null) && (input.length > 0))
        {
            BigInteger bigInt = new BigInteger(toHex(input), HEX_RADIX);
            StringBuilder binaryStr = new StringBuilder(bigInt.toString(2));

            while (binaryStr.length() < (input.length * 8))
            {
                binaryStr.insert(0, 0);
            }

            return binaryStr.toString();
        }

        return null;
    }

    /**
     * Removes whitespace in place by compacting the builder, then rejects an odd digit count.
     * Example: "0A ff" becomes "0Aff", then {0x0A, (byte)0xFF}. Letter case does not matter to
     * Character.digit.
     */
    public static byte[] fromHex(String hexInput)
    {
        if (hexInput == null)
        {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        StringBuilder cleaned = new StringBuilder(hexInput);
        int writeIndex = 0;

        for (int readIndex = 0; readIndex < cleaned.length(); readIndex++)
        {
            if (!Character.isWhitespace(cleaned.charAt(readIndex)))
            {
                cleaned.setCharAt(writeIndex++, cleaned.charAt(readIndex));
            }
        }

        cleaned.delete(writeIndex, cleaned.length());

        if (cleaned.length() % 2 != 0)
        {
            throw new IllegalArgumentException(StringDecoder.decode("") + hexInput);
        }

        byte[] result = new byte[cleaned.length() / 2];

        int resultIndex = 0;
        for (int i = 0; i < cleaned.length(); i += 2)
        {
            int highDigit = Character.digit(cleaned.charAt(i), HEX_RADIX);
            int lowDigit = Character.digit(cleaned.charAt(i + 1), HEX_RADIX);

            result[resultIndex++] = (byte) ((highDigit << 4) + lowDigit);
        }

        return result;
    }

    /**
     * Accepts bit indexes 0 to 31, the bit positions of an int.
     */
    public static boolean testBit(int value, int bitIndex)
    {
        if ((bitIndex < 0) || (bitIndex > MAX_BIT_INDEX))
        {
            throw new IllegalArgumentException( StringDecoder.decode("") + bitIndex);
        }

        return ((value & (1 << bitIndex)) != 0);
    }

    /**
     * Bit indexes are limited to 0 to 7, one byte. Example: setBit(0x01, 3, true) gives 0x09, and
     * setBit(0x09, 0, false) gives 0x08.
     */
    public static byte setBit(byte value, int bitIndex, boolean enable)
    {
        if ((bitIndex < 0) || (bitIndex > 7))
        {
            throw new IllegalArgumentException(StringDecoder.decode("") + bitIndex);
        }

        if (enable)
        {
            return (byte) (value | (1 << bitIndex));
        }
        else
        {
            return (byte) (value & ~(1 << bitIndex));
        }
    }

    /**
     * Big-endian, the inverse of readInt with length 4: 258 becomes {0, 0, 1, 2}. Each cast keeps
     * only the low 8 bits, so the sign bits that the arithmetic shift fills in are discarded.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] result = new byte[4];

        result[0] = (byte) (value >> 24);
        result[1] = (byte) (value >> 16);
        result[2] = (byte) (value >> 8);
        result[3] = (byte) value;

        return result;
    }
}
