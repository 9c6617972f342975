/*
 * Stand-in for libAppIron-Suite, the AppIron Suite detection engine (not available here).
 * The engine checks the licence it is handed at init and module reload; this stand-in can verify
 * none, so it refuses every licence (init remembers the suite folder all the same). The module
 * version is read from where each link points (<file>.<version>). The engine's own work (detection,
 * OTP, secret encoding, package list) is not here: those calls throw SuiteServiceException.
 */
#include <dirent.h>
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define LICENSE_REFUSED -2

static char suite_path[PATH_MAX];

static jint no_engine(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/eltenor/appiron/suite/service/exception/SuiteServiceException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, "AppIron Suite engine is not in this build");
    return 0;
}

/*
 * The version suffix of the copy <name>.<version> that the link <name> points at; where the host
 * makes no links, of the one versioned copy in the folder; "" when there is none.
 */
static void linked_version(const char *name, char *out, size_t size) {
    char link[PATH_MAX], target[PATH_MAX];
    out[0] = '\0';
    snprintf(link, sizeof link, "%s/%s", suite_path, name);
    ssize_t len = readlink(link, target, sizeof target - 1);
    size_t prefix = strlen(link) + 1;
    if (len > 0) {
        target[len] = '\0';
        if ((size_t) len > prefix && strncmp(target, link, prefix - 1) == 0) snprintf(out, size, "%s", target + prefix);
        return;
    }
    DIR *dir = opendir(suite_path);
    if (dir == NULL) return;
    size_t name_len = strlen(name);
    struct dirent *entry;
    while ((entry = readdir(dir)) != NULL) {
        if (strncmp(entry->d_name, name, name_len) == 0 && entry->d_name[name_len] == '.' && entry->d_name[name_len + 1]) {
            snprintf(out, size, "%s", entry->d_name + name_len + 1);
            break;
        }
    }
    closedir(dir);
}

JNIEXPORT jint JNICALL Java_com_eltenor_appiron_suite_service_module_SuiteFile_n2643d(JNIEnv *env, jobject self, jstring license, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(suite_path, sizeof suite_path, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return access(suite_path, R_OK) == 0 ? LICENSE_REFUSED : -1;
}

JNIEXPORT jint JNICALL Java_com_eltenor_appiron_suite_service_module_SuiteFile_n2643e(JNIEnv *env, jobject self, jstring license, jbyte type) {
    return suite_path[0] != '\0' && access(suite_path, R_OK) == 0 ? LICENSE_REFUSED : -1;
}

JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_service_module_SuiteFile_n2643a(JNIEnv *env, jobject self) {
    char core[256], policy[256], json[600];
    linked_version("dtm-asc", core, sizeof core);
    linked_version("policy.dat", policy, sizeof policy);
    snprintf(json, sizeof json, "{\"core\":\"%s\",\"policyData\":%d}", core, atoi(policy));
    return (*env)->NewStringUTF(env, json);
}

JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_AppIronSuite_n2643f(JNIEnv *env, jobject self, jstring otp) { no_engine(env); return NULL; }
JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_AppIronSuite_n2643g(JNIEnv *env, jobject self, jbyteArray otp) { no_engine(env); return NULL; }
JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_AppIronSuite_n2643b(JNIEnv *env, jobject self) { no_engine(env); return NULL; }
JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_AppIronSuite_n2643c(JNIEnv *env, jobject self, jstring license) { no_engine(env); return NULL; }
JNIEXPORT jstring JNICALL Java_com_eltenor_appiron_suite_AppIronSuite_n2643h(JNIEnv *env, jobject self, jstring license, jstring url) { no_engine(env); return NULL; }
