/*
 * Stand-in for the vendor's native signing library (lib_All_ATET_Market_Cryptoex.so and
 * lib_All_ATET_Market_Crypto.so), which cannot be had. It gives the two natives of
 * com.galdevik.api.utils.EncryptUtils:
 *   mencrypt(in)     lowercase hex MD5 of the UTF-8 bytes of in
 *   encrypt(in, key) lowercase hex HMAC-SHA1 of the UTF-8 bytes of in, keyed with the UTF-8 bytes of key
 * A null in (or key) gives null. The digests are computed by the JDK's java.security.MessageDigest and
 * javax.crypto.Mac, called through JNI.
 */
#include <jni.h>

/* new String(s) bytes in UTF-8, or NULL with an exception pending */
static jbyteArray utf8_bytes(JNIEnv *env, jstring s)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    if (string_class == NULL) {
        return NULL;
    }
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    if (get_bytes == NULL) {
        return NULL;
    }
    jstring charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) {
        return NULL;
    }
    return (jbyteArray) (*env)->CallObjectMethod(env, s, get_bytes, charset);
}

/* lowercase hex of the bytes, or NULL with an exception pending */
static jstring to_hex(JNIEnv *env, jbyteArray digest)
{
    static const char digits[] = "0123456789abcdef";
    char hex[2 * 64 + 1];
    jsize len = (*env)->GetArrayLength(env, digest);
    jbyte bytes[64];
    jsize i;

    if (len > 64) {
        len = 64;
    }
    (*env)->GetByteArrayRegion(env, digest, 0, len, bytes);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    for (i = 0; i < len; i++) {
        unsigned char b = (unsigned char) bytes[i];
        hex[2 * i] = digits[b >> 4];
        hex[2 * i + 1] = digits[b & 0x0f];
    }
    hex[2 * len] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL
Java_com_galdevik_api_utils_EncryptUtils_mencrypt(JNIEnv *env, jclass clazz, jstring in)
{
    if (in == NULL) {
        return NULL;
    }
    jbyteArray data = utf8_bytes(env, in);
    if (data == NULL) {
        return NULL;
    }
    jclass md_class = (*env)->FindClass(env, "java/security/MessageDigest");
    if (md_class == NULL) {
        return NULL;
    }
    jmethodID get_instance = (*env)->GetStaticMethodID(env, md_class, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, md_class, "digest", "([B)[B");
    if (get_instance == NULL || digest == NULL) {
        return NULL;
    }
    jstring algorithm = (*env)->NewStringUTF(env, "MD5");
    if (algorithm == NULL) {
        return NULL;
    }
    jobject md = (*env)->CallStaticObjectMethod(env, md_class, get_instance, algorithm);
    if (md == NULL) {
        return NULL;
    }
    jbyteArray result = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, data);
    if (result == NULL) {
        return NULL;
    }
    return to_hex(env, result);
}

JNIEXPORT jstring JNICALL
Java_com_galdevik_api_utils_EncryptUtils_encrypt(JNIEnv *env, jclass clazz, jstring in, jstring key)
{
    if (in == NULL || key == NULL) {
        return NULL;
    }
    jbyteArray data = utf8_bytes(env, in);
    if (data == NULL) {
        return NULL;
    }
    jbyteArray key_bytes = utf8_bytes(env, key);
    if (key_bytes == NULL) {
        return NULL;
    }
    jstring algorithm = (*env)->NewStringUTF(env, "HmacSHA1");
    if (algorithm == NULL) {
        return NULL;
    }

    jclass spec_class = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (spec_class == NULL) {
        return NULL;
    }
    jmethodID spec_init = (*env)->GetMethodID(env, spec_class, "<init>", "([BLjava/lang/String;)V");
    if (spec_init == NULL) {
        return NULL;
    }
    jobject spec = (*env)->NewObject(env, spec_class, spec_init, key_bytes, algorithm);
    if (spec == NULL) {
        return NULL;
    }

    jclass mac_class = (*env)->FindClass(env, "javax/crypto/Mac");
    if (mac_class == NULL) {
        return NULL;
    }
    jmethodID get_instance = (*env)->GetStaticMethodID(env, mac_class, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Mac;");
    jmethodID mac_init = (*env)->GetMethodID(env, mac_class, "init", "(Ljava/security/Key;)V");
    jmethodID do_final = (*env)->GetMethodID(env, mac_class, "doFinal", "([B)[B");
    if (get_instance == NULL || mac_init == NULL || do_final == NULL) {
        return NULL;
    }
    jobject mac = (*env)->CallStaticObjectMethod(env, mac_class, get_instance, algorithm);
    if (mac == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, mac, mac_init, spec);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray result = (jbyteArray) (*env)->CallObjectMethod(env, mac, do_final, data);
    if (result == NULL) {
        return NULL;
    }
    return to_hex(env, result);
}
