/*
 * libudid: native part of com.lorrarex.doraemon.util.UDIDUtils.
 *
 * A UDID is the 32 lower-case hex digits of a random UUID followed by 8 hex digits of check:
 * the FNV-1a (32 bit) hash of those 32 digits. A UDID is valid when it has exactly this shape
 * and its check matches the one computed again from its first 32 digits.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define UUID_LEN 32
#define CHECK_LEN 8

static int is_uuid_hex(const char *s) {
    int i;
    for (i = 0; i < UUID_LEN; i++) {
        char c = s[i];
        if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f'))) {
            return 0;
        }
    }
    return 1;
}

/* Writes the 8 hex digits of the check of the 32 digits in uuid, and a terminating 0, to out. */
static void make_check(const char *uuid, char *out) {
    uint32_t hash = 2166136261u;
    int i;
    for (i = 0; i < UUID_LEN; i++) {
        hash ^= (unsigned char) uuid[i];
        hash *= 16777619u;
    }
    snprintf(out, CHECK_LEN + 1, "%08x", (unsigned int) hash);
}

/* Returns null when the argument is not 32 lower-case hex digits. */
JNIEXPORT jstring JNICALL
Java_com_lorrarex_doraemon_util_UDIDUtils_generateUDID(JNIEnv *env, jclass clazz, jstring uuid) {
    char udid[UUID_LEN + CHECK_LEN + 1];
    const char *s;
    jstring result = NULL;
    if (uuid == NULL) {
        return NULL;
    }
    s = (*env)->GetStringUTFChars(env, uuid, NULL);
    if (s == NULL) {
        return NULL;
    }
    if (strlen(s) == UUID_LEN && is_uuid_hex(s)) {
        memcpy(udid, s, UUID_LEN);
        make_check(s, udid + UUID_LEN);
        result = (*env)->NewStringUTF(env, udid);
    }
    (*env)->ReleaseStringUTFChars(env, uuid, s);
    return result;
}

JNIEXPORT jboolean JNICALL
Java_com_lorrarex_doraemon_util_UDIDUtils_isUDIDValid(JNIEnv *env, jclass clazz, jstring udid) {
    char check[CHECK_LEN + 1];
    const char *s;
    jboolean valid = JNI_FALSE;
    if (udid == NULL) {
        return JNI_FALSE;
    }
    s = (*env)->GetStringUTFChars(env, udid, NULL);
    if (s == NULL) {
        return JNI_FALSE;
    }
    if (strlen(s) == UUID_LEN + CHECK_LEN && is_uuid_hex(s)) {
        make_check(s, check);
        valid = memcmp(check, s + UUID_LEN, CHECK_LEN) == 0 ? JNI_TRUE : JNI_FALSE;
    }
    (*env)->ReleaseStringUTFChars(env, udid, s);
    return valid;
}
