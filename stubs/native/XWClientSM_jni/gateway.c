/*
 * Stand-in for the server side of libXWClientSM_jni (the vendor's crypto client, not available):
 * block encryption, gateway sessions and file transfer with the gateway, and certificate issue,
 * reissue, renew and revoke with the CA. The servers are the stand-ins in stubs/server
 * (GatewayEndpoints, CaEndpoints; their top comments give the messages), reached at the address
 * the page gives over plain http, or, when the system property kosaf.server is set, at that
 * server (as the app's own URLs are). The key exchange is the stand-in's own: the core takes the
 * gateway's certificate, makes a random AES-256 key, sends it encrypted to the certificate's RSA
 * key (OAEP, SHA-256) and gets a session id; data goes sealed as
 * "<id>$<Base64url(iv | AES-256-GCM ciphertext | tag)>", the id as additional data. For the CA the
 * core makes the RSA 2048 key pair, sends a PKCS#10 request and stores the certificate it gets
 * with the key encrypted under the password (store_cert); renew and revoke are signed with the
 * certificate's key.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <libgen.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>
#include <openssl/bn.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>

#include "xw.h"

#define FORM "application/x-www-form-urlencoded"

/* ---------------------------------------------------------------- encodings and crypto */

/* Base64url without padding (malloc'd). */
static char *b64(const unsigned char *in, size_t n) {
    char *out = malloc(4 * (n / 3 + 1) + 1);
    int len = EVP_EncodeBlock((unsigned char *) out, in, (int) n);
    while (len > 0 && out[len - 1] == '=') len--;
    out[len] = 0;
    for (char *p = out; *p; p++) *p = *p == '+' ? '-' : *p == '/' ? '_' : *p;
    return out;
}

/* The bytes of Base64url text up to its first other character (malloc'd, *n their count), or NULL. */
static unsigned char *unb64(const char *in, size_t *n) {
    size_t len = strspn(in, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"), pad = (4 - len % 4) % 4;
    if (pad == 3) return NULL;
    char *t = malloc(len + pad + 1);
    for (size_t i = 0; i < len; i++) t[i] = in[i] == '-' ? '+' : in[i] == '_' ? '/' : in[i];
    memset(t + len, '=', pad);
    unsigned char *out = malloc((len + pad) / 4 * 3 + 1);
    int r = EVP_DecodeBlock(out, (unsigned char *) t, (int) (len + pad));
    free(t);
    if (r < 0) {
        free(out);
        return NULL;
    }
    *n = r - pad;
    return out;
}

/* AES-256-GCM with aad: seals n bytes to iv | ciphertext | tag (n + 28 bytes at out) or opens
 * that (n - 28 bytes); the length written, -1 when it does not open. */
static long gcm(int seal, const unsigned char *key, const char *aad, const unsigned char *in, size_t n, unsigned char *out) {
    if (!seal && n < 28) return -1;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    unsigned char iv[12];
    int len = 0, fin = 0;
    if (seal) RAND_bytes(iv, 12);
    else memcpy(iv, in, 12);
    int ok = EVP_CipherInit_ex(ctx, EVP_aes_256_gcm(), NULL, key, iv, seal)
        && EVP_CipherUpdate(ctx, NULL, &len, (const unsigned char *) aad, (int) strlen(aad));
    if (seal) {
        memcpy(out, iv, 12);
        ok = ok && EVP_CipherUpdate(ctx, out + 12, &len, in, (int) n) && EVP_CipherFinal_ex(ctx, out + 12 + len, &fin)
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, 16, out + 12 + len + fin);
        len += fin + 28;
    } else {
        ok = ok && EVP_CipherUpdate(ctx, out, &len, in + 12, (int) (n - 28))
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, 16, (void *) (in + n - 16))
            && EVP_CipherFinal_ex(ctx, out + len, &fin) > 0;
        len += fin;
    }
    EVP_CIPHER_CTX_free(ctx);
    return ok ? len : -1;
}

/* SHA256withRSA signature of data by key, Base64url (malloc'd), or NULL. */
static char *signature(EVP_PKEY *key, const void *data, size_t n) {
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    unsigned char sig[1024];
    size_t len = sizeof sig;
    int ok = EVP_DigestSignInit(ctx, NULL, EVP_sha256(), NULL, key) > 0 && EVP_DigestSign(ctx, sig, &len, data, n) > 0;
    EVP_MD_CTX_free(ctx);
    return ok ? b64(sig, len) : NULL;
}

