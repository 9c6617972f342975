/*
 * Stand-in for libXWClientSM_jni, the native side of com.nortevia.xecure.core.CoreWrapper (the
 * vendor's crypto client, not available); only the natives that the app calls are here.
 * Certificates are record files in one folder per media (<files>/cert/<media>/, media 101 under
 * the SD card path), one line each:
 *   subjectRDN$issuerRDN$serial$validFrom$validTo$policyOID$passwordHash
 * (dates "YYYY-MM-DD hh:mm:ss", hash FNV-1a 64 in hex of the password; importCert writes them
 * from a DER certificate, the hash from the password or else from the key file, which holds it). They are listed, selected, checked, re-passworded and deleted here,
 * beside the core's error state and attributes. Passwords from the secure keypad arrive
 * encrypted (hex of p[i] ^ random[i % n] ^ (0xA5 + 13 i)). Work that needs the vendor's crypto
 * (CMS signatures, envelopes, key decryption) answers with error 10000100, work that needs a
 * gateway or CA server (block encryption, sessions, CMP, file transfer) with 10000101.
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

int set_err(int code) {
    g_err = code;
    const char *m = code == OK ? "SUCCESS"
        : code == ERR_ARG ? "invalid argument"
        : code == ERR_NO_CERT ? "certificate not found"
        : code == ERR_PASSWORD ? "incorrect password"
        : code == ERR_IO ? "certificate store not writable"
        : code == ERR_EXPIRED ? "certificate expired"
        : code == ERR_UNSUPPORTED ? "not supported by the stand-in core"
        : code == ERR_NO_SERVER ? "no gateway or CA server for the stand-in core" : NULL;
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

static void pw_hash(const char *pw, char out[17]) {
    unsigned long long h = 0xcbf29ce484222325ULL;
    for (; *pw; pw++) {
        h ^= (unsigned char) *pw;
        h *= 1099511628211ULL;
    }
    snprintf(out, 17, "%016llx", h);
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
        field(c->hash, sizeof c->hash, &p);
        n++;
    }
    closedir(d);
    qsort(out, n, sizeof(cert), by_path);
    return n;
}

int save_cert(const cert *c) {
    FILE *f = fopen(c->path, "w");
    if (!f) return set_err(ERR_IO);
    fprintf(f, "%s$%s$%s$%s$%s$%s$%s\n", c->subject, c->issuer, c->serial, c->from, c->to, c->policy, c->hash);
    fclose(f);
    return set_err(OK);
}

/* "0" valid, "1" expires within 30 days, "2" expired. */
static const char *cert_state(const cert *c) {
    char now[32], soon[32];
    struct tm tm;
    time_t t = time(NULL);
    strftime(now, sizeof now, "%Y-%m-%d %H:%M:%S", gmtime_r(&t, &tm));
    t += 30 * 86400;
    strftime(soon, sizeof soon, "%Y-%m-%d %H:%M:%S", gmtime_r(&t, &tm));
    return strcmp(c->to, now) < 0 ? "2" : strcmp(c->to, soon) < 0 ? "1" : "0";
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

/* 0 when the password opens the certificate's key; the error code otherwise. */
static int check_password(int media, const char *subject, const char *issuer, const char *serial, const char *pw) {
    cert c;
    if (!find_cert(media, subject, issuer, serial, &c)) return set_err(ERR_NO_CERT);
    if (!*c.hash) return set_err(ERR_UNSUPPORTED);
    char h[17];
    pw_hash(pw, h);
    return set_err(strcmp(h, c.hash) ? ERR_PASSWORD : OK);
}

/* Signing checks the certificate and its password, then needs the vendor's CMS engine. */
static jint sign(int media, const char *subject, const char *issuer, const char *serial, const char *pw) {
    int r = check_password(media, subject, issuer, serial, pw);
    return r ? r : set_err(ERR_UNSUPPORTED);
}

static int change_password(int media, const char *subject, const char *issuer, const char *old_pw, const char *new_pw) {
    cert c;
    int r = check_password(media, subject, issuer, "", old_pw);
    if (r) return r;
    if (check_format(new_pw, 2)) return set_err(ERR_ARG);
    find_cert(media, subject, issuer, "", &c);
    pw_hash(new_pw, c.hash);
    return save_cert(&c);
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

static jint delete_cert(int media, const char *subject, const char *serial) {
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

/* The owner check compares the VID with the certificate's key data, which needs the vendor's engine. */
static jint verify_owner(int media, const char *subject, const char *issuer, const char *pw) {
    int r = check_password(media, subject, issuer, "", pw);
    return r ? r : set_err(ERR_UNSUPPORTED);
}

FN(jint, verifyCertOwner)(E, jint media, jint category, jstring subject, jbyteArray vid, jbyteArray pw) {
    return verify_owner(media, S(env, subject), "", B(env, pw));
}

FN(jint, verifyCertOwnerOrigin)(E, jint media, jint category, jstring subject, jbyteArray vid, jbyteArray pw) {
    return verify_owner(media, S(env, subject), "", B(env, pw));
}

FN(jint, verifyCertOwnerWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), "", KDF(env, random, enc));
}

FN(jint, verifyCertOwnerOriginWithKDF)(E, jint media, jstring subject, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), "", KDF(env, random, enc));
}

