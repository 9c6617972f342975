/*
 * Stand-in for libXWClientSM_jni, the native side of com.nortevia.xecure.core.CoreWrapper (the
 * vendor's crypto client, not available); only the natives that the app calls are here.
 * Certificates live in one folder per media (<files>/cert/<media>/, media 101 under the SD card
 * path): <serial>.der (the certificate), <serial>.key (its private key, an encrypted PKCS#8 file)
 * and <serial>.cert, a record line read from the certificate:
 *   subjectRDN$issuerRDN$serial$validFrom$validTo$policyOID$revoked
 * (dates "YYYY-MM-DD hh:mm:ss"; "revoked" once the CA revoked it, else empty). A password is checked by opening the key; a new password
 * re-encrypts it. Passwords from the secure keypad arrive encrypted (hex of
 * p[i] ^ random[i % n] ^ (0xA5 + 13 i)). Signatures, envelopes, hashes and the VID go through
 * OpenSSL's libcrypto (CMS); the gateway and the CA are gateway.c's.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <time.h>
#include <unistd.h>
#include <openssl/cms.h>
#include <openssl/pem.h>
#include <openssl/pkcs12.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#include "xw.h"

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
char g_files[1024] = ".";
static char g_sd[1024] = "/sdcard", g_external[1024] = "", g_host[256] = "";
static int g_err = 0, g_log = 0, g_token_locked = 0;
static char g_msg[256] = "SUCCESS";
static char g_vid[64];

#define MAX_ATTR 32
static char g_attr_name[MAX_ATTR][128];
static char *g_attr_value[MAX_ATTR];
static int g_attr_n = 0;

/* The attribute's value, or NULL (under g_lock). */
static const char *attr_of(const char *name) {
    for (int i = 0; i < g_attr_n; i++)
        if (!strcmp(g_attr_name[i], name)) return g_attr_value[i];
    return NULL;
}

int set_err(int code) {
    g_err = code;
    const char *m = code == OK ? "SUCCESS"
        : code == ERR_ARG ? "invalid argument"
        : code == ERR_NO_CERT ? "certificate not found"
        : code == ERR_PASSWORD ? "incorrect password"
        : code == ERR_IO ? "certificate store not writable"
        : code == ERR_EXPIRED ? "certificate expired"
        : code == ERR_CRYPTO ? "the data does not open with this key or password"
        : code == ERR_VERIFY ? "signature does not verify"
        : code == ERR_NO_VID ? "no VID in this certificate and key"
        : code == ERR_UNSUPPORTED ? "not supported by the stand-in core"
        : code == ERR_NO_SERVER ? "no gateway or CA server for the stand-in core"
        : code == ERR_CANCELED ? "cancelled" : NULL;
    if (m) snprintf(g_msg, sizeof g_msg, "%s", m);
    else snprintf(g_msg, sizeof g_msg, "error %d", code);
    return code;
}

/* Copies of Java arguments live in a ring of buffers, freed when the ring comes round. */
static __thread char *g_ring[24];
static __thread int g_ring_i;

static char *keep(char *p) {
    g_ring_i = (g_ring_i + 1) % 24;
    free(g_ring[g_ring_i]);
    g_ring[g_ring_i] = p;
    return p;
}

const char *S(JNIEnv *env, jstring s) {
    if (!s) return "";
    const char *u = (*env)->GetStringUTFChars(env, s, NULL);
    char *c = strdup(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return keep(c);
}

/* A password byte array as a C string (the Java side pads empty ones to a single 0 byte). */
const char *B(JNIEnv *env, jbyteArray a) {
    int len = a ? (*env)->GetArrayLength(env, a) : 0;
    char *c = malloc(len + 1);
    if (len) (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *) c);
    c[len] = 0;
    return keep(c);
}

/* A password that the secure keypad encrypted with random. */
const char *KDF(JNIEnv *env, jbyteArray random, jstring encrypted) {
    int rn = random ? (*env)->GetArrayLength(env, random) : 0;
    unsigned char *r = (unsigned char *) keep(calloc(rn + 1, 1));
    if (rn) (*env)->GetByteArrayRegion(env, random, 0, rn, (jbyte *) r);
    const char *hex = S(env, encrypted);
    size_t n = strlen(hex) / 2;
    char *out = malloc(n + 1);
    for (size_t i = 0; i < n; i++) {
        unsigned v = 0;
        sscanf(hex + 2 * i, "%2x", &v);
        out[i] = (char) (v ^ (rn ? r[i % rn] : 0) ^ ((0xA5 + 13 * i) & 0xff));
    }
    out[n] = 0;
    return keep(out);
}

