/*
 * Stand-in for native-lib, the native library that AndroidLauncher loads (the original is not
 * part of the project). Built by the build with the machine's gcc and JNI headers.
 *  - nativeC, the check of the app's environment that gates the location tracker: answers false,
 *    so the check stays in force.
 *  - C, the purchase signature check: answers an empty result, so no signature verifies.
 *  - nativeE / nativeD, the codec of the database's text columns: return the bytes unchanged,
 *    so the database the project ships holds plain text.
 */
#include <jni.h>

#define FN(name) Java_ua_com_dortavan_vladimir_geography_AndroidLauncher_##name

static jbyteArray copy(JNIEnv *env, jbyteArray in) {
    if (in == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, in);
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, in, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL FN(C)(JNIEnv *env, jobject self, jstring key, jbyteArray encoded) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL FN(nativeE)(JNIEnv *env, jobject self, jbyteArray source, jint key) {
    return copy(env, source);
}

JNIEXPORT jbyteArray JNICALL FN(nativeD)(JNIEnv *env, jobject self, jbyteArray encoded, jint key) {
    return copy(env, encoded);
}

JNIEXPORT jboolean JNICALL FN(nativeC)(JNIEnv *env, jobject self, jobject context) {
    return JNI_FALSE;
}
