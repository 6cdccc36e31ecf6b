/* Stand-in for the native core of the softphone SDK (libsoftphone.so), which is not part of this
 * build. It implements the `native` methods of the Java code the plainest way that lets that code
 * run; where there is real work to do it calls small Java methods (JNI upcalls).
 * Built by `tools/android-build.sh jni` into target/native/libsoftphone.so and loaded with
 * System.loadLibrary("softphone") by Instance.loadLibrary. */
#include <jni.h>

/* ImmediateLog.logNative: android.util.Log.println, levels 1..5 -> DEBUG..ASSERT, location appended. */
JNIEXPORT void JNICALL Java_cz_dorvezo_ali_internal_ImmediateLog_logNative(JNIEnv *env, jclass cls, jint level,
                                                                           jstring tag, jstring message,
                                                                           jstring location) {
    (void) cls;
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    if (log == NULL || string == NULL) return;
    jmethodID println = (*env)->GetStaticMethodID(env, log, "println", "(ILjava/lang/String;Ljava/lang/String;)I");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jint priority = level < 1 ? 3 : level > 5 ? 7 : level + 2;
    jstring text = (*env)->CallObjectMethod(env, message, concat, (*env)->NewStringUTF(env, " @ "));
    text = (*env)->CallObjectMethod(env, text, concat, location);
    (*env)->CallStaticIntMethod(env, log, println, priority, tag, text);
}

/* MessageLoopController.handleMessages: the stand-in has no native message queue to drain. */
JNIEXPORT void JNICALL Java_cz_dorvezo_ali_internal_MessageLoopController_handleMessages(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}

/* BeltJNI.closeNative: the stand-in allocates no native belts, so there is nothing to free. */
JNIEXPORT void JNICALL Java_cz_dorvezo_ali_belts_BeltJNI_closeNative(JNIEnv *env, jobject self, jlong ptr) {
    (void) env; (void) self; (void) ptr;
}