jstring J(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

/* 0 valid; mode 2 (new rules): 3 length, 4 syntax, 5 invalid; else 1 length, 2 syntax. */
static int check_format(const char *pw, int mode) {
    size_t n = strlen(pw);
    int letter = 0, digit = 0, special = 0;
    for (size_t i = 0; i < n; i++) {
        unsigned char c = pw[i];
        if (mode == 2 && (c == '\'' || c == '"' || c == '\\' || c == '|' || c == ' '
                || (i >= 2 && c == (unsigned char) pw[i - 1] && c == (unsigned char) pw[i - 2]))) return 5;
        letter |= (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        digit |= c >= '0' && c <= '9';
        special |= c > ' ' && c < 0x7f && !((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'));
    }
    if (mode == 2) return n < 10 || n > 56 ? 3 : letter && digit && special ? 0 : 4;
    return n < 8 ? 1 : letter && digit ? 0 : 2;
}

/* ---------------------------------------------------------------- certificate store */

static int parse_cert(const unsigned char *data, size_t len, cert *c);

#define MAX_CERTS 64

void media_dir(int media, char *out, size_t n) {
    snprintf(out, n, "%s/cert/%d", media / 100 == 1 ? g_sd : g_files, media);
}

int mkdirs(const char *path) {
    char tmp[1400];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(tmp, 0700);
            *p = '/';
        }
    }
    return mkdir(tmp, 0700) == 0 || access(tmp, W_OK) == 0 ? 0 : -1;
}

static int by_path(const void *a, const void *b) {
    return strcmp(((const cert *) a)->path, ((const cert *) b)->path);
}

static void field(char *dst, size_t n, char **p) {
    char *s = *p ? strchr(*p, '$') : NULL;
    if (s) *s = 0;
    snprintf(dst, n, "%s", *p ? *p : "");
    *p = s ? s + 1 : NULL;
}

/* The certificates of one media, in file-name order (so that every listing has the same order). */
static int load_certs(int media, cert *out) {
    char dir[1100];
    media_dir(media, dir, sizeof dir);
    DIR *d = opendir(dir);
    if (!d) return 0;
    int n = 0;
    struct dirent *e;
    while ((e = readdir(d)) && n < MAX_CERTS) {
        size_t l = strlen(e->d_name);
        if (l < 6 || strcmp(e->d_name + l - 5, ".cert")) continue;
        cert *c = &out[n];
        memset(c, 0, sizeof *c);
        c->media = media;
        snprintf(c->path, sizeof c->path, "%s/%s", dir, e->d_name);
        FILE *f = fopen(c->path, "r");
        if (!f) continue;
        char line[2048] = "", *p = line;
        if (!fgets(line, sizeof line, f)) line[0] = 0;
        fclose(f);
        line[strcspn(line, "\r\n")] = 0;
        field(c->subject, sizeof c->subject, &p);
        field(c->issuer, sizeof c->issuer, &p);
        field(c->serial, sizeof c->serial, &p);
        field(c->from, sizeof c->from, &p);
        field(c->to, sizeof c->to, &p);
        field(c->policy, sizeof c->policy, &p);
        field(c->revoked, sizeof c->revoked, &p);
        n++;
    }
    closedir(d);
    qsort(out, n, sizeof(cert), by_path);
    return n;
}

int save_cert(const cert *c) {
    FILE *f = fopen(c->path, "w");
    if (!f) return set_err(ERR_IO);
    fprintf(f, "%s$%s$%s$%s$%s$%s$%s\n", c->subject, c->issuer, c->serial, c->from, c->to, c->policy, c->revoked);
    fclose(f);
    return set_err(OK);
}

/* "0" valid, "1" expires within 30 days, "2" expired or revoked. */
static const char *cert_state(const cert *c) {
    char now[32], soon[32];
    struct tm tm;
    time_t t = time(NULL);
    strftime(now, sizeof now, "%Y-%m-%d %H:%M:%S", gmtime_r(&t, &tm));
    t += 30 * 86400;
    strftime(soon, sizeof soon, "%Y-%m-%d %H:%M:%S", gmtime_r(&t, &tm));
    return *c->revoked || strcmp(c->to, now) < 0 ? "2" : strcmp(c->to, soon) < 0 ? "1" : "0";
}

/* The value of the RDN's first "cn=" part. */
static void cn_of(const char *rdn, char *out, size_t n) {
    const char *p = strcasestr(rdn, "cn=");
    snprintf(out, n, "%s", p ? p + 3 : rdn);
    out[strcspn(out, ",")] = 0;
}

/* Finds a certificate by subject (RDN or its CN) and, when given, issuer and serial. */
int find_cert(int media, const char *subject, const char *issuer, const char *serial, cert *found) {
    cert *cs = calloc(MAX_CERTS, sizeof(cert));
    int n = load_certs(media, cs), hit = 0;
    for (int i = 0; i < n && !hit; i++) {
        char cn[512];
        cn_of(cs[i].subject, cn, sizeof cn);
        hit = (!*subject || !strcasecmp(cs[i].subject, subject) || !strcmp(cn, subject))
            && (!*issuer || !strcasecmp(cs[i].issuer, issuer))
            && (!*serial || !strcmp(cs[i].serial, serial));
        if (hit) *found = cs[i];
    }
    free(cs);
    return hit;
}

/* The certificate's files beside its record: ext ".der" (certificate) or ".key" (encrypted PKCS#8 key). */
static void side_path(const cert *c, const char *ext, char *out, size_t n) {
    snprintf(out, n, "%.*s%s", (int) (strlen(c->path) - 5), c->path, ext);
}

static int write_file(const char *path, const unsigned char *data, size_t len) {
    FILE *f = fopen(path, "wb");
    int ok = f && fwrite(data, 1, len, f) == len;
    if (f) fclose(f);
    return ok ? 0 : -1;
}

/* The key as an encrypted PKCS#8 file (PBES2, AES-256-CBC, PBKDF2), written to path. */
static int write_key(const char *path, PKCS8_PRIV_KEY_INFO *p8, const char *pw) {
    X509_SIG *sig = PKCS8_encrypt(-1, EVP_aes_256_cbc(), pw, strlen(pw), NULL, 0, 2048, p8);
    unsigned char *der = NULL;
    int len = sig ? i2d_X509_SIG(sig, &der) : -1;
    int r = len > 0 ? write_file(path, der, len) : -1;
    OPENSSL_free(der);
    X509_SIG_free(sig);
    return r;
}

/* The certificate (its record) and the password that last opened its key in a password check. A call for that
 * certificate that brings no password (null, empty or the single zero byte of the Java side) uses the kept one. */
static char g_checked_path[1400], g_checked_pw[256];

static const char *password_for(const cert *c, const char *pw) {
    return !*pw && *g_checked_path && !strcmp(c->path, g_checked_path) ? g_checked_pw : pw;
}

/* Opens the certificate's key file with the password: OK and *p8 (and *x509 when asked), or the error code. */
static int open_p8(int media, const char *subject, const char *issuer, const char *serial, const char *pw,
                   PKCS8_PRIV_KEY_INFO **p8, X509 **x509, cert *found) {
    cert c;
    char path[1400];
    size_t len = 0;
    if (!find_cert(media, subject, issuer, serial, &c)) return set_err(ERR_NO_CERT);
    if (found) *found = c;
    pw = password_for(&c, pw);
    side_path(&c, ".key", path, sizeof path);
    unsigned char *data = read_file(path, &len);
    const unsigned char *p = data;
    X509_SIG *sig = data ? d2i_X509_SIG(NULL, &p, len) : NULL;
    free(data);
    if (!sig) return set_err(ERR_NO_CERT);
    *p8 = PKCS8_decrypt(sig, pw, strlen(pw));
    X509_SIG_free(sig);
    if (!*p8) return set_err(ERR_PASSWORD);
    if (x509) {
        side_path(&c, ".der", path, sizeof path);
        data = read_file(path, &len);
        p = data;
        *x509 = data ? d2i_X509(NULL, &p, len) : NULL;
        free(data);
        if (!*x509) {
            PKCS8_PRIV_KEY_INFO_free(*p8);
            return set_err(ERR_NO_CERT);
        }
    }
    return set_err(OK);
}

int open_key(int media, const char *subject, const char *issuer, const char *serial, const char *pw,
             EVP_PKEY **key, X509 **x509) {
    PKCS8_PRIV_KEY_INFO *p8;
    int r = open_p8(media, subject, issuer, serial, pw, &p8, x509, NULL);
    if (r) return r;
    *key = EVP_PKCS82PKEY(p8);
    PKCS8_PRIV_KEY_INFO_free(p8);
    return *key ? OK : set_err(ERR_ARG);
}

/* 0 when the password opens the certificate's key (the certificate and password are then kept); the error code
 * otherwise. */
static int check_password(int media, const char *subject, const char *issuer, const char *serial, const char *pw) {
    PKCS8_PRIV_KEY_INFO *p8;
    cert c;
    if (!*pw) return set_err(ERR_PASSWORD);
    int r = open_p8(media, subject, issuer, serial, pw, &p8, NULL, &c);
    if (r) return r;
    PKCS8_PRIV_KEY_INFO_free(p8);
    snprintf(g_checked_pw, sizeof g_checked_pw, "%s", pw);
    snprintf(g_checked_path, sizeof g_checked_path, "%s", c.path);
    return r;
}

/* Re-encrypts the key under the new password. */
static int change_password(int media, const char *subject, const char *issuer, const char *old_pw, const char *new_pw) {
    PKCS8_PRIV_KEY_INFO *p8;
    cert c;
    char path[1400];
    int r = open_p8(media, subject, issuer, "", old_pw, &p8, NULL, &c);
    if (r) return r;
    side_path(&c, ".key", path, sizeof path);
    r = check_format(new_pw, 2) ? ERR_ARG : write_key(path, p8, new_pw) ? ERR_IO : OK;
    PKCS8_PRIV_KEY_INFO_free(p8);
    return set_err(r);
}

static int matches_any(const cert *c, const char *search) {
    char terms[1024];
    snprintf(terms, sizeof terms, "%s", search);
    int any = 0;
    for (char *save = NULL, *t = strtok_r(terms, "|;", &save); t; t = strtok_r(NULL, "|;", &save)) {
        while (*t == ' ') t++;
        if (*t && (strcasestr(c->issuer, t) || strcasestr(c->subject, t))) return 1;
        any |= *t != 0;
    }
    return !any;
}

FN(jstring, getMediaList)(E, jint mask, jint sign_mask, jint km_mask) {
    char out[32] = "";
    if (mask == 1400 || mask == 100) snprintf(out, sizeof out, "%d\t\n", mask + 1);
    set_err(OK);
    return J(env, out);
}

/*
 * Level 5: state$policy$subject$issuer$validTo$issuerRDN$serial; other levels the full record:
 * state$version$serial$signatureAlg$issuerRDN$validFrom$validTo$subjectRDN$keyAlg$publicKey$
 * signature$authorityKeyId$policy. Flag 24 selects by issuer (search) and serial, 14 by subject,
 * 25 leaves out expired ones; else search holds issuer or subject parts separated by '|'.
 */
FN(jstring, getCertTree)(E, jint media, jint category, jint flag, jint level, jstring jsearch, jstring jserial) {
    const char *search = S(env, jsearch), *serial = S(env, jserial);
    cert *cs = calloc(MAX_CERTS, sizeof(cert));
    int n = load_certs(media, cs);
    size_t cap = 256 + (size_t) n * 4096, len = 0;
    char *out = calloc(cap, 1);
    for (int i = 0; i < n; i++) {
        cert *c = &cs[i];
        const char *state = cert_state(c);
        if (flag == 24 ? strcasecmp(c->issuer, search) || strcmp(c->serial, serial)
            : flag == 14 ? strcasecmp(c->subject, search) != 0
            : (flag == 25 && !strcmp(state, "2")) || !matches_any(c, search) || (*serial && strcmp(c->serial, serial))) continue;
        if (level == 5)
            len += snprintf(out + len, cap - len, "%s$%s$%s$%s$%s$%s$%s\t\n", state, c->policy, c->subject,
                            c->issuer, c->to, c->issuer, c->serial);
        else
            len += snprintf(out + len, cap - len, "%s$V3$%s$sha256WithRSAEncryption$%s$%s$%s$%s$RSA$$$$%s\t\n",
                            state, c->serial, c->issuer, c->from, c->to, c->subject, c->policy);
    }
    set_err(OK);
    jstring r = J(env, out);
    free(out);
    free(cs);
    return r;
}

/* Field info of the certificate's full record. */
FN(jstring, getCertInfoEx)(E, jstring subject, jstring cert_data, jint info, jint media, jint base64) {
    cert c;
    if (!find_cert(media, S(env, subject), "", "", &c) && !find_cert(1401, S(env, subject), "", "", &c)) {
        set_err(ERR_NO_CERT);
        return NULL;
    }
    const char *fields[] = {cert_state(&c), "V3", c.serial, "sha256WithRSAEncryption", c.issuer, c.from, c.to,
                            c.subject, "RSA", "", "", "", c.policy};
    if (info < 0 || info >= (int) (sizeof fields / sizeof *fields)) {
        set_err(ERR_ARG);
        return NULL;
    }
    set_err(OK);
    return J(env, fields[info]);
}

jint delete_cert(int media, const char *subject, const char *serial) {
    cert c;
    if (!find_cert(media, subject, "", serial, &c)) return set_err(ERR_NO_CERT);
    char path[1400];
    for (int i = 0; i < 2; i++) {
        snprintf(path, sizeof path, "%.*s%s", (int) (strlen(c.path) - 5), c.path, i ? ".key" : ".der");
        unlink(path);
    }
    return set_err(unlink(c.path) ? ERR_IO : OK);
}

FN(jint, deleteCertificate)(E, jint media, jint category, jstring name, jstring serial) {
    return delete_cert(media, S(env, name), S(env, serial));
}

FN(jint, deleteCertificateWithSubjectDN)(E, jint media, jint category, jstring subject) {
    const char *s = S(env, subject);
    return *s ? delete_cert(media, s, "") : set_err(ERR_ARG);
}

FN(jint, checkValidCertPair)(E, jint media, jstring subject) {
    cert c;
    return set_err(find_cert(media, S(env, subject), "", "", &c) ? OK : ERR_NO_CERT);
}

/* 0 valid, ERR_EXPIRED expired; revocation needs a server the stand-in has not. */
FN(jint, verifyCert)(E, jint media, jint category, jstring subject, jint type) {
    cert c;
    if (!find_cert(media, S(env, subject), "", "", &c)) return set_err(ERR_NO_CERT);
    return set_err(strcmp(cert_state(&c), "2") ? OK : ERR_EXPIRED);
}

FN(jstring, verifyRootCaCert)(E, jint media, jint category, jstring subject) {
    set_err(ERR_UNSUPPORTED);
    return NULL;
}

/* --- passwords */

FN(jint, verifyPassword)(E, jint media, jint category, jstring subject, jbyteArray pw) {
    return check_password(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, verifyPasswordOrigin)(E, jint media, jint category, jstring subject, jbyteArray pw) {
    return check_password(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, verifyPasswordWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc) {
    return check_password(media, S(env, subject), "", "", KDF(env, random, enc));
}

FN(jint, verifyPasswordOriginWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc) {
    return check_password(media, S(env, subject), "", "", KDF(env, random, enc));
}

FN(jint, verifyPasswordWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc) {
    return check_password(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc));
}

FN(jint, verifyPasswordOriginWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc) {
    return check_password(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc));
}

static void keep_vid_random(PKCS8_PRIV_KEY_INFO *p8);
static char g_vid_random[520];

/* The owner check: the certificate carries the VID hash(hash(VID number, R)) (SHA-256) that the VID number and
 * the key's random value R make. */
static jint verify_owner(int media, const char *subject, const char *issuer, const char *pw, const char *vid) {
    PKCS8_PRIV_KEY_INFO *p8;
    X509 *x509;
    int r = open_p8(media, subject, issuer, "", pw, &p8, &x509, NULL);
    if (r) return r;
    keep_vid_random(p8);
    PKCS8_PRIV_KEY_INFO_free(p8);
    size_t n = strlen(g_vid_random) / 2, vid_len = strlen(vid);
    unsigned char *in = malloc(vid_len + n + 1), sum[32], *der = NULL;
    memcpy(in, vid, vid_len);
    for (size_t i = 0; i < n; i++) {
        unsigned v;
        sscanf(g_vid_random + 2 * i, "%2x", &v);
        in[vid_len + i] = (unsigned char) v;
    }
    SHA256(in, vid_len + n, sum);
    SHA256(sum, 32, sum + 0);
    unsigned char octets[34] = {0x04, 0x20};
    memcpy(octets + 2, sum, 32);
    int len = i2d_X509(x509, &der);
    r = n && len > 0 && memmem(der, len, octets, sizeof octets) ? OK : ERR_NO_VID;
    OPENSSL_free(der);
    X509_free(x509);
    free(in);
    return set_err(r);
}

FN(jint, verifyCertOwner)(E, jint media, jint category, jstring subject, jbyteArray vid, jbyteArray pw) {
    return verify_owner(media, S(env, subject), "", B(env, pw), B(env, vid));
}

FN(jint, verifyCertOwnerOrigin)(E, jint media, jint category, jstring subject, jbyteArray vid, jbyteArray pw) {
    return verify_owner(media, S(env, subject), "", B(env, pw), B(env, vid));
}

FN(jint, verifyCertOwnerWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), "", KDF(env, random, enc), S(env, vid));
}

FN(jint, verifyCertOwnerOriginWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), "", KDF(env, random, enc), S(env, vid));
}

FN(jint, verifyCertOwnerWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), S(env, issuer), KDF(env, random, enc), S(env, vid));
}

FN(jint, verifyCertOwnerOriginWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), S(env, issuer), KDF(env, random, enc), S(env, vid));
}

FN(jint, changeCertPassword)(E, jint media, jstring subject, jbyteArray old_pw, jbyteArray new_pw) {
    return change_password(media, S(env, subject), "", B(env, old_pw), B(env, new_pw));
}

FN(jint, changeCertPasswordWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring old_enc, jstring new_enc) {
    return change_password(media, S(env, subject), "", KDF(env, random, old_enc), KDF(env, random, new_enc));
}

FN(jint, changeCertPasswordWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring old_enc, jstring new_enc) {
    return change_password(media, S(env, subject), S(env, issuer), KDF(env, random, old_enc), KDF(env, random, new_enc));
}

FN(jint, checkPasswordWithKDF)(E, jstring enc, jbyteArray random, jint mode) {
    return check_format(KDF(env, random, enc), mode);
}

/* --- import: the record is read from the DER certificate; its key stays beside it */

typedef struct { const unsigned char *p, *end; } der;

/* Reads one TLV; returns its tag and sets *body to its contents, or -1 at the end. */
static int der_next(der *d, der *body) {
    if (d->end - d->p < 2) return -1;
    int tag = *d->p++;
    size_t len = *d->p++;
    if (len & 0x80) {
        int k = len & 0x7f;
        len = 0;
        while (k-- > 0 && d->p < d->end) len = (len << 8) | *d->p++;
    }
    if ((size_t) (d->end - d->p) < len) return -1;
    body->p = d->p;
    body->end = d->p + len;
    d->p += len;
    return tag;
}

/* A Name as "cn=...,ou=...,o=...,c=..." (last RDN first). */
static void der_name(der name, char *out, size_t n) {
    const char *keys[] = {"cn", "", "", "c", "l", "st", "", "o", "ou"};
    char parts[16][256];
    int count = 0;
    der set, seq, oid, value;
    while (count < 16 && der_next(&name, &set) == 0x31) {
        if (der_next(&set, &seq) != 0x30 || der_next(&seq, &oid) != 0x06) continue;
        der_next(&seq, &value);
        int attr = oid.end - oid.p == 3 && oid.p[0] == 0x55 && oid.p[1] == 0x04 ? oid.p[2] - 3 : -1;
        const char *key = attr >= 0 && attr < 9 && *keys[attr] ? keys[attr] : "oid";
        snprintf(parts[count++], 256, "%s=%.*s", key, (int) (value.end - value.p), value.p);
    }
    size_t len = 0;
    out[0] = 0;
    for (int i = count - 1; i >= 0 && len < n; i--)
        len += snprintf(out + len, n - len, "%s%s", i == count - 1 ? "" : ",", parts[i]);
}

static void der_time(int tag, der t, char *out, size_t n) {
    const unsigned char *p = t.p;
    int century = tag == 0x17 ? (p[0] < '5' ? 20 : 19) : -1;
    if (century < 0) {
        snprintf(out, n, "%.4s-%.2s-%.2s %.2s:%.2s:%.2s", p, p + 4, p + 6, p + 8, p + 10, p + 12);
    } else {
        snprintf(out, n, "%d%.2s-%.2s-%.2s %.2s:%.2s:%.2s", century, p, p + 2, p + 4, p + 6, p + 8, p + 10);
    }
}