/* The certificate's serial in hex (malloc'd). */
static char *serial_of(X509 *x509) {
    BIGNUM *bn = ASN1_INTEGER_to_BN(X509_get0_serialNumber(x509), NULL);
    char *hex = BN_bn2hex(bn), *out = strdup(hex);
    OPENSSL_free(hex);
    BN_free(bn);
    return out;
}

/* ---------------------------------------------------------------- http */

/* A transfer's progress, keyed by the handle the app polls with. */
typedef struct {
    jlong handle;
    int used, down, percent, cancel;
    char name[256];
} transfer;

#define MAX_TRANSFERS 16
static transfer g_transfers[MAX_TRANSFERS];
static int g_transfer_next;
static pthread_mutex_t g_transfer_lock = PTHREAD_MUTEX_INITIALIZER;

/* The transfer of handle (a new one, in the oldest slot, when there is none yet). */
static transfer *transfer_of(jlong handle, int down) {
    pthread_mutex_lock(&g_transfer_lock);
    transfer *t = NULL;
    for (int i = 0; i < MAX_TRANSFERS && !t; i++)
        if (g_transfers[i].used && g_transfers[i].handle == handle && g_transfers[i].down == down) t = &g_transfers[i];
    if (!t) {
        t = &g_transfers[g_transfer_next];
        g_transfer_next = (g_transfer_next + 1) % MAX_TRANSFERS;
        memset(t, 0, sizeof *t);
        t->used = 1;
        t->handle = handle;
        t->down = down;
    }
    pthread_mutex_unlock(&g_transfer_lock);
    return t;
}

/* The transfer of handle, started afresh for the file name. */
static transfer *start_transfer(jlong handle, int down, const char *name) {
    transfer *t = transfer_of(handle, down);
    t->percent = t->cancel = 0;
    snprintf(t->name, sizeof t->name, "%s", name);
    return t;
}

static const char *property(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, J(env, name));
    return value ? S(env, value) : NULL;
}

/* The host and port that serve addr (a URL or a host name; port when it names none): the server
 * of kosaf.server when that is set, else addr itself. -1 for https: the stand-in has no TLS. */
static int reach(JNIEnv *env, const char *addr, int port, char *host, size_t n, int *to_port) {
    const char *server = property(env, "kosaf.server");
    char url[512];
    snprintf(url, sizeof url, "%s", server ? server : addr);
    if (!strncasecmp(url, "https://", 8)) return -1;
    char *h = strncasecmp(url, "http://", 7) ? url : url + 7;
    h[strcspn(h, "/?#")] = 0;
    char *colon = strchr(h, ':');
    *to_port = colon ? atoi(colon + 1) : port > 0 ? port : 80;
    if (colon) *colon = 0;
    snprintf(host, n, "%s", h);
    return *host ? 0 : -1;
}

static int dial(const char *host, int port) {
    struct addrinfo hints = {0}, *found, *a;
    char service[16];
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &found)) return -1;
    int fd = -1;
    for (a = found; a && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen)) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(found);
    struct timeval wait = {30, 0};
    if (fd >= 0) {
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &wait, sizeof wait);
    }
    return fd;
}

static int send_all(int fd, const void *p, size_t n) {
    while (n) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        p = (const char *) p + w;
        n -= w;
    }
    return 0;
}

/* The reply's status, *len its Content-Length (-1 when it gives none); -1 when there is no reply. */
static int read_head(int fd, long *len) {
    char head[8192];
    size_t n = 0;
    while (n < sizeof head - 1 && recv(fd, head + n, 1, 0) == 1)
        if (++n >= 4 && !memcmp(head + n - 4, "\r\n\r\n", 4)) break;
    head[n] = 0;
    int status = -1;
    sscanf(head, "HTTP/%*s %d", &status);
    const char *length = strcasestr(head, "\r\ncontent-length:");
    *len = length ? atol(length + 17) : -1;
    return status;
}

/*
 * One request to the server of addr (port when it names none), with a body of type and, when
 * given, a Cookie; t (when given) counts the body out for an upload, the reply in for a download,
 * and cancels. OK with *out the reply's body (NUL-terminated, malloc'd, *n its length) when the
 * status is 200; else the error (set): ERR_NO_SERVER when no server answers, ERR_ARG when it
 * refuses, ERR_CANCELED.
 */
