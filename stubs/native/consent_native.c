/*
 * Stand-in for the game's native library that receives the consent callbacks of
 * com.cydevan.beacon.tcfconsent.NativeListener. In the game the host loads the real one; here
 * the build compiles this file for the machine it runs on and the example loads it.
 * Each call is handed on to Java's System.out, naming the native object (ptr) and the arguments.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_cydevan_beacon_tcfconsent_NativeListener_dialogShowing(JNIEnv *env, jobject self, jlong ptr)
{
    char line[128];
    snprintf(line, sizeof line, "native %lld: dialogShowing", (long long)ptr);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_cydevan_beacon_tcfconsent_NativeListener_error(JNIEnv *env, jobject self, jlong ptr, jint status, jint error, jstring message)
{
    char line[1024];
    const char *text = (*env)->GetStringUTFChars(env, message, NULL);
    snprintf(line, sizeof line, "native %lld: error status=%d error=%d message=%s", (long long)ptr, (int)status, (int)error, text);
    (*env)->ReleaseStringUTFChars(env, message, text);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_cydevan_beacon_tcfconsent_NativeListener_success(JNIEnv *env, jobject self, jlong ptr, jint status)
{
    char line[128];
    snprintf(line, sizeof line, "native %lld: success status=%d", (long long)ptr, (int)status);
    report(env, line);
}