static int parse_cert(const unsigned char *data, size_t len, cert *c) {
    der all = {data, data + len}, certificate, tbs, item, validity, t;
    if (der_next(&all, &certificate) != 0x30 || der_next(&certificate, &tbs) != 0x30) return -1;
    int tag = der_next(&tbs, &item);
    if (tag == 0xa0) tag = der_next(&tbs, &item);
    if (tag != 0x02) return -1;
    size_t sl = 0;
    for (const unsigned char *p = item.p; p < item.end && sl + 3 < sizeof c->serial; p++)
        sl += snprintf(c->serial + sl, sizeof c->serial - sl, "%02x", *p);
    der_next(&tbs, &item);
    if (der_next(&tbs, &item) != 0x30) return -1;
    der_name(item, c->issuer, sizeof c->issuer);
    if (der_next(&tbs, &validity) != 0x30) return -1;
    der_time(der_next(&validity, &t), t, c->from, sizeof c->from);
    der_time(der_next(&validity, &t), t, c->to, sizeof c->to);
    if (der_next(&tbs, &item) != 0x30) return -1;
    der_name(item, c->subject, sizeof c->subject);
    return 0;
}

unsigned char *read_file(const char *path, size_t *len) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = n > 0 ? malloc(n) : NULL;
    *len = data ? fread(data, 1, n, f) : 0;
    fclose(f);
    return data;
}

/* Writes the certificate's record, DER file and key (encrypted under pw unless sig, the key file as it came). */
static int store(int media, const unsigned char *der, size_t len, PKCS8_PRIV_KEY_INFO *p8, const char *pw,
                 const unsigned char *sig, size_t sig_len) {
    cert c;
    char dir[1100], path[1400];
    memset(&c, 0, sizeof c);
    if (parse_cert(der, len, &c)) return set_err(ERR_ARG);
    media_dir(media, dir, sizeof dir);
    if (mkdirs(dir)) return set_err(ERR_IO);
    snprintf(c.path, sizeof c.path, "%s/%s.cert", dir, c.serial);
    side_path(&c, ".der", path, sizeof path);
    if (write_file(path, der, len)) return set_err(ERR_IO);
    side_path(&c, ".key", path, sizeof path);
    if (sig ? write_file(path, sig, sig_len) : p8 ? write_key(path, p8, pw) : 0) return set_err(ERR_IO);
    return save_cert(&c);
}

int store_cert(int media, X509 *x509, EVP_PKEY *key, const char *pw) {
    unsigned char *der = NULL;
    int len = i2d_X509(x509, &der);
    PKCS8_PRIV_KEY_INFO *p8 = EVP_PKEY2PKCS8(key);
    int r = len > 0 && p8 ? store(media, der, len, p8, pw, NULL, 0) : set_err(ERR_ARG);
    PKCS8_PRIV_KEY_INFO_free(p8);
    OPENSSL_free(der);
    return r;
}

/* Stores the certificate at cert_path with its key file: an encrypted PKCS#8 key is kept as it came, once the
 * password (when one is given) opens it; a plain PKCS#8 key is encrypted under the password. */
static jint import_cert(int media, const char *cert_path, const char *key_path, const char *password) {
    size_t len = 0, key_len = 0;
    unsigned char *data = read_file(cert_path, &len), *key = *key_path ? read_file(key_path, &key_len) : NULL;
    const unsigned char *p = key;
    X509_SIG *sig = key ? d2i_X509_SIG(NULL, &p, key_len) : NULL;
    PKCS8_PRIV_KEY_INFO *p8 = NULL;
    int r = data ? OK : ERR_ARG;
    if (!r && sig && *password) {
        p8 = PKCS8_decrypt(sig, password, strlen(password));
        r = p8 ? OK : ERR_PASSWORD;
    } else if (!r && key && !sig) {
        p = key;
        p8 = d2i_PKCS8_PRIV_KEY_INFO(NULL, &p, key_len);
        r = p8 && *password ? OK : ERR_ARG;
    }
    r = r ? set_err(r) : store(media, data, len, p8, password, sig ? key : NULL, key_len);
    PKCS8_PRIV_KEY_INFO_free(p8);
    X509_SIG_free(sig);
    free(data);
    free(key);
    return r;
}

/* importCert(media, email, -, -, signCert, signKey, kmCert, kmKey): the paths as the app passes them. */
FN(jint, importCert)(E, jint media, jstring p2, jstring p3, jstring p4, jstring sign_cert, jstring sign_key, jstring km_cert, jstring km_key) {
    return import_cert(media, S(env, sign_cert), S(env, sign_key), "");
}

FN(jint, importCertWithKDF)(E, jint media, jbyteArray random, jstring email, jstring sign_cert, jstring sign_key, jstring enc, jstring km_cert, jstring km_key, jstring ca) {
    return import_cert(media, S(env, sign_cert), S(env, sign_key), KDF(env, random, enc));
}

FN(jint, importCertificateWithDer)(E, jint media, jstring email, jstring sign_cert, jstring sign_key, jstring pw, jstring km_key, jint min) {
    return import_cert(media, S(env, sign_cert), S(env, sign_key), S(env, pw));
}

FN(jint, importCertificateWithDerWithKDF)(E, jint media, jbyteArray random, jstring sign_cert, jstring sign_key, jstring enc, jstring p6, jstring km_key, jint min) {
    return import_cert(media, S(env, sign_cert), S(env, sign_key), KDF(env, random, enc));
}

FN(jstring, importCertSubjectDN)(E, jint media, jstring cert_path, jstring key_path, jstring pw, jstring ca) {
    if (import_cert(media, S(env, cert_path), S(env, key_path), S(env, pw))) return NULL;
    size_t len;
    cert c;
    unsigned char *data = read_file(S(env, cert_path), &len);
    parse_cert(data, len, &c);
    free(data);
    return J(env, c.subject);
}

static jbyteArray export_raw(JNIEnv *env, int media, const char *subject, const char *ext) {
    cert c;
    if (!find_cert(media, subject, "", "", &c)) {
        set_err(ERR_NO_CERT);
        return NULL;
    }
    char path[1400];
    snprintf(path, sizeof path, "%.*s%s", (int) (strlen(c.path) - 5), c.path, ext);
    size_t len;
    unsigned char *data = read_file(path, &len);
    if (!data) {
        set_err(ERR_NO_CERT);
        return NULL;
    }
    jbyteArray r = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, r, 0, len, (jbyte *) data);
    free(data);
    set_err(OK);
    return r;
}

FN(jbyteArray, getExportRawSignKey)(E, jint media, jstring subject) { return export_raw(env, media, S(env, subject), ".key"); }
FN(jbyteArray, getExportRawSignCert)(E, jint media, jstring subject) { return export_raw(env, media, S(env, subject), ".der"); }
FN(jbyteArray, getExportRawKmKey)(E, jint media, jstring subject) { set_err(ERR_UNSUPPORTED); return NULL; }
FN(jbyteArray, getExportRawKmCert)(E, jint media, jstring subject) { set_err(ERR_UNSUPPORTED); return NULL; }
FN(jint, exportCert)(E, jint media, jstring subject, jbyteArray pw, jbyteArray export_pw, jstring path) { return set_err(ERR_UNSUPPORTED); }
FN(jint, exportCertWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc, jstring p5, jstring path) { return set_err(ERR_UNSUPPORTED); }
/* saveCert(subject, password, from media, -, -, to media): a copy of the certificate and its key file, once the
 * password opens the key. */
FN(jint, saveCert)(E, jstring subject, jbyteArray pw, jint from, jint p4, jint p5, jint to) {
    PKCS8_PRIV_KEY_INFO *p8;
    cert c;
    char path[1400];
    size_t len = 0, key_len = 0;
    int r = open_p8(from, S(env, subject), "", "", B(env, pw), &p8, NULL, &c);
    if (r) return r;
    PKCS8_PRIV_KEY_INFO_free(p8);
    side_path(&c, ".der", path, sizeof path);
    unsigned char *der = read_file(path, &len);
    side_path(&c, ".key", path, sizeof path);
    unsigned char *key = read_file(path, &key_len);
    r = der && key ? store(to, der, len, NULL, "", key, key_len) : set_err(ERR_NO_CERT);
    free(der);
    free(key);
    return r;
}

FN(jint, putCACert)(E, jint option, jstring name, jstring pem) {
    char dir[1100], path[1400];
    snprintf(dir, sizeof dir, "%s/cert/ca", g_files);
    if (mkdirs(dir)) return set_err(ERR_IO);
    snprintf(path, sizeof path, "%s/%s.pem", dir, S(env, name));
    FILE *f = fopen(path, "w");
    if (!f) return set_err(ERR_IO);
    fputs(S(env, pem), f);
    fclose(f);
    return set_err(OK);
}

