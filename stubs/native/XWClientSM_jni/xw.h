/* Shared by the files of the libXWClientSM_jni stand-in: xwclient.c (certificate store, keys, signatures,
 * envelopes) and the gateway/CA side. */
#ifndef XW_H
#define XW_H
#include <jni.h>
#include <stddef.h>
#include <openssl/evp.h>
#include <openssl/x509.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_nortevia_xecure_core_CoreWrapper_##name
#define E JNIEnv *env, jclass cls

enum {
    OK = 0, ERR_ARG = 10000001, ERR_NO_CERT = 10000010, ERR_PASSWORD = 10000011,
    ERR_IO = 10000020, ERR_EXPIRED = 10000030, ERR_CRYPTO = 10000040, ERR_VERIFY = 10000041,
    ERR_NO_VID = 10000042, ERR_UNSUPPORTED = 10000100, ERR_NO_SERVER = 10000101,
    ERR_CANCELED = 10000102
};

typedef struct {
    char subject[512], issuer[512], serial[128], from[32], to[32], policy[128], revoked[32];
    char path[1400];
    int media;
} cert;

extern char g_files[1024];

int set_err(int code);
/* Java arguments as C strings (kept in a per-thread ring); KDF opens a keypad-encrypted password. */
const char *S(JNIEnv *env, jstring s);
const char *B(JNIEnv *env, jbyteArray a);
const char *KDF(JNIEnv *env, jbyteArray random, jstring encrypted);
jstring J(JNIEnv *env, const char *s);

void media_dir(int media, char *out, size_t n);
int mkdirs(const char *path);
int find_cert(int media, const char *subject, const char *issuer, const char *serial, cert *found);
int save_cert(const cert *c);
/* Deletes the certificate found by subject (and serial when given) with its files: OK or the error code. */
jint delete_cert(int media, const char *subject, const char *serial);
unsigned char *read_file(const char *path, size_t *len);
/* Opens the certificate's private key with the password: OK with *key and *x509 set (the caller frees them),
 * or the error code (set). x509 may be NULL. */
int open_key(int media, const char *subject, const char *issuer, const char *serial, const char *pw,
             EVP_PKEY **key, X509 **x509);
/* Stores the certificate in media with its private key encrypted under pw (encrypted PKCS#8): OK or the error code. */
int store_cert(int media, X509 *x509, EVP_PKEY *key, const char *pw);
/* The certificate's record fields (subject, issuer, serial, validity) as the store writes them. */
void record_of(X509 *x509, cert *c);

#endif
