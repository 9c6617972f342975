package app.callflow;

public final class PayConstants {
    public static final String KEY_EA = StringDecoder.decode("");
    public static final String KEY_CA = StringDecoder.decode("");
    public static final String KEY_C = StringDecoder.decode("");
    public static final String KEY_J = StringDecoder.decode("");

    public static final int CODE_1000                   = 1000;
    public static final int CODE_1001                   = 1001;
    public static final int CODE_1002                   = 1002;
    public static final int CODE_1003                   = 1003;
    public static final int CODE_1004                   = 1004;
    public static final int CODE_1005                   = 1005;
    public static final int CODE_1006                   = 1006;
    public static final int CODE_1007                   = 1007;

    public static final int CODE_2000                   = 2000;
    public static final int CODE_2001                   = 2001;
    public static final int CODE_2002                  = 2002;
    public static final int CODE_3000                  = 3000;

    public static final String KEY_M = StringDecoder.decode("");
    public static final String KEY_Y = StringDecoder.decode("");
    public static final String KEY_K = StringDecoder.decode("");
    public static final String KEY_X = StringDecoder.decode("");
    public static final String KEY_Z = StringDecoder.decode("");
    public static final String KEY_T = StringDecoder.decode("");
    public static final String KEY_CA2 = StringDecoder.decode("");
    public static final String KEY_G = StringDecoder.decode("");

    public static final int CODE_3001                  = 3001;
    public static final int CODE_0                     = 0;
    public static final int CODE_1                     = 1;
    public static final int CODE_2                     = 2;
    public static final int CODE_2B                    = 2;
    public static final int CODE_3                     = 3;
    public static final int CODE_3B                    = 3;
    public static final int CODE_4                     = 4;
    public static final int CODE_5                     = 5;
    public static final int CODE_5B                    = 5;
    public static final int CODE_6                     = 6;
    public static final int CODE_9                     = 9;
    public static final int CODE_12                    = 1;

    public static final String KEY_W = StringDecoder.decode("");
    public static final String KEY_IA = StringDecoder.decode("");
    public static final String KEY_E = StringDecoder.decode("");
    public static final String KEY_Y2 = StringDecoder.decode("");
    public static final String KEY_J2 = StringDecoder.decode("");
    public static final String KEY_O = StringDecoder.decode("");
    public static final String KEY_F = StringDecoder.decode("");
    public static final String KEY_F2 = StringDecoder.decode("");
    public static final String KEY_S = StringDecoder.decode("");
    public static final String KEY_H = StringDecoder.decode("");
    public static final String KEY_G2 = StringDecoder.decode("");
    public static final String KEY_I = StringDecoder.decode("");
    public static final String KEY_N = StringDecoder.decode("");
    public static final String KEY_N2 = StringDecoder.decode("");
    public static final String KEY_E2 = StringDecoder.decode("");
    public static final String KEY_C2 = StringDecoder.decode("");
    public static final String KEY_V = StringDecoder.decode("");
    public static final String KEY_L = StringDecoder.decode("");
    public static final String KEY_I2 = StringDecoder.decode("");
    public static final String KEY_K2 = StringDecoder.decode("");
    public static final String KEY_Z2 = StringDecoder.decode("");
}