/* ---------------------------------------------------------------- signing and envelopes */
/* Signed and enveloped data travel as the hex of their CMS ContentInfo (DER); texts are signed and enveloped as
 * their bytes in the given charset (UTF-8 when none). */

/* The string's bytes in charset (Java's String.getBytes), kept in the ring. */
static const unsigned char *U(JNIEnv *env, jstring s, const char *charset, size_t *len) {
    jbyteArray a = NULL;
    if (s) {
        jclass string = (*env)->FindClass(env, "java/lang/String");
        jmethodID get = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
        a = (*env)->CallObjectMethod(env, s, get, J(env, *charset ? charset : "UTF-8"));
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            a = NULL;
        }
    }
    *len = a ? (*env)->GetArrayLength(env, a) : 0;
    char *c = malloc(*len + 1);
    if (*len) (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) c);
    c[*len] = 0;
    return (const unsigned char *) keep(c);
}

/* A Java string from UTF-8 bytes. */
static jstring JU(JNIEnv *env, const unsigned char *data, size_t len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (*env)->NewObject(env, string, ctor, a, J(env, "UTF-8"));
}

static void hex_of(const unsigned char *data, size_t len, char *out) {
    for (size_t i = 0; i < len; i++) sprintf(out + 2 * i, "%02x", data[i]);
    out[2 * len] = 0;
}

/* The CMS as hex (NULL and the error set when there is none); frees it. */
static jstring cms_out(JNIEnv *env, CMS_ContentInfo *cms) {
    unsigned char *der = NULL;
    int len = cms ? i2d_CMS_ContentInfo(cms, &der) : -1;
    char *hex = len > 0 ? malloc(2 * (size_t) len + 1) : NULL;
    if (hex) hex_of(der, len, hex);
    jstring r = J(env, hex);
    set_err(hex ? OK : ERR_CRYPTO);
    free(hex);
    OPENSSL_free(der);
    CMS_ContentInfo_free(cms);
    return r;
}

static CMS_ContentInfo *cms_in(const char *hex) {
    size_t n = strlen(hex) / 2;
    unsigned char *der = malloc(n + 1);
    for (size_t i = 0; i < n; i++) {
        unsigned v = 0;
        if (sscanf(hex + 2 * i, "%2x", &v) != 1) n = 0;
        der[i] = (unsigned char) v;
    }
    const unsigned char *p = der;
    CMS_ContentInfo *cms = n ? d2i_CMS_ContentInfo(NULL, &p, n) : NULL;
    free(der);
    if (!cms) set_err(ERR_ARG);
    return cms;
}

/* A serial number as the store writes it (hex of the INTEGER's DER contents). */
static void serial_of(const ASN1_INTEGER *sno, char *out, size_t n) {
    unsigned char *der = NULL;
    int len = sno ? i2d_ASN1_INTEGER(sno, &der) : 0;
    out[0] = 0;
    if (len > 2 && (size_t) (len - 2) * 2 < n) hex_of(der + 2, len - 2, out);
    OPENSSL_free(der);
}

static X509 *load_x509(const cert *c) {
    char path[1400];
    size_t len = 0;
    side_path(c, ".der", path, sizeof path);
    unsigned char *data = read_file(path, &len);
    const unsigned char *p = data;
    X509 *x509 = data ? d2i_X509(NULL, &p, len) : NULL;
    free(data);
    return x509;
}

/* The store's record of a certificate (subject and issuer as the store writes them). */
void record_of(X509 *x509, cert *c) {
    unsigned char *der = NULL;
    int len = i2d_X509(x509, &der);
    memset(c, 0, sizeof *c);
    if (len > 0) parse_cert(der, len, c);
    OPENSSL_free(der);
}

/* The resident number (VID) given for the next signature, and the random value R of the key that made the last
 * VID signature (the key's randomNum attribute, 1.2.410.200004.10.1.1.3): the VID is hash(hash(VID number, R)). */
static void keep_vid_random(PKCS8_PRIV_KEY_INFO *p8) {
    ASN1_OBJECT *oid = OBJ_txt2obj("1.2.410.200004.10.1.1.3", 1);
    const STACK_OF(X509_ATTRIBUTE) *attrs = PKCS8_pkey_get0_attrs(p8);
    int i = X509at_get_attr_by_OBJ(attrs, oid, -1);
    ASN1_TYPE *r = i >= 0 ? X509_ATTRIBUTE_get0_type(X509at_get_attr(attrs, i), 0) : NULL;
    ASN1_STRING *s = r && (r->type == V_ASN1_BIT_STRING || r->type == V_ASN1_OCTET_STRING) ? r->value.asn1_string : NULL;
    g_vid_random[0] = 0;
    if (s && ASN1_STRING_length(s) * 2 < (int) sizeof g_vid_random)
        hex_of(ASN1_STRING_get0_data(s), ASN1_STRING_length(s), g_vid_random);
    ASN1_OBJECT_free(oid);
}

/* While sec_option carries 0x200 (XW_FVIEW_INCLUDE_SIGNATT: one selection signs a batch), a signature for a
 * gateway address keeps its certificate and password for the address; a signature for it that names no
 * certificate and brings no password uses them until clearCachedData forgets them. */
#define MAX_CACHED 8
typedef struct { char xaddr[512], pw[256]; cert c; } cached;
static cached g_cached[MAX_CACHED];

/* Under g_lock. */
static cached *cached_at(const char *xaddr) {
    for (int i = 0; i < MAX_CACHED; i++)
        if (*g_cached[i].xaddr && !strcmp(g_cached[i].xaddr, xaddr)) return &g_cached[i];
    return NULL;
}

static int batch_signing(void) {
    pthread_mutex_lock(&g_lock);
    const char *option = attr_of("sec_option");
    int on = option && (atoi(option) & 0x200);
    pthread_mutex_unlock(&g_lock);
    return on;
}

/* Opens the signing key for a signature for xaddr, with the address's cached certificate and password when the
 * call names no certificate and brings no password; while batch signing, the one that opens is cached. */
static int open_signer(const char *xaddr, int media, const char *subject, const char *issuer, const char *serial,
                       const char *pw, PKCS8_PRIV_KEY_INFO **p8, X509 **x509) {
    cached k = {0};
    cert c;
    pthread_mutex_lock(&g_lock);
    cached *hit = !*subject && !*serial && !*pw ? cached_at(xaddr) : NULL;
    if (hit) k = *hit;
    pthread_mutex_unlock(&g_lock);
    if (hit) {
        media = k.c.media;
        subject = k.c.subject;
        issuer = k.c.issuer;
        serial = k.c.serial;
        pw = k.pw;
    }
    int r = open_p8(media, subject, issuer, serial, pw, p8, x509, &c);
    if (!r && batch_signing()) {
        pthread_mutex_lock(&g_lock);
        cached *slot = cached_at(xaddr);
        for (int i = 0; i < MAX_CACHED && !slot; i++)
            if (!*g_cached[i].xaddr) slot = &g_cached[i];
        if (slot) {
            snprintf(slot->pw, sizeof slot->pw, "%s", password_for(&c, pw));
            slot->c = c;
            snprintf(slot->xaddr, sizeof slot->xaddr, "%s", xaddr);
        }
        pthread_mutex_unlock(&g_lock);
    }
    OPENSSL_cleanse(k.pw, sizeof k.pw);
    return r;
}

FN(jint, hasCachedData)(E, jstring xaddr, jlong session) {
    const char *a = S(env, xaddr);
    pthread_mutex_lock(&g_lock);
    int has = cached_at(a) != NULL;
    pthread_mutex_unlock(&g_lock);
    return has;
}

FN(jint, clearCachedData)(E, jstring xaddr, jint flags) {
    const char *a = S(env, xaddr);
    pthread_mutex_lock(&g_lock);
    cached *k = cached_at(a);
    if (k) OPENSSL_cleanse(k, sizeof *k);
    pthread_mutex_unlock(&g_lock);
    return set_err(OK);
}

