/*
 * Holds two port numbers and thirty-two string labels for the rest of the package. Each label is
 * produced once, by a StringDecoder.decode call, when the class is first initialized.
 */
package app.callflow;

public class AppConstants3 {
    /**
     * PRIMARY_PORT and SECONDARY_PORT are compile-time constants, so Java inlines them into the
     * classes that read them. Reading only these two does not initialize this class and runs none
     * of the decode calls below.
     */
    public static final int PRIMARY_PORT = 5000;
    public static final int SECONDARY_PORT = 6000;
    /**
     * All thirty-two decode calls run in declaration order during static initialization, the first
     * time any label is read. If a decode call throws, class initialization fails and every later
     * access to the class fails too.
     */
    public static final String LABEL_01 = StringDecoder.decode("");
    public static final String LABEL_02 = StringDecoder.decode("");
    public static final String LABEL_03 = StringDecoder.decode("");
    public static final String LABEL_04 = StringDecoder.decode("");
    public static final String LABEL_05 = StringDecoder.decode("");
    public static final String LABEL_06 = StringDecoder.decode("");
    public static final String LABEL_07 = StringDecoder.decode("");
    public static final String LABEL_08 = StringDecoder.decode("");
    public static final String LABEL_09 = StringDecoder.decode("");
    public static final String LABEL_10 = StringDecoder.decode("");
    public static final String LABEL_11 = StringDecoder.decode("");
    public static final String LABEL_12 = StringDecoder.decode("");
    public static final String LABEL_13 = StringDecoder.decode("");
    public static final String LABEL_14 = StringDecoder.decode("");
    public static final String LABEL_15 = StringDecoder.decode("");
    public static final String LABEL_16 = StringDecoder.decode("");
    public static final String LABEL_17 = StringDecoder.decode("");
    public static final String LABEL_18 = StringDecoder.decode("");
    public static final String LABEL_19 = StringDecoder.decode("");
    public static final String LABEL_20 = StringDecoder.decode("");
    public static final String LABEL_21 = StringDecoder.decode("");
    public static final String LABEL_22 = StringDecoder.decode("");
    public static final String LABEL_23 = StringDecoder.decode("");
    public static final String LABEL_24 = StringDecoder.decode("");
    public static final String LABEL_25 = StringDecoder.decode("");
    public static final String LABEL_26 = StringDecoder.decode("");
    public static final String LABEL_27 = StringDecoder.decode("");
    public static final String LABEL_28 = StringDecoder.decode("");
    public static final String LABEL_29 = StringDecoder.decode("");
    public static final String LABEL_30 = StringDecoder.decode("");
    public static final String LABEL_31 = StringDecoder.decode("");
    public static final String LABEL_32 = StringDecoder.decode("");
}