static int call(JNIEnv *env, const char *addr, int port, const char *method, const char *path, const char *type,
                const void *body, size_t len, const char *cookie, transfer *t, unsigned char **out, size_t *n) {
    char host[256], head[2048];
    int to_port, fd = reach(env, addr, port, host, sizeof host, &to_port) ? -1 : dial(host, to_port);
    *out = NULL;
    if (fd < 0) return set_err(ERR_NO_SERVER);
    int hn = snprintf(head, sizeof head, "%s %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Type: %s\r\nContent-Length: %zu\r\n%s%s%s"
                      "Connection: close\r\n\r\n", method, path, host, to_port, type, len,
                      cookie && *cookie ? "Cookie: " : "", cookie && *cookie ? cookie : "", cookie && *cookie ? "\r\n" : "");
    int ok = send_all(fd, head, hn) == 0;
    for (size_t sent = 0, chunk; ok && sent < len; sent += chunk) {
        chunk = len - sent < 16384 ? len - sent : 16384;
        ok = !(t && t->cancel) && send_all(fd, (const char *) body + sent, chunk) == 0;
        if (t && !t->down) t->percent = (int) ((sent + chunk) * 100 / len);
    }
    long length = -1;
    int status = ok ? read_head(fd, &length) : -1;
    size_t cap = length >= 0 ? length + 1 : 4096, got = 0;
    unsigned char *reply = status > 0 ? malloc(cap) : NULL;
    while (reply && (length < 0 || (long) got < length) && !(t && t->cancel)) {
        if (cap - got < 2) reply = realloc(reply, cap *= 2);
        ssize_t r = recv(fd, reply + got, cap - got - 1, 0);
        if (r <= 0) break;
        got += r;
        if (t && t->down && length > 0) t->percent = (int) (got * 100 / length);
    }
    close(fd);
    int r = t && t->cancel ? ERR_CANCELED : !reply || (length >= 0 && (long) got < length) ? ERR_NO_SERVER
        : status != 200 ? ERR_ARG : OK;
    if (r) {
        free(reply);
        return set_err(r);
    }
    reply[got] = 0;
    *out = reply;
    *n = got;
    return set_err(OK);
}

/* ---------------------------------------------------------------- gateway sessions */

typedef struct {
    char xaddr[512], id[64], started[32], server[512];
    unsigned char key[32];
} session;

#define MAX_SESSIONS 16
static session g_sessions[MAX_SESSIONS];
static X509 *g_session_certs[MAX_SESSIONS];
static int g_session_n;
static pthread_mutex_t g_session_lock = PTHREAD_MUTEX_INITIALIZER;

/* Index of the session with xaddr (by == 0) or with that id (by == 1), -1 when there is none. */
static int session_index(const char *key, int by) {
    for (int i = 0; i < g_session_n; i++)
        if (!strcmp(by ? g_sessions[i].id : g_sessions[i].xaddr, key)) return i;
    return -1;
}

/* A copy of the session of xaddr or id: OK, or ERR_ARG (set) when there is none. */
static int find_session(const char *key, int by, session *out) {
    pthread_mutex_lock(&g_session_lock);
    int i = session_index(key, by);
    if (i >= 0) *out = g_sessions[i];
    pthread_mutex_unlock(&g_session_lock);
    return set_err(i >= 0 ? OK : ERR_ARG);
}

/* The session with the gateway at xaddr, made by the key exchange when there is none yet. */
static int open_session(JNIEnv *env, const char *xaddr, session *out) {
    if (!*xaddr) return set_err(ERR_ARG);
    pthread_mutex_lock(&g_session_lock);
    int i = session_index(xaddr, 0);
    if (i >= 0) {
        *out = g_sessions[i];
        pthread_mutex_unlock(&g_session_lock);
        return set_err(OK);
    }
    session s = {0};
    unsigned char *text = NULL, *der = NULL, secret[1024];
    size_t n = 0, der_n = 0, secret_n = sizeof secret;
    int r = call(env, xaddr, 0, "GET", "/xgate/cert", "text/plain", "", 0, NULL, NULL, &text, &n);
    const unsigned char *p = der = text ? unb64((char *) text, &der_n) : NULL;
    X509 *x509 = der ? d2i_X509(NULL, &p, (long) der_n) : NULL;
    EVP_PKEY_CTX *ctx = x509 ? EVP_PKEY_CTX_new(X509_get0_pubkey(x509), NULL) : NULL;
    int sealed = ctx && RAND_bytes(s.key, 32) == 1 && EVP_PKEY_encrypt_init(ctx) > 0
        && EVP_PKEY_CTX_set_rsa_padding(ctx, RSA_PKCS1_OAEP_PADDING) > 0
        && EVP_PKEY_CTX_set_rsa_oaep_md(ctx, EVP_sha256()) > 0 && EVP_PKEY_CTX_set_rsa_mgf1_md(ctx, EVP_sha256()) > 0
        && EVP_PKEY_encrypt(ctx, secret, &secret_n, s.key, 32) > 0;
    EVP_PKEY_CTX_free(ctx);
    free(text);
    free(der);
    text = NULL;
    if (!r && sealed) {
        char *body = b64(secret, secret_n);
        r = call(env, xaddr, 0, "POST", "/xgate/session", "text/plain", body, strlen(body), NULL, NULL, &text, &n);
        free(body);
    }
    if (!r && (!sealed || !text || !*text || g_session_n == MAX_SESSIONS)) r = set_err(ERR_NO_SERVER);
    if (!r) {
        struct tm tm;
        time_t now = time(NULL);
        strftime(s.started, sizeof s.started, "%Y-%m-%d %H:%M:%S", localtime_r(&now, &tm));
        snprintf(s.xaddr, sizeof s.xaddr, "%s", xaddr);
        snprintf(s.id, sizeof s.id, "%s", (char *) text);
        cert server;
        record_of(x509, &server);
        snprintf(s.server, sizeof s.server, "%s", server.subject);
        g_session_certs[g_session_n] = x509;
        g_sessions[g_session_n++] = s;
        *out = s;
        x509 = NULL;
    }
    X509_free(x509);
    free(text);
    pthread_mutex_unlock(&g_session_lock);
    return r;
}