/* Signs the text (or adds a signer to the signed data given as text) with the certificate's key; the result in out[0]. */
static jint sign_with(JNIEnv *env, const char *xaddr, int media, const char *subject, const char *issuer, const char *serial,
                      const char *pw, jstring plain, const char *charset, jobjectArray out, int add) {
    PKCS8_PRIV_KEY_INFO *p8;
    X509 *x509;
    int r = open_signer(xaddr, media, subject, issuer, serial, pw, &p8, &x509);
    if (r) return r;
    EVP_PKEY *key = EVP_PKCS82PKEY(p8);
    if (*g_vid) keep_vid_random(p8);
    size_t len;
    const unsigned char *data = U(env, plain, charset, &len);
    CMS_ContentInfo *cms = NULL;
    if (add) {
        cms = cms_in((const char *) data);
        if (cms && !CMS_add1_signer(cms, x509, key, NULL, CMS_REUSE_DIGEST)) {
            CMS_ContentInfo_free(cms);
            cms = NULL;
        }
    } else {
        BIO *in = BIO_new_mem_buf(data, len);
        cms = key ? CMS_sign(x509, key, NULL, in, CMS_BINARY) : NULL;
        BIO_free(in);
    }
    EVP_PKEY_free(key);
    X509_free(x509);
    PKCS8_PRIV_KEY_INFO_free(p8);
    jstring s = cms_out(env, cms);
    if (s) (*env)->SetObjectArrayElement(env, out, 0, s);
    return g_err;
}

#define SIGN(media, subject, issuer, serial, pw, charset) \
    sign_with(env, S(env, xaddr), media, subject, issuer, serial, pw, plain, charset, out, 0)

FN(jint, signDataCMS)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint p8, jint p9) {
    return SIGN(media, S(env, subject), "", "", B(env, pw), "");
}

FN(jint, signDataCMSWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint p8, jint p9, jstring cs) {
    return SIGN(media, S(env, subject), "", "", B(env, pw), S(env, cs));
}

FN(jint, signDataCMSWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p8) {
    return SIGN(media, S(env, subject), "", "", KDF(env, random, enc), "");
}

FN(jint, signDataCMSWithKDFWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9, jstring cs) {
    return SIGN(media, S(env, subject), "", "", KDF(env, random, enc), S(env, cs));
}

FN(jint, signDataCMSWithIssuerRDNWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9) {
    return SIGN(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc), "");
}

FN(jint, signDataCMSWithIssuerRDNWithKDFWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9, jstring cs) {
    return SIGN(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc), S(env, cs));
}

/* plain is signed data (hex), to which the certificate's signature is added. */
FN(jint, signDataAdd)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint envelop, jint idnum) {
    return sign_with(env, S(env, xaddr), media, S(env, subject), "", "", B(env, pw), plain, "", out, 1);
}

FN(jint, signFileInfo)(E, jlong h, jstring xaddr, jint media, jstring issuer, jstring serial, jbyteArray pw, jstring plain, jobjectArray out, jint p8) {
    return SIGN(media, "", S(env, issuer), S(env, serial), B(env, pw), "");
}

FN(jint, signFileInfoWithKDF)(E, jlong h, jstring xaddr, jint media, jstring issuer, jstring serial, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9) {
    return SIGN(media, "", S(env, issuer), S(env, serial), KDF(env, random, enc), "");
}

/* The VID data goes with the key's random value, which getVidInfo gives after the key opens. */
static jint envelop_id(int media, const char *subject, const char *issuer, const char *pw) {
    PKCS8_PRIV_KEY_INFO *p8;
    int r = open_p8(media, subject, issuer, "", pw, &p8, NULL, NULL);
    if (r) return r;
    keep_vid_random(p8);
    PKCS8_PRIV_KEY_INFO_free(p8);
    return set_err(*g_vid_random ? OK : ERR_NO_VID);
}

FN(jint, envelopIdNum)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jint p6, jstring targets) {
    return envelop_id(media, S(env, subject), "", B(env, pw));
}

FN(jint, envelopIdNumWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring targets) {
    return envelop_id(media, S(env, subject), "", KDF(env, random, enc));
}

FN(jint, envelopIdNumWithIssuerRDNWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring targets) {
    return envelop_id(media, S(env, subject), S(env, issuer), KDF(env, random, enc));
}

/* The resident number (VID) kept for the next signature. */
FN(jint, setIdNum)(E, jbyteArray vid) {
    snprintf(g_vid, sizeof g_vid, "%s", B(env, vid));
    return set_err(OK);
}

FN(jint, setIdNumWithKDF)(E, jbyteArray random, jstring enc) {
    snprintf(g_vid, sizeof g_vid, "%s", KDF(env, random, enc));
    return set_err(OK);
}

FN(jint, setEnvelopIdNum)(E, jstring p1, jbyteArray p2) { return set_err(ERR_UNSUPPORTED); }

/* After a VID signature: the key's random value R in hex, with which the VID number proves the VID. */
FN(jstring, getVidInfo)(E) {
    if (!*g_vid || !*g_vid_random) {
        set_err(ERR_NO_VID);
        return NULL;
    }
    set_err(OK);
    return J(env, g_vid_random);
}

/* "signerSubjectRDN$content" when a signature of the signed data (hex) verifies; data is the content of a
 * detached signature. The signer's certificate travels in the signed data; its chain is not checked here. */
FN(jstring, verifySignedData)(E, jstring signed_data, jint option, jstring data) {
    CMS_ContentInfo *cms = cms_in(S(env, signed_data));
    if (!cms) return NULL;
    size_t len;
    const unsigned char *detached = U(env, data, "", &len);
    BIO *dcont = len && CMS_is_detached(cms) ? BIO_new_mem_buf(detached, len) : NULL, *out = BIO_new(BIO_s_mem());
    jstring r = NULL;
    if (CMS_verify(cms, NULL, NULL, dcont, out, CMS_NO_SIGNER_CERT_VERIFY | CMS_BINARY)) {
        STACK_OF(X509) *signers = CMS_get0_signers(cms);
        cert c;
        record_of(sk_X509_value(signers, 0), &c);
        sk_X509_free(signers);
        char *content;
        long n = BIO_get_mem_data(out, &content);
        size_t head = strlen(c.subject);
        unsigned char *joined = malloc(head + 1 + n);
        memcpy(joined, c.subject, head);
        joined[head] = '$';
        memcpy(joined + head + 1, content, n);
        r = JU(env, joined, head + 1 + n);
        free(joined);
        set_err(OK);
    } else {
        set_err(ERR_VERIFY);
    }
    BIO_free(dcont);
    BIO_free(out);
    CMS_ContentInfo_free(cms);
    return r;
}

/* The signed data's content and its first signer's serial number. */
FN(jint, getPlainData)(E, jstring signed_data, jobjectArray plain, jobjectArray serial) {
    CMS_ContentInfo *cms = cms_in(S(env, signed_data));
    ASN1_OCTET_STRING **content = cms ? CMS_get0_content(cms) : NULL;
    STACK_OF(CMS_SignerInfo) *infos = cms ? CMS_get0_SignerInfos(cms) : NULL;
    ASN1_INTEGER *sno = NULL;
    if (!content || !*content || sk_CMS_SignerInfo_num(infos) < 1
            || !CMS_SignerInfo_get0_signer_id(sk_CMS_SignerInfo_value(infos, 0), NULL, NULL, &sno)) {
        CMS_ContentInfo_free(cms);
        return set_err(ERR_ARG);
    }
    char hex[128];
    serial_of(sno, hex, sizeof hex);
    (*env)->SetObjectArrayElement(env, plain, 0, JU(env, ASN1_STRING_get0_data(*content), ASN1_STRING_length(*content)));
    (*env)->SetObjectArrayElement(env, serial, 0, J(env, hex));
    CMS_ContentInfo_free(cms);
    return set_err(OK);
}

/* Envelopes the data to the certificate or with the password (AES-256-CBC content key). */
static CMS_ContentInfo *envelop(const unsigned char *data, size_t len, X509 *to, const char *pw) {
    STACK_OF(X509) *certs = sk_X509_new_null();
    if (to) sk_X509_push(certs, to);
    BIO *in = BIO_new_mem_buf(data, len);
    CMS_ContentInfo *cms = CMS_encrypt(certs, in, EVP_aes_256_cbc(), CMS_BINARY | CMS_PARTIAL);
    if (cms && pw && !CMS_add0_recipient_password(cms, -1, NID_undef, NID_undef, (unsigned char *) OPENSSL_strdup(pw),
                                                  strlen(pw), NULL)) {
        CMS_ContentInfo_free(cms);
        cms = NULL;
    }
    if (cms && !CMS_final(cms, in, NULL, CMS_BINARY)) {
        CMS_ContentInfo_free(cms);
        cms = NULL;
    }
    BIO_free(in);
    sk_X509_free(certs);
    return cms;
}

/* The enveloped data's content, opened with the key (and its certificate) or the password; NULL when it won't open. */
static BIO *open_envelope(CMS_ContentInfo *cms, EVP_PKEY *key, X509 *x509, const char *pw) {
    BIO *out = BIO_new(BIO_s_mem());
    if ((pw && !CMS_decrypt_set1_password(cms, (unsigned char *) pw, strlen(pw)))
            || !CMS_decrypt(cms, key, x509, NULL, out, CMS_BINARY)) {
        BIO_free(out);
        set_err(ERR_CRYPTO);
        return NULL;
    }
    set_err(OK);
    return out;
}