FN(jint, verifyCertOwnerWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), S(env, issuer), KDF(env, random, enc));
}

FN(jint, verifyCertOwnerOriginWithIssuerRDNWithKDF)(E, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring vid) {
    return verify_owner(media, S(env, subject), S(env, issuer), KDF(env, random, enc));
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

static int copy_file(const char *from, const char *to) {
    size_t len;
    unsigned char *data = read_file(from, &len);
    FILE *f = data ? fopen(to, "wb") : NULL;
    int ok = f && fwrite(data, 1, len, f) == len;
    if (f) fclose(f);
    free(data);
    return ok ? 0 : -1;
}

/* Stores the certificate at cert_path with its key. Without a password the hash comes from the key
 * file: the stand-in's private key is the password's hash (what opening the real key checks). */
static jint import_cert(int media, const char *cert_path, const char *key_path, const char *password) {
    size_t len;
    unsigned char *data = read_file(cert_path, &len);
    cert c;
    memset(&c, 0, sizeof c);
    int bad = !data || parse_cert(data, len, &c);
    free(data);
    if (bad) return set_err(ERR_ARG);
    char dir[1100], key[1400], der[1400];
    media_dir(media, dir, sizeof dir);
    if (mkdirs(dir)) return set_err(ERR_IO);
    snprintf(c.path, sizeof c.path, "%s/%s.cert", dir, c.serial);
    snprintf(key, sizeof key, "%s/%s.key", dir, c.serial);
    snprintf(der, sizeof der, "%s/%s.der", dir, c.serial);
    if (copy_file(cert_path, der) || (*key_path && copy_file(key_path, key))) return set_err(ERR_IO);
    if (*password) pw_hash(password, c.hash);
    else if (*key_path) {
        unsigned char *k = read_file(key_path, &len);
        if (k && len == 16) memcpy(c.hash, k, 16);
        if (strspn(c.hash, "0123456789abcdef") != 16) c.hash[0] = 0;
        free(k);
    }
    return save_cert(&c);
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
FN(jint, saveCert)(E, jstring p1, jbyteArray p2, jint p3, jint p4, jint p5, jint p6) { return set_err(ERR_UNSUPPORTED); }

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

FN(jint, signDataCMS)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint p8, jint p9) {
    return sign(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, signDataCMSWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint p8, jint p9, jstring cs) {
    return sign(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, signDataCMSWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p8) {
    return sign(media, S(env, subject), "", "", KDF(env, random, enc));
}

FN(jint, signDataCMSWithKDFWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9, jstring cs) {
    return sign(media, S(env, subject), "", "", KDF(env, random, enc));
}

FN(jint, signDataCMSWithIssuerRDNWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9) {
    return sign(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc));
}

FN(jint, signDataCMSWithIssuerRDNWithKDFWithCharset)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9, jstring cs) {
    return sign(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc));
}