/* plain sealed in the session of xaddr, as the text to send (NULL with the error set). */
static jstring seal_for(JNIEnv *env, const char *xaddr, const unsigned char *plain, size_t n) {
    session s;
    if (open_session(env, xaddr, &s)) return NULL;
    unsigned char *sealed = malloc(n + 28);
    long len = gcm(1, s.key, s.id, plain, n, sealed);
    char *text = b64(sealed, len), *out;
    if (asprintf(&out, "%s$%s", s.id, text) < 0) out = NULL;
    jstring r = J(env, out);
    free(sealed);
    free(text);
    free(out);
    return r;
}

/* A request as the gateway reads it: "METHOD path\r\n" + header lines + "\r\n" + data. */
static jstring seal_request(JNIEnv *env, const char *xaddr, const char *method, const char *path, const char *header,
                            const void *data, size_t n) {
    size_t hl = strlen(header);
    char *head;
    int len = asprintf(&head, "%s %s\r\n%s%s\r\n", method, path, header, hl && header[hl - 1] != '\n' ? "\r\n" : "");
    unsigned char *plain = malloc(len + n + 1);
    memcpy(plain, head, len);
    if (n) memcpy(plain + len, data, n);
    jstring r = seal_for(env, xaddr, plain, len + n);
    free(plain);
    free(head);
    return r;
}

/* Opens a text sealed in the session of xaddr: the plain bytes (malloc'd, *n their count) or NULL
 * with the error set. */
static unsigned char *open_sealed(const char *xaddr, const char *text, size_t *n) {
    session s;
    const char *dollar = strchr(text, '$');
    size_t len = 0;
    if (find_session(xaddr, 0, &s)) return NULL;
    unsigned char *sealed = dollar && (size_t) (dollar - text) == strlen(s.id) && !strncmp(text, s.id, dollar - text)
        ? unb64(dollar + 1, &len) : NULL;
    unsigned char *plain = sealed ? malloc(len + 1) : NULL;
    long m = plain ? gcm(0, s.key, s.id, sealed, len, plain) : -1;
    free(sealed);
    if (m < 0) {
        free(plain);
        set_err(ERR_CRYPTO);
        return NULL;
    }
    plain[m] = 0;
    *n = m;
    set_err(OK);
    return plain;
}

FN(jstring, blockEncEx)(E, jlong k, jstring xaddr, jstring path, jstring query, jstring method, jstring header, jobject ctx) {
    const char *data = S(env, query);
    return seal_request(env, S(env, xaddr), S(env, method), S(env, path), S(env, header), data, strlen(data));
}

FN(jstring, blockEncBin)(E, jlong k, jstring xaddr, jstring jpath, jbyteArray data, jint len, jstring jquery, jstring method) {
    const char *query = S(env, jquery);
    int n = data ? (*env)->GetArrayLength(env, data) : 0;
    if (len < 0 || len > n) {
        set_err(ERR_ARG);
        return NULL;
    }
    char *path, *bytes = malloc(len + 1);
    if (len) (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) bytes);
    if (asprintf(&path, "%s%s%s", S(env, jpath), *query ? "?" : "", query) < 0) path = NULL;
    jstring r = seal_request(env, S(env, xaddr), S(env, method), path, "", bytes, len);
    free(path);
    free(bytes);
    return r;
}