static jstring envelop_text(JNIEnv *env, jstring plain, X509 *to, const char *pw) {
    size_t len;
    const unsigned char *data = U(env, plain, "", &len);
    jstring r = cms_out(env, envelop(data, len, to, pw));
    X509_free(to);
    return r;
}

static jstring open_text(JNIEnv *env, jstring enveloped, int media, const char *subject, const char *issuer, const char *pw) {
    CMS_ContentInfo *cms = cms_in(S(env, enveloped));
    EVP_PKEY *key = NULL;
    X509 *x509 = NULL;
    if (!cms || (subject && open_key(media, subject, issuer, "", pw, &key, &x509))) {
        CMS_ContentInfo_free(cms);
        return NULL;
    }
    BIO *out = open_envelope(cms, key, x509, subject ? NULL : pw);
    jstring r = NULL;
    if (out) {
        char *data;
        long n = BIO_get_mem_data(out, &data);
        r = JU(env, (unsigned char *) data, n);
    }
    BIO_free(out);
    EVP_PKEY_free(key);
    X509_free(x509);
    CMS_ContentInfo_free(cms);
    return r;
}

/* The certificate of the store (media, subject) or, failing that, in PEM. */
static X509 *recipient(int media, const char *subject, const char *pem) {
    cert c;
    X509 *x509 = NULL;
    if (pem) {
        BIO *in = BIO_new_mem_buf(pem, -1);
        x509 = PEM_read_bio_X509(in, NULL, NULL, NULL);
        BIO_free(in);
    } else if (find_cert(media, subject, "", "", &c)) {
        x509 = load_x509(&c);
    }
    if (!x509) set_err(pem ? ERR_ARG : ERR_NO_CERT);
    return x509;
}

/* envelopeDataWithCert(text, option, media, subject): to the certificate selected in the store. */
FN(jstring, envelopeDataWithCert)(E, jstring plain, jint option, jstring media, jstring subject) {
    X509 *to = recipient(atoi(S(env, media)), S(env, subject), NULL);
    return to ? envelop_text(env, plain, to, NULL) : NULL;
}

FN(jstring, envelopeDataWithPEM)(E, jstring plain, jint option, jstring pem) {
    X509 *to = recipient(0, "", S(env, pem));
    return to ? envelop_text(env, plain, to, NULL) : NULL;
}

FN(jstring, envelopeDataWithPasswd)(E, jstring plain, jint option, jbyteArray pw) {
    return envelop_text(env, plain, NULL, B(env, pw));
}

FN(jstring, envelopeDataWithPasswdWithKDF)(E, jstring plain, jint option, jbyteArray random, jstring enc) {
    return envelop_text(env, plain, NULL, KDF(env, random, enc));
}

FN(jstring, deEnvelopeDataWithCert)(E, jstring enveloped, jint media, jstring subject, jbyteArray pw) {
    return open_text(env, enveloped, media, S(env, subject), "", B(env, pw));
}

FN(jstring, deEnvelopeDataWithCertWithKDF)(E, jstring enveloped, jint media, jstring subject, jbyteArray random, jstring enc) {
    return open_text(env, enveloped, media, S(env, subject), "", KDF(env, random, enc));
}

FN(jstring, deEnvelopeDataWithCertWithIssuerRDNWithKDF)(E, jstring enveloped, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc) {
    return open_text(env, enveloped, media, S(env, subject), S(env, issuer), KDF(env, random, enc));
}

FN(jstring, deEnvelopeDataWithPasswd)(E, jstring enveloped, jbyteArray pw) {
    return open_text(env, enveloped, 0, NULL, "", B(env, pw));
}

FN(jstring, deEnvelopeDataWithPasswdWithKDF)(E, jstring enveloped, jbyteArray random, jstring enc) {
    return open_text(env, enveloped, 0, NULL, "", KDF(env, random, enc));
}

/* Type 1 and the certificate's serial number for an envelope to a certificate, type 2 for one with a password. */
static int envelope_type(CMS_ContentInfo *cms, JNIEnv *env, jintArray type, jobjectArray serial) {
    STACK_OF(CMS_RecipientInfo) *infos = cms ? CMS_get0_RecipientInfos(cms) : NULL;
    CMS_RecipientInfo *ri = sk_CMS_RecipientInfo_num(infos) > 0 ? sk_CMS_RecipientInfo_value(infos, 0) : NULL;
    ASN1_INTEGER *sno = NULL;
    char hex[128] = "";
    jint t = !ri ? 0 : CMS_RecipientInfo_type(ri) == CMS_RECIPINFO_TRANS ? 1 : 2;
    if (t == 1 && CMS_RecipientInfo_ktri_get0_signer_id(ri, NULL, NULL, &sno)) serial_of(sno, hex, sizeof hex);
    CMS_ContentInfo_free(cms);
    if (!t) return set_err(ERR_ARG);
    (*env)->SetIntArrayRegion(env, type, 0, 1, &t);
    (*env)->SetObjectArrayElement(env, serial, 0, J(env, hex));
    return set_err(OK);
}

FN(jint, getEnvelopeTypeAndCertSerial)(E, jstring enveloped, jintArray type, jobjectArray serial) {
    return envelope_type(cms_in(S(env, enveloped)), env, type, serial);
}

/* ---------------------------------------------------------------- files */
/* An enveloped file is the original file's name on one line, then the envelope (CMS DER). One job of each kind
 * runs at a time; its file name, bytes done and total are its progress. */

typedef struct { char name[512]; long total, done; int cancel; } progress;
static progress g_envelope, g_deenvelope, g_sign;

static const char *base_name(const char *path) {
    const char *slash = strrchr(path, '/');
    return slash ? slash + 1 : path;
}

/* Reads the file in blocks, counting them; NULL when it can't be read or the job is cancelled. */
static unsigned char *read_counted(const char *path, size_t *len, progress *pr) {
    snprintf(pr->name, sizeof pr->name, "%s", base_name(path));
    pr->done = pr->cancel = 0;
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    pr->total = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(pr->total + 1);
    while (pr->done < pr->total && !pr->cancel) {
        size_t want = pr->total - pr->done < 65536 ? pr->total - pr->done : 65536;
        size_t got = fread(data + pr->done, 1, want, f);
        if (!got) break;
        pr->done += got;
    }
    fclose(f);
    if (pr->done < pr->total) {
        free(data);
        return NULL;
    }
    *len = pr->total;
    return data;
}

/* The envelope of an enveloped file, and the original name. */
static CMS_ContentInfo *file_envelope(const char *path, progress *pr, char *name, size_t n) {
    size_t len = 0;
    unsigned char *data = read_counted(path, &len, pr);
    unsigned char *nl = data ? memchr(data, '\n', len) : NULL;
    const unsigned char *p = nl + 1;
    CMS_ContentInfo *cms = nl ? d2i_CMS_ContentInfo(NULL, &p, len - (nl + 1 - data)) : NULL;
    if (nl) snprintf(name, n, "%.*s", (int) (nl - data), (char *) data);
    free(data);
    if (!cms) set_err(ERR_ARG);
    return cms;
}

static jint envelop_file(const char *in, const char *out, X509 *to, const char *pw) {
    size_t len = 0;
    unsigned char *data = read_counted(in, &len, &g_envelope), *der = NULL;
    CMS_ContentInfo *cms = data ? envelop(data, len, to, pw) : NULL;
    int n = cms ? i2d_CMS_ContentInfo(cms, &der) : -1;
    FILE *f = n > 0 ? fopen(out, "wb") : NULL;
    int ok = f && fprintf(f, "%s\n", base_name(in)) > 0 && fwrite(der, 1, n, f) == (size_t) n;
    if (f) fclose(f);
    OPENSSL_free(der);
    CMS_ContentInfo_free(cms);
    X509_free(to);
    free(data);
    return set_err(ok ? OK : !data ? ERR_IO : ERR_CRYPTO);
}

static jint open_file(const char *in, const char *out, int media, const char *subject, const char *pw) {
    char name[512];
    CMS_ContentInfo *cms = file_envelope(in, &g_deenvelope, name, sizeof name);
    EVP_PKEY *key = NULL;
    X509 *x509 = NULL;
    int r = !cms ? g_err : subject ? open_key(media, subject, "", "", pw, &key, &x509) : OK;
    BIO *plain = r ? NULL : open_envelope(cms, key, x509, subject ? NULL : pw);
    char *data;
    long n = plain ? BIO_get_mem_data(plain, &data) : 0;
    r = !plain ? g_err : write_file(out, (unsigned char *) data, n) ? set_err(ERR_IO) : set_err(OK);
    BIO_free(plain);
    EVP_PKEY_free(key);
    X509_free(x509);
    CMS_ContentInfo_free(cms);
    return r;
}