FN(jint, signDataAdd)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jstring plain, jobjectArray out, jint envelop, jint idnum) {
    return sign(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, signFileInfo)(E, jlong h, jstring xaddr, jint media, jstring issuer, jstring serial, jbyteArray pw, jstring plain, jobjectArray out, jint p8) {
    return sign(media, "", S(env, issuer), S(env, serial), B(env, pw));
}

FN(jint, signFileInfoWithKDF)(E, jlong h, jstring xaddr, jint media, jstring issuer, jstring serial, jbyteArray random, jstring enc, jstring plain, jobjectArray out, jint p9) {
    return sign(media, "", S(env, issuer), S(env, serial), KDF(env, random, enc));
}

FN(jint, envelopIdNum)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray pw, jint p6, jstring targets) {
    return sign(media, S(env, subject), "", "", B(env, pw));
}

FN(jint, envelopIdNumWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jbyteArray random, jstring enc, jstring targets) {
    return sign(media, S(env, subject), "", "", KDF(env, random, enc));
}

FN(jint, envelopIdNumWithIssuerRDNWithKDF)(E, jlong h, jstring xaddr, jint media, jstring subject, jstring issuer, jbyteArray random, jstring enc, jstring targets) {
    return sign(media, S(env, subject), S(env, issuer), "", KDF(env, random, enc));
}

