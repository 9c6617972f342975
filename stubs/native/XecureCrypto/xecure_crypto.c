/*
 * Stand-in for libXecureCrypto, the Xecure crypto engine (not available). CoreWrapper loads it
 * first; every JNI entry point of CoreWrapper is in the stand-in libXWClientSM_jni.
 */
const char *xecure_crypto_stand_in = "XecureCrypto stand-in";