/* The original file name, and the type and certificate serial as getEnvelopeTypeAndCertSerial gives them. */
FN(jint, getEnvelopedFileInfo)(E, jlong h, jstring in, jintArray type, jobjectArray serial, jobjectArray name) {
    char original[512] = "";
    progress pr;
    CMS_ContentInfo *cms = file_envelope(S(env, in), &pr, original, sizeof original);
    if (!cms) return g_err;
    (*env)->SetObjectArrayElement(env, name, 0, J(env, original));
    return envelope_type(cms, env, type, serial);
}

/* The certificate lists name one certificate each (media and subject). */
FN(jint, envelopeFileWithCert)(E, jlong h, jstring in, jstring out, jstring media, jstring subject) {
    X509 *to = recipient(atoi(S(env, media)), S(env, subject), NULL);
    return to ? envelop_file(S(env, in), S(env, out), to, NULL) : g_err;
}

/* The PEM certificate is given as text or, when that is empty, as a file. */
FN(jint, envelopeFileWithPEM)(E, jlong h, jstring in, jstring out, jstring pem, jstring pem_file) {
    const char *text = S(env, pem);
    size_t len = 0;
    char *file = *text ? NULL : (char *) read_file(S(env, pem_file), &len);
    if (file) file = keep(strndup(file, len));
    X509 *to = recipient(0, "", file ? file : text);
    return to ? envelop_file(S(env, in), S(env, out), to, NULL) : g_err;
}

FN(jint, envelopeFileWithPasswd)(E, jlong h, jstring in, jstring out, jbyteArray pw) {
    return envelop_file(S(env, in), S(env, out), NULL, B(env, pw));
}

FN(jint, deenvelopeFileWithCert)(E, jlong h, jstring in, jstring out, jint media, jstring subject, jbyteArray pw) {
    return open_file(S(env, in), S(env, out), media, S(env, subject), B(env, pw));
}

FN(jint, deenvelopeFileWithPasswd)(E, jlong h, jstring in, jstring out, jbyteArray pw) {
    return open_file(S(env, in), S(env, out), 0, NULL, B(env, pw));
}

/* fileSign(-, option, -, in, outDir, media, subject, password, -, -): the signed file (CMS SignedData, DER) is
 * written as outDir/<name>.sig; its path is the answer. */
FN(jstring, fileSign)(E, jlong h, jint option, jstring xaddr, jstring in, jstring out_dir, jstring media, jstring subject, jbyteArray pw, jstring p8, jstring p9) {
    PKCS8_PRIV_KEY_INFO *info;
    X509 *x509;
    if (open_signer(S(env, xaddr), atoi(S(env, media)), S(env, subject), "", "", B(env, pw), &info, &x509)) return NULL;
    EVP_PKEY *key = EVP_PKCS82PKEY(info);
    PKCS8_PRIV_KEY_INFO_free(info);
    size_t len = 0;
    unsigned char *data = read_counted(S(env, in), &len, &g_sign), *der = NULL;
    BIO *bio = data ? BIO_new_mem_buf(data, len) : NULL;
    CMS_ContentInfo *cms = bio && key ? CMS_sign(x509, key, NULL, bio, CMS_BINARY) : NULL;
    int n = cms ? i2d_CMS_ContentInfo(cms, &der) : -1;
    char path[1400];
    snprintf(path, sizeof path, "%s/%s.sig", S(env, out_dir), base_name(S(env, in)));
    int ok = n > 0 && !write_file(path, der, n);
    set_err(ok ? OK : !data ? ERR_IO : ERR_CRYPTO);
    OPENSSL_free(der);
    CMS_ContentInfo_free(cms);
    BIO_free(bio);
    free(data);
    EVP_PKEY_free(key);
    X509_free(x509);
    return ok ? J(env, path) : NULL;
}

#define PROGRESS(kind, pr) \
    FN(jint, get##kind##Percent)(E, jlong h) { return pr.total ? (jint) (pr.done * 100 / pr.total) : 0; } \
    FN(jstring, get##kind##FileName)(E, jlong h) { return J(env, pr.name); } \
    FN(jint, set##kind##IsCancel)(E, jlong h) { pr.cancel = 1; return 0; }
PROGRESS(DeEnvelope, g_deenvelope)
PROGRESS(Envelope, g_envelope)
PROGRESS(Sign, g_sign)

/* Digest of the text's UTF-8 bytes in hex: option 1 SHA-1, 2 MD5, else SHA-256. */
FN(jstring, hashData)(E, jstring data, jint option) {
    size_t len;
    const unsigned char *text = U(env, data, "UTF-8", &len);
    unsigned char sum[EVP_MAX_MD_SIZE];
    unsigned n = 0;
    EVP_Digest(text, len, sum, &n, option == 1 ? EVP_sha1() : option == 2 ? EVP_md5() : EVP_sha256(), NULL);
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    hex_of(sum, n, hex);
    set_err(OK);
    return J(env, hex);
}

/* ---------------------------------------------------------------- core state */

FN(void, init)(E, jstring files, jstring res, jstring lib) {
    pthread_mutex_lock(&g_lock);
    snprintf(g_files, sizeof g_files, "%s", S(env, files));
    OPENSSL_cleanse(g_cached, sizeof g_cached);
    OPENSSL_cleanse(g_checked_path, sizeof g_checked_path);
    OPENSSL_cleanse(g_checked_pw, sizeof g_checked_pw);
    pthread_mutex_unlock(&g_lock);
    set_err(OK);
}

FN(jint, setSDCardPath)(E, jstring path) {
    snprintf(g_sd, sizeof g_sd, "%s", S(env, path));
    return 0;
}

FN(void, setLogLevel)(E, jint level) { g_log = level; }
FN(jint, lastErrCode)(E) { return g_err; }
FN(jstring, lastErrMsg)(E) { return J(env, g_msg); }
FN(void, resetError)(E) { set_err(OK); }
FN(void, setError)(E, jint code) { set_err(code); }
FN(jstring, getVersion)(E) { return J(env, "1.0.0 (XecureCrypto stand-in)"); }

FN(jstring, getHWInfo)(E, jint option) {
    struct utsname u;
    char out[600];
    uname(&u);
    snprintf(out, sizeof out, "%s|%s|%s", u.nodename, u.sysname, u.machine);
    return J(env, out);
}

FN(jint, setExternalPath)(E, jstring path) {
    snprintf(g_external, sizeof g_external, "%s", S(env, path));
    return 0;
}

FN(jstring, getExternalPath)(E) { return J(env, g_external); }

FN(void, setHostName)(E, jlong key, jstring host) { snprintf(g_host, sizeof g_host, "%s", S(env, host)); }

static void put_attr(const char *name, const char *value) {
    pthread_mutex_lock(&g_lock);
    int i = 0;
    while (i < g_attr_n && strcmp(g_attr_name[i], name)) i++;
    if (i < MAX_ATTR) {
        if (i == g_attr_n) snprintf(g_attr_name[g_attr_n++], sizeof g_attr_name[0], "%s", name);
        free(g_attr_value[i]);
        g_attr_value[i] = strdup(value);
    }
    pthread_mutex_unlock(&g_lock);
}

FN(void, setAttribute)(E, jlong key, jstring name, jstring value) { put_attr(S(env, name), S(env, value)); }

FN(jstring, getAttribute)(E, jlong key, jstring jname) {
    const char *name = S(env, jname);
    pthread_mutex_lock(&g_lock);
    jstring r = J(env, attr_of(name));
    pthread_mutex_unlock(&g_lock);
    return r;
}

FN(jint, setIssuerConvertTable)(E, jstring issuer, jstring name, jstring p3, jint p4) {
    char key[256];
    snprintf(key, sizeof key, "issuer_convert:%s", S(env, issuer));
    put_attr(key, S(env, name));
    return set_err(OK);
}

/* The software token (PKCS#11, media 401) is not there; only its lock flag is kept. */
FN(jint, isSoftwareTokenPINLocked)(E) { return g_token_locked; }
FN(jint, lockSoftwareTokenPIN)(E) { g_token_locked = 1; return 0; }
FN(jint, initSoftwareToken)(E) { g_token_locked = 0; return set_err(OK); }
FN(jint, loginPKCS11)(E, jstring provider, jstring pin) { return set_err(ERR_UNSUPPORTED); }
FN(jint, changeSoftwareTokenPIN)(E, jstring old_pin, jstring new_pin) { return set_err(ERR_UNSUPPORTED); }
