/* Stand-in for the native core of the softphone SDK (libsoftphone.so), which is not part of this
 * build. It implements the `native` methods of the Java code the plainest way that lets that code
 * run; where there is real work to do it calls small Java methods (JNI upcalls).
 * Built by `tools/android-build.sh jni` into target/native/libsoftphone.so and loaded with
 * System.loadLibrary("softphone") by Instance.loadLibrary. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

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

/* ContactsUtil.logIn/logOut/getLoginState: the contact sources the user is logged in to, by value. */
#define MAX_SOURCES 64
static char *logged_in[MAX_SOURCES];

static int source_slot(JNIEnv *env, jobject source, int add) {
    jclass cls = (*env)->GetObjectClass(env, source);
    jstring value = (*env)->GetObjectField(env, source, (*env)->GetFieldID(env, cls, "value", "Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int slot = -1, free_slot = -1;
    for (int i = 0; i < MAX_SOURCES && slot < 0; i++) {
        if (logged_in[i] && strcmp(logged_in[i], chars) == 0) slot = i;
        else if (!logged_in[i] && free_slot < 0) free_slot = i;
    }
    if (slot < 0 && add && free_slot >= 0) logged_in[slot = free_slot] = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return slot;
}

JNIEXPORT void JNICALL Java_cz_dorvezo_libsoftphone_internal_ContactsUtil_logIn(JNIEnv *env, jclass cls, jobject source) {
    (void) cls;
    source_slot(env, source, 1);
}

JNIEXPORT void JNICALL Java_cz_dorvezo_libsoftphone_internal_ContactsUtil_logOut(JNIEnv *env, jclass cls, jobject source) {
    (void) cls;
    int slot = source_slot(env, source, 0);
    if (slot >= 0) {
        free(logged_in[slot]);
        logged_in[slot] = NULL;
    }
}

JNIEXPORT jobject JNICALL Java_cz_dorvezo_libsoftphone_internal_ContactsUtil_getLoginState(JNIEnv *env, jclass cls,
                                                                                        jobject source) {
    (void) cls;
    jclass state = (*env)->FindClass(env, "cz/dorvezo/libsoftphone/contacts/LoginState");
    const char *name = source_slot(env, source, 0) >= 0 ? "LoggedIn" : "LoggedOut";
    return (*env)->GetStaticObjectField(env, state,
        (*env)->GetStaticFieldID(env, state, name, "Lcz/dorvezo/libsoftphone/contacts/LoginState;"));
}

/* ContactsUtil.getBlf: presence comes from a presence server, and none is here. */
JNIEXPORT jobject JNICALL Java_cz_dorvezo_libsoftphone_internal_ContactsUtil_getBlf(JNIEnv *env, jclass cls,
                                                                                 jstring source_id, jstring contact_id) {
    (void) env; (void) cls; (void) source_id; (void) contact_id;
    return NULL;
}

/* Application.Path: the folders of the app, from the application context (AndroidUtil). */
static jobject app_context(JNIEnv *env) {
    jclass util = (*env)->FindClass(env, "cz/dorvezo/ali/AndroidUtil");
    return (*env)->CallStaticObjectMethod(env, util,
        (*env)->GetStaticMethodID(env, util, "getApplicationContext", "()Landroid/content/Context;"));
}

static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    return (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig));
}

/* data(): getDir("data", MODE_PRIVATE), the folder CloudphoneApplication keeps its provisioning in. */
JNIEXPORT jobject JNICALL Java_cz_dorvezo_app_Application_00024Path_data(JNIEnv *env, jclass cls) {
    (void) cls;
    jobject context = app_context(env);
    jmethodID get_dir = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context), "getDir",
                                            "(Ljava/lang/String;I)Ljava/io/File;");
    return (*env)->CallObjectMethod(env, context, get_dir, (*env)->NewStringUTF(env, "data"), (jint) 0);
}

JNIEXPORT jobject JNICALL Java_cz_dorvezo_app_Application_00024Path_cache(JNIEnv *env, jclass cls) {
    (void) cls;
    return call_object(env, app_context(env), "getCacheDir", "()Ljava/io/File;");
}