FN(jstring, blockDecEx)(E, jstring xaddr, jstring data, jstring cookie) {
    size_t n;
    unsigned char *plain = open_sealed(S(env, xaddr), S(env, data), &n);
    jstring r = plain ? J(env, (char *) plain) : NULL;
    free(plain);
    return r;
}

FN(jbyteArray, blockDecBin)(E, jstring xaddr, jstring data) {
    size_t n;
    unsigned char *plain = open_sealed(S(env, xaddr), S(env, data), &n);
    jbyteArray r = plain ? (*env)->NewByteArray(env, n) : NULL;
    if (r) (*env)->SetByteArrayRegion(env, r, 0, n, (jbyte *) plain);
    free(plain);
    return r;
}

/* Sessions: "xaddr$server certificate's subject$user" each (the user is empty: the stand-in's
 * key exchange authenticates the gateway only). */
FN(jstring, getSessionList)(E) {
    pthread_mutex_lock(&g_session_lock);
    size_t cap = 64 + g_session_n * sizeof(session), len = 0;
    char *out = calloc(cap, 1);
    for (int i = 0; i < g_session_n; i++)
        len += snprintf(out + len, cap - len, "%s$%s$\t\n", g_sessions[i].xaddr, g_sessions[i].server);
    pthread_mutex_unlock(&g_session_lock);
    set_err(OK);
    jstring r = J(env, out);
    free(out);
    return r;
}

/* state (0: no user certificate) $ start time $ server certificate's subject $ user certificate's subject */
FN(jstring, getSessionDetail)(E, jstring xaddr) {
    session s;
    char out[1200];
    if (find_session(S(env, xaddr), 0, &s)) return NULL;
    snprintf(out, sizeof out, "0$%s$%s$\t\n", s.started, s.server);
    return J(env, out);
}

/* The gateway's certificate as the store lists one: state$V3$serial$signature algorithm$issuer$from$to$subject$RSA$$$$ */
FN(jstring, getSessionServerCert)(E, jstring xaddr) {
    char out[1400];
    pthread_mutex_lock(&g_session_lock);
    int i = session_index(S(env, xaddr), 0);
    X509 *x509 = i >= 0 ? g_session_certs[i] : NULL;
    if (x509) {
        cert c;
        record_of(x509, &c);
        snprintf(out, sizeof out, "%s$V3$%s$%s$%s$%s$%s$%s$RSA$$$$\t\n", X509_cmp_current_time(X509_get0_notAfter(x509)) < 0 ? "2" : "0",
                 c.serial, OBJ_nid2ln(X509_get_signature_nid(x509)), c.issuer, c.from, c.to, c.subject);
    }
    pthread_mutex_unlock(&g_session_lock);
    set_err(x509 ? OK : ERR_ARG);
    return x509 ? J(env, out) : NULL;
}

FN(jstring, getSessionClientCert)(E, jstring xaddr) {
    session s;
    return find_session(S(env, xaddr), 0, &s) ? NULL : J(env, "");
}

FN(jstring, getSessionClientRDN)(E, jstring xaddr) {
    session s;
    return find_session(S(env, xaddr), 0, &s) ? NULL : J(env, "");
}

/* Without a user certificate the session's media is the app-data store (1401), where the core
 * keeps the user's certificates. */
FN(jint, getSessionClientMedia)(E, jstring xaddr) {
    session s;
    return find_session(S(env, xaddr), 0, &s) ? -1 : 1401;
}

/* Ends the session here and at the gateway. */
FN(jint, deleteSession)(E, jstring jxaddr) {
    const char *xaddr = S(env, jxaddr);
    session s;
    if (find_session(xaddr, 0, &s)) return ERR_ARG;
    unsigned char *reply = NULL;
    size_t n;
    call(env, xaddr, 0, "POST", "/xgate/close", "text/plain", s.id, strlen(s.id), NULL, NULL, &reply, &n);
    free(reply);
    pthread_mutex_lock(&g_session_lock);
    int i = session_index(xaddr, 0);
    if (i >= 0) {
        X509_free(g_session_certs[i]);
        g_sessions[i] = g_sessions[--g_session_n];
        g_session_certs[i] = g_session_certs[g_session_n];
    }
    pthread_mutex_unlock(&g_session_lock);
    return set_err(OK);
}

/* ---------------------------------------------------------------- file transfer */

/* The session a sealed request was made in (its id leads it). */
static int session_of_request(const char *enc, session *s) {
    char id[64];
    snprintf(id, sizeof id, "%.*s", (int) strcspn(enc, "$"), enc);
    return find_session(id, 1, s);
}