FN(jstring, fileSign)(E, jlong h, jint option, jstring xaddr, jstring in, jstring out_dir, jstring media, jstring subject, jbyteArray pw, jstring p8, jstring p9) {
    set_err(ERR_UNSUPPORTED);
    return NULL;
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

#define UNSUPPORTED_STRING(name, ...) FN(jstring, name)(E, __VA_ARGS__) { set_err(ERR_UNSUPPORTED); return NULL; }
FN(jstring, getVidInfo)(E) { set_err(ERR_UNSUPPORTED); return NULL; }
UNSUPPORTED_STRING(verifySignedData, jstring p1, jint p2, jstring p3)
UNSUPPORTED_STRING(envelopeDataWithCert, jstring p1, jint p2, jstring p3, jstring p4)
UNSUPPORTED_STRING(envelopeDataWithPEM, jstring p1, jint p2, jstring p3)
UNSUPPORTED_STRING(envelopeDataWithPasswd, jstring p1, jint p2, jbyteArray p3)
UNSUPPORTED_STRING(envelopeDataWithPasswdWithKDF, jstring p1, jint p2, jbyteArray p3, jstring p4)
UNSUPPORTED_STRING(deEnvelopeDataWithCert, jstring p1, jint p2, jstring p3, jbyteArray p4)
UNSUPPORTED_STRING(deEnvelopeDataWithCertWithKDF, jstring p1, jint p2, jstring p3, jbyteArray p4, jstring p5)
UNSUPPORTED_STRING(deEnvelopeDataWithCertWithIssuerRDNWithKDF, jstring p1, jint p2, jstring p3, jstring p4, jbyteArray p5, jstring p6)
UNSUPPORTED_STRING(deEnvelopeDataWithPasswd, jstring p1, jbyteArray p2)
UNSUPPORTED_STRING(deEnvelopeDataWithPasswdWithKDF, jstring p1, jbyteArray p2, jstring p3)
FN(jint, getPlainData)(E, jstring p1, jobjectArray plain, jobjectArray serial) { return set_err(ERR_UNSUPPORTED); }
FN(jint, getEnvelopeTypeAndCertSerial)(E, jstring p1, jintArray type, jobjectArray serial) { return set_err(ERR_UNSUPPORTED); }
FN(jint, getEnvelopedFileInfo)(E, jlong h, jstring in, jintArray type, jobjectArray p4, jobjectArray p5) { return set_err(ERR_UNSUPPORTED); }
FN(jint, envelopeFileWithCert)(E, jlong h, jstring in, jstring out, jstring media, jstring subject) { return set_err(ERR_UNSUPPORTED); }
FN(jint, envelopeFileWithPEM)(E, jlong h, jstring in, jstring out, jstring pem, jstring pem_file) { return set_err(ERR_UNSUPPORTED); }
FN(jint, envelopeFileWithPasswd)(E, jlong h, jstring in, jstring out, jbyteArray pw) { return set_err(ERR_UNSUPPORTED); }
FN(jint, deenvelopeFileWithCert)(E, jlong h, jstring in, jstring out, jint media, jstring subject, jbyteArray pw) { return set_err(ERR_UNSUPPORTED); }
FN(jint, deenvelopeFileWithPasswd)(E, jlong h, jstring in, jstring out, jbyteArray pw) { return set_err(ERR_UNSUPPORTED); }

/* Progress of file work: nothing runs in the stand-in, so 0 % and no file. */
#define PROGRESS(kind) \
    FN(jint, get##kind##Percent)(E, jlong h) { return 0; } \
    FN(jstring, get##kind##FileName)(E, jlong h) { return J(env, ""); } \
    FN(jint, set##kind##IsCancel)(E, jlong h) { return 0; }
PROGRESS(Upload)
PROGRESS(Download)
PROGRESS(DeEnvelope)
PROGRESS(Envelope)
PROGRESS(Sign)

/* Digest of the text in hex: option 1 SHA-1, 2 MD5, else SHA-256 (Java's MessageDigest). */
FN(jstring, hashData)(E, jstring data, jint option) {
    jclass md = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get = (*env)->GetStaticMethodID(env, md, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md, "digest", "([B)[B");
    jobject m = (*env)->CallStaticObjectMethod(env, md, get, J(env, option == 1 ? "SHA-1" : option == 2 ? "MD5" : "SHA-256"));
    const char *text = S(env, data);
    jbyteArray in = (*env)->NewByteArray(env, strlen(text));
    (*env)->SetByteArrayRegion(env, in, 0, strlen(text), (const jbyte *) text);
    jbyteArray sum = (*env)->CallObjectMethod(env, m, digest, in);
    int n = (*env)->GetArrayLength(env, sum);
    unsigned char bytes[64];
    char hex[129];
    (*env)->GetByteArrayRegion(env, sum, 0, n, (jbyte *) bytes);
    for (int i = 0; i < n; i++) snprintf(hex + 2 * i, 3, "%02x", bytes[i]);
    hex[2 * n] = 0;
    set_err(OK);
    return J(env, hex);
}

/* ---------------------------------------------------------------- gateway, sessions, CMP, transfer */

#define NO_SERVER_STRING(name, ...) FN(jstring, name)(E, __VA_ARGS__) { set_err(ERR_NO_SERVER); return NULL; }
#define NO_SERVER_INT(name, ...) FN(jint, name)(E, __VA_ARGS__) { return set_err(ERR_NO_SERVER); }
NO_SERVER_STRING(blockEncEx, jlong k, jstring p2, jstring p3, jstring p4, jstring p5, jstring p6, jobject ctx)
NO_SERVER_STRING(blockEncBin, jlong k, jstring p2, jstring p3, jbyteArray p4, jint p5, jstring p6, jstring p7)
NO_SERVER_STRING(blockDecEx, jstring p1, jstring p2, jstring p3)
FN(jbyteArray, blockDecBin)(E, jstring p1, jstring p2) { set_err(ERR_NO_SERVER); return NULL; }
NO_SERVER_STRING(getSessionDetail, jstring p1)
NO_SERVER_STRING(getSessionServerCert, jstring p1)
NO_SERVER_STRING(getSessionClientCert, jstring p1)
NO_SERVER_STRING(getSessionClientRDN, jstring p1)
NO_SERVER_INT(getSessionClientMedia, jstring p1)
NO_SERVER_INT(deleteSession, jstring p1)
/* the file transfers answer an empty reply (no "OK"), which their screens report as a failure */
#define NO_SERVER_REPLY(name, ...) FN(jstring, name)(E, __VA_ARGS__) { set_err(ERR_NO_SERVER); return (*env)->NewStringUTF(env, ""); }
NO_SERVER_REPLY(uploadFile, jlong k, jstring p2, jstring p3, jstring p4, jstring p5, jint p6, jstring p7, jstring p8, jint p9)
NO_SERVER_REPLY(uploadFileCookie, jlong k, jstring p2, jstring p3, jstring p4, jstring p5, jint p6, jstring p7, jstring p8, jstring p9, jint p10)
NO_SERVER_REPLY(downloadFile, jlong k, jstring p2, jstring p3, jstring p4, jstring p5, jint p6, jstring p7, jstring p8, jstring p9, jint p10)
NO_SERVER_REPLY(downloadFileCookie, jlong k, jstring p2, jstring p3, jstring p4, jstring p5, jint p6, jstring p7, jstring p8, jstring p9, jstring p10, jint p11)
NO_SERVER_INT(requestCertificate, jint p1, jstring p2, jint p3, jstring p4, jstring p5, jint p6, jbyteArray p7, jint p8, jstring p9, jstring p10)
NO_SERVER_INT(requestCertificateWithKDF, jint p1, jstring p2, jint p3, jstring p4, jstring p5, jint p6, jbyteArray p7, jstring p8, jint p9, jstring p10, jstring p11)
NO_SERVER_INT(reissueCertificate, jint p1, jstring p2, jint p3, jstring p4, jstring p5, jint p6, jbyteArray p7)
NO_SERVER_INT(reissueCertificateWithKDF, jint p1, jstring p2, jint p3, jstring p4, jstring p5, jint p6, jbyteArray p7, jstring p8)
NO_SERVER_INT(renewCertificate, jint p1, jstring p2, jstring p3, jint p4, jint p5, jbyteArray p6, jbyteArray p7, jint p8)
NO_SERVER_INT(renewCertificateWithKDF, jint p1, jstring p2, jstring p3, jint p4, jint p5, jbyteArray p6, jstring p7, jstring p8, jint p9)
NO_SERVER_INT(renewCertificateWithIssuerRDNWithKDF, jint p1, jstring p2, jstring p3, jstring p4, jint p5, jint p6, jbyteArray p7, jstring p8, jstring p9, jint p10)
NO_SERVER_INT(revokeCertificate, jint p1, jstring p2, jstring p3, jint p4, jint p5, jint p6, jint p7, jbyteArray p8)
NO_SERVER_INT(revokeCertificateWithKDF, jint p1, jstring p2, jstring p3, jint p4, jint p5, jint p6, jint p7, jbyteArray p8, jstring p9)
NO_SERVER_INT(revokeCertificateWithIssuerRDNWithKDF, jint p1, jstring p2, jstring p3, jstring p4, jint p5, jint p6, jint p7, jint p8, jbyteArray p9, jstring p10)

/* No gateway session is ever opened, so there are none to list and no selection is cached. */
FN(jstring, getSessionList)(E) { set_err(OK); return J(env, ""); }
FN(jint, hasCachedData)(E, jstring xaddr, jlong session) { return 0; }
FN(jint, clearCachedData)(E, jstring xaddr, jint flags) { return set_err(OK); }

/* ---------------------------------------------------------------- core state */

FN(void, init)(E, jstring files, jstring res, jstring lib) {
    pthread_mutex_lock(&g_lock);
    snprintf(g_files, sizeof g_files, "%s", S(env, files));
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
    jstring r = NULL;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < g_attr_n; i++)
        if (!strcmp(g_attr_name[i], name)) r = J(env, g_attr_value[i]);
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
