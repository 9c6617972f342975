package app.callflow;

public class StringDecoder {
    public static String decode(String str) {
        char[] chars = new char[str.length()];
        int key = 51;
        for (int index = str.length() - 1; index >= 0; index -= 2) {
            chars[index] = (char) (str.charAt(index) ^ key);
            int nextKey = (key ^ index) & 63;
            int prev = index - 1;
            if (prev < 0) {
                break;
            }
            chars[prev] = (char) (str.charAt(prev) ^ nextKey);
            key = (nextKey ^ prev) & 63;
        }
        return new String(chars);
    }

    // The key also mixes in the calling class and method names.
    public static String decodeWithCallSite(String str) {
        StackTraceElement stackTraceElement = new CloneNotSupportedException().getStackTrace()[1];
        StringBuffer stringBuffer = new StringBuffer();
        String callSite = stringBuffer.append(stackTraceElement.getClassName()).append(stackTraceElement.getMethodName()).toString();
        int last = callSite.length() - 1;
        char[] chars = new char[str.length()];
        int key = 51;
        int position = last;
        for (int index = str.length() - 1; index >= 0; index--) {
            char keyChar = callSite.charAt(position);
            chars[index] = (char) (str.charAt(index) ^ key ^ keyChar);
            key = (key ^ (keyChar ^ index)) & 63;
            position--;
            if (position < 0) {
                position = last;
            }
        }
        return new String(chars);
    }
}