/* Sends the file sealed after the sealed request to the gateway at host:port: the gateway's reply
 * opened ("OK ..."), or "" with the error set. */
static jstring upload(JNIEnv *env, jlong k, const char *host, int port, const char *in, const char *enc, const char *cookie) {
    char copy[1400];
    snprintf(copy, sizeof copy, "%s", in);
    transfer *t = start_transfer(k, 0, basename(copy));
    session s;
    size_t len = 0, n = 0, el = strlen(enc), nl = strlen(t->name);
    unsigned char *data = NULL, *reply = NULL, *plain = NULL;
    int r = session_of_request(enc, &s) ? ERR_ARG : (data = read_file(in, &len)) ? OK : set_err(ERR_IO);
    if (!r) {
        unsigned char *file = malloc(nl + 1 + len), *body = malloc(el + 1 + nl + 1 + len + 28);
        memcpy(file, t->name, nl);
        file[nl] = '\n';
        memcpy(file + nl + 1, data, len);
        memcpy(body, enc, el);
        body[el] = '\n';
        long sealed = gcm(1, s.key, s.id, file, nl + 1 + len, body + el + 1);
        r = call(env, host, port, "POST", "/xgate/upload", "application/octet-stream", body, el + 1 + sealed, cookie, t, &reply, &n);
        free(file);
        free(body);
    }
    size_t m = 0;
    const char *dollar = reply ? strchr((char *) reply, '$') : NULL;
    unsigned char *sealed = dollar ? unb64(dollar + 1, &m) : NULL;
    plain = sealed ? malloc(m + 1) : NULL;
    long pl = plain ? gcm(0, s.key, s.id, sealed, m, plain) : -1;
    if (!r && pl < 0) r = set_err(ERR_NO_SERVER);
    if (!r) {
        plain[pl] = 0;
        t->percent = 100;
    }
    jstring out = J(env, r ? "" : (char *) plain);
    free(data);
    free(reply);
    free(sealed);
    free(plain);
    return out;
}

/* Fetches the file the sealed request names from the gateway at host:port and writes it to path:
 * path, or "" with the error set. */
static jstring download(JNIEnv *env, jlong k, const char *host, int port, const char *target, const char *path,
                        const char *enc, const char *cookie) {
    transfer *t = start_transfer(k, 1, target);
    session s;
    unsigned char *reply = NULL, *plain = NULL;
    size_t n = 0;
    int r = session_of_request(enc, &s) ? ERR_ARG
        : call(env, host, port, "POST", "/xgate/download", "text/plain", enc, strlen(enc), cookie, t, &reply, &n);
    plain = r ? NULL : malloc(n + 1);
    long len = plain ? gcm(0, s.key, s.id, reply, n, plain) : -1;
    FILE *f = len >= 0 ? fopen(path, "wb") : NULL;
    if (!r) r = len < 0 ? set_err(ERR_NO_SERVER) : !f || fwrite(plain, 1, len, f) != (size_t) len ? set_err(ERR_IO) : OK;
    if (f) fclose(f);
    if (!r) t->percent = 100;
    free(reply);
    free(plain);
    return J(env, r ? "" : path);
}

FN(jstring, uploadFile)(E, jlong k, jstring xaddr, jstring path, jstring query, jstring host, jint port, jstring in, jstring enc, jint option) {
    return upload(env, k, S(env, host), port, S(env, in), S(env, enc), "");
}

FN(jstring, uploadFileCookie)(E, jlong k, jstring xaddr, jstring path, jstring query, jstring host, jint port, jstring in, jstring enc, jstring cookie, jint option) {
    return upload(env, k, S(env, host), port, S(env, in), S(env, enc), S(env, cookie));
}

FN(jstring, downloadFile)(E, jlong k, jstring xaddr, jstring path, jstring query, jstring host, jint port, jstring target, jstring out, jstring enc, jint option) {
    return download(env, k, S(env, host), port, S(env, target), S(env, out), S(env, enc), "");
}

FN(jstring, downloadFileCookie)(E, jlong k, jstring xaddr, jstring path, jstring query, jstring host, jint port, jstring target, jstring out, jstring enc, jstring cookie, jint option) {
    return download(env, k, S(env, host), port, S(env, target), S(env, out), S(env, enc), S(env, cookie));
}