/* temp(): a "tmp" folder in the cache folder, made when missing. */
JNIEXPORT jobject JNICALL Java_cz_dorvezo_app_Application_00024Path_temp(JNIEnv *env, jclass cls) {
    jclass file = (*env)->FindClass(env, "java/io/File");
    jobject temp = (*env)->NewObject(env, file, (*env)->GetMethodID(env, file, "<init>", "(Ljava/io/File;Ljava/lang/String;)V"),
                                     Java_cz_dorvezo_app_Application_00024Path_cache(env, cls), (*env)->NewStringUTF(env, "tmp"));
    (*env)->CallBooleanMethod(env, temp, (*env)->GetMethodID(env, file, "mkdirs", "()Z"));
    return temp;
}

/* CloudphoneApplication.createContext: the provisioning goes to the engine (Instance.provision), the
 * one context object comes from CloudphoneContext.create() and becomes Instance.preferences. */
JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_createContext(JNIEnv *env, jobject self,
                                                                                            jobject provisioning) {
    (void) self;
    jclass instance = (*env)->FindClass(env, "cz/dorvezo/libsoftphone/Instance");
    (*env)->CallStaticVoidMethod(env, instance,
        (*env)->GetStaticMethodID(env, instance, "provision", "(Lcz/dorvezo/ali/Xml;)V"), provisioning);
    if ((*env)->ExceptionCheck(env)) return;
    jclass context_cls = (*env)->FindClass(env, "cz/dorvezo/cloudsoftphone/content/CloudphoneContext");
    jobject context = (*env)->CallStaticObjectMethod(env, context_cls,
        (*env)->GetStaticMethodID(env, context_cls, "create", "()Lcz/dorvezo/cloudsoftphone/content/CloudphoneContext;"));
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->SetStaticObjectField(env, instance,
        (*env)->GetStaticFieldID(env, instance, "preferences", "Lcz/dorvezo/libsoftphone/Preferences;"), context);
}

/* requestReset/resetIfRequested: a requested reset deletes the provisioning and calls onReset(). */
static int reset_requested = 0;

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_requestReset(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    reset_requested = 1;
}

JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_resetIfRequested(JNIEnv *env, jobject self) {
    if (!reset_requested) return;
    reset_requested = 0;
    jobject file = call_object(env, self, "getProvisioningFile", "()Ljava/io/File;");
    (*env)->CallBooleanMethod(env, file, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, file), "delete", "()Z"));
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onReset", "()V"));
}

/* reprovision: reads the stored provisioning again, gives it to the engine when it parses, and
 * reports whether it did (onReprovisioningResult). */
JNIEXPORT void JNICALL Java_cz_dorvezo_cloudsoftphone_app_CloudphoneApplication_reprovision(JNIEnv *env, jobject self) {
    jobject file = call_object(env, self, "getProvisioningFile", "()Ljava/io/File;");
    jclass stream_cls = (*env)->FindClass(env, "java/io/FileInputStream");
    jobject stream = (*env)->NewObject(env, stream_cls, (*env)->GetMethodID(env, stream_cls, "<init>", "(Ljava/io/File;)V"), file);
    jobject xml = NULL;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
    } else {
        jclass xml_cls = (*env)->FindClass(env, "cz/dorvezo/ali/Xml");
        xml = (*env)->CallStaticObjectMethod(env, xml_cls,
            (*env)->GetStaticMethodID(env, xml_cls, "parse", "(Ljava/io/InputStream;)Lcz/dorvezo/ali/Xml;"), stream);
    }
    if (xml != NULL) {
        jclass instance = (*env)->FindClass(env, "cz/dorvezo/libsoftphone/Instance");
        (*env)->CallStaticVoidMethod(env, instance,
            (*env)->GetStaticMethodID(env, instance, "provision", "(Lcz/dorvezo/ali/Xml;)V"), xml);
    }
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onReprovisioningResult", "(Z)V"),
                           (jboolean) (xml != NULL));
}