#define PROGRESS(kind, down) \
    FN(jint, get##kind##Percent)(E, jlong h) { return transfer_of(h, down)->percent; } \
    FN(jstring, get##kind##FileName)(E, jlong h) { return J(env, transfer_of(h, down)->name); } \
    FN(jint, set##kind##IsCancel)(E, jlong h) { transfer_of(h, down)->cancel = 1; return 0; }
PROGRESS(Upload, 0)
PROGRESS(Download, 1)

/* ---------------------------------------------------------------- CA */

/* value %-encoded for a form (malloc'd). */
static char *form_value(const char *value) {
    char *out = malloc(3 * strlen(value) + 1), *p = out;
    for (const unsigned char *v = (const unsigned char *) value; *v; v++)
        p += strchr("-_.~", *v) || (*v >= '0' && *v <= '9') || ((*v | 32) >= 'a' && (*v | 32) <= 'z') ? sprintf(p, "%c", *v) : sprintf(p, "%%%02X", *v);
    *p = 0;
    return out;
}

/* A new RSA 2048 key and its PKCS#10 request (DER, *der malloc'd by OpenSSL): its length, or -1. */
static int new_request(EVP_PKEY **key, unsigned char **der) {
    X509_REQ *req = X509_REQ_new();
    *key = EVP_RSA_gen(2048);
    *der = NULL;
    int len = *key && X509_REQ_set_version(req, 0) && X509_REQ_set_pubkey(req, *key) && X509_REQ_sign(req, *key, EVP_sha256()) > 0
        ? i2d_X509_REQ(req, der) : -1;
    X509_REQ_free(req);
    return len;
}

/* Posts form to the CA and stores the certificate it answers in media with key under pw, in place
 * of those the media held for its subject from that CA (as the store keeps one for each). */
static int certify(JNIEnv *env, int port, const char *addr, const char *path, const char *form, int media, EVP_PKEY *key, const char *pw) {
    unsigned char *reply = NULL, *der = NULL;
    size_t n = 0, len = 0;
    cert issued, old;
    int r = call(env, addr, port, "POST", path, FORM, form, strlen(form), NULL, NULL, &reply, &n);
    const unsigned char *p = der = r ? NULL : unb64((char *) reply, &len);
    X509 *x509 = der ? d2i_X509(NULL, &p, (long) len) : NULL;
    if (x509) {
        record_of(x509, &issued);
        while (find_cert(media, issued.subject, issued.issuer, "", &old) && !delete_cert(media, old.subject, old.serial)) continue;
    }
    r = r ? r : x509 ? store_cert(media, x509, key, pw) : set_err(ERR_NO_SERVER);
    X509_free(x509);
    free(reply);
    free(der);
    return r;
}

/* Issue (or reissue): a new key pair, certified under the reference number and authorisation code. */
static int issue(JNIEnv *env, int port, const char *addr, const char *path, int media, const char *ref, const char *code, const char *pw) {
    EVP_PKEY *key;
    unsigned char *der;
    int len = new_request(&key, &der), r;
    char *csr = len > 0 ? b64(der, len) : NULL, *ref_v = form_value(ref), *code_v = form_value(code), *form = NULL;
    if (!csr || asprintf(&form, "ref=%s&code=%s&csr=%s", ref_v, code_v, csr) < 0) form = NULL;
    r = form ? certify(env, port, addr, path, form, media, key, pw) : set_err(ERR_ARG);
    EVP_PKEY_free(key);
    OPENSSL_free(der);
    free(csr);
    free(ref_v);
    free(code_v);
    free(form);
    return r;
}

/* Renew: a new key pair for the certificate's subject, asked for with the current key; the new
 * certificate is stored under new_pw. */
static int renew(JNIEnv *env, int port, const char *addr, int media, const char *subject, const char *issuer, const char *old_pw, const char *new_pw) {
    EVP_PKEY *old, *key = NULL;
    X509 *x509;
    int r = open_key(media, subject, issuer, "", old_pw, &old, &x509);
    if (r) return r;
    unsigned char *der = NULL;
    int len = new_request(&key, &der);
    char *csr = len > 0 ? b64(der, len) : NULL, *sig = len > 0 ? signature(old, der, len) : NULL, *serial = serial_of(x509), *form = NULL;
    if (!csr || !sig || asprintf(&form, "serial=%s&csr=%s&sig=%s", serial, csr, sig) < 0) form = NULL;
    r = form ? certify(env, port, addr, "/ca/renew", form, media, key, new_pw) : set_err(ERR_ARG);
    EVP_PKEY_free(old);
    EVP_PKEY_free(key);
    X509_free(x509);
    OPENSSL_free(der);
    free(csr);
    free(sig);
    free(serial);
    free(form);
    return r;
}

/* Revoke: asked for with the certificate's key. Once the CA has revoked it, its record says so,
 * and the store lists it as no longer valid (state 2). */
static int revoke_cert(JNIEnv *env, int port, const char *addr, int media, const char *subject, const char *issuer, int reason, const char *pw) {
    EVP_PKEY *key;
    X509 *x509;
    int r = open_key(media, subject, issuer, "", pw, &key, &x509);
    if (r) return r;
    char *serial = serial_of(x509), *message = NULL, *sig = NULL, *form = NULL;
    unsigned char *reply = NULL;
    size_t n;
    if (asprintf(&message, "revoke %s %d", serial, reason) < 0) message = NULL;
    sig = message ? signature(key, message, strlen(message)) : NULL;
    if (!sig || asprintf(&form, "serial=%s&reason=%d&sig=%s", serial, reason, sig) < 0) form = NULL;
    r = form ? call(env, addr, port, "POST", "/ca/revoke", FORM, form, strlen(form), NULL, NULL, &reply, &n) : set_err(ERR_ARG);
    cert c;
    if (!r && find_cert(media, subject, issuer, "", &c)) {
        snprintf(c.revoked, sizeof c.revoked, "revoked");
        r = save_cert(&c);
    }
    EVP_PKEY_free(key);
    X509_free(x509);
    free(serial);
    free(message);
    free(sig);
    free(form);
    free(reply);
    return r;
}

FN(jint, requestCertificate)(E, jint port, jstring addr, jint media, jstring ref, jstring code, jint ca_type, jbyteArray pw, jint option, jstring ca_name, jstring ra_name) {
    return issue(env, port, S(env, addr), "/ca/issue", media, S(env, ref), S(env, code), B(env, pw));
}

FN(jint, requestCertificateWithKDF)(E, jint port, jstring addr, jint media, jstring ref, jstring code, jint ca_type, jbyteArray random, jstring enc, jint option, jstring id, jstring id_pw) {
    return issue(env, port, S(env, addr), "/ca/issue", media, S(env, ref), S(env, code), KDF(env, random, enc));
}

FN(jint, reissueCertificate)(E, jint port, jstring addr, jint media, jstring ref, jstring code, jint index, jbyteArray pw) {
    return issue(env, port, S(env, addr), "/ca/reissue", media, S(env, ref), S(env, code), B(env, pw));
}

FN(jint, reissueCertificateWithKDF)(E, jint port, jstring addr, jint media, jstring ref, jstring code, jint index, jbyteArray random, jstring enc) {
    return issue(env, port, S(env, addr), "/ca/reissue", media, S(env, ref), S(env, code), KDF(env, random, enc));
}

FN(jint, renewCertificate)(E, jint port, jstring addr, jstring subject, jint media, jint ca_type, jbyteArray old_pw, jbyteArray new_pw, jint option) {
    return renew(env, port, S(env, addr), media, S(env, subject), "", B(env, old_pw), B(env, new_pw));
}

FN(jint, renewCertificateWithKDF)(E, jint port, jstring addr, jstring subject, jint media, jint ca_type, jbyteArray random, jstring old_enc, jstring new_enc, jint option) {
    return renew(env, port, S(env, addr), media, S(env, subject), "", KDF(env, random, old_enc), KDF(env, random, new_enc));
}

FN(jint, renewCertificateWithIssuerRDNWithKDF)(E, jint port, jstring addr, jstring subject, jstring issuer, jint media, jint ca_type, jbyteArray random, jstring old_enc, jstring new_enc, jint option) {
    return renew(env, port, S(env, addr), media, S(env, subject), S(env, issuer), KDF(env, random, old_enc), KDF(env, random, new_enc));
}

FN(jint, revokeCertificate)(E, jint port, jstring addr, jstring subject, jint media, jint ca_type, jint reason, jint option, jbyteArray pw) {
    return revoke_cert(env, port, S(env, addr), media, S(env, subject), "", reason, B(env, pw));
}

FN(jint, revokeCertificateWithKDF)(E, jint port, jstring addr, jstring subject, jint media, jint ca_type, jint reason, jint option, jbyteArray random, jstring enc) {
    return revoke_cert(env, port, S(env, addr), media, S(env, subject), "", reason, KDF(env, random, enc));
}

FN(jint, revokeCertificateWithIssuerRDNWithKDF)(E, jint port, jstring addr, jstring subject, jstring issuer, jint media, jint ca_type, jint reason, jint option, jbyteArray random, jstring enc) {
    return revoke_cert(env, port, S(env, addr), media, S(env, subject), S(env, issuer), reason, KDF(env, random, enc));
}
