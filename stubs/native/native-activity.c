/*
 * Stand-in for the game's native engine, libnative-activity, which is not rebuilt here. It draws
 * nothing: it reports each call through android.util.Log under the tag "NativeEngine", presents
 * one frame per loop through the activity's SwapBuffers(), and ends its loop once BACK (key 4) has
 * been input.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static int backPressed = 0;

static void logCall(JNIEnv *env, const char *format, ...)
{
    char message[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "NativeEngine"),
                                (*env)->NewStringUTF(env, message));
}

/* Logs "<call><value>)". */
static void logString(JNIEnv *env, const char *call, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    logCall(env, "%s%s)", call, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_allatia_JNexusInterface_##name

NATIVE(void, androidinit)(JNIEnv *env, jclass cls, jobject activity, jint width, jint height)
{
    backPressed = 0;
    logCall(env, "androidinit(%dx%d)", width, height);
}

NATIVE(void, androidsetscreentype)(JNIEnv *env, jclass cls, jint type)
{
    logCall(env, "androidsetscreentype(%d)", type);
}

NATIVE(jint, androidkeyinput)(JNIEnv *env, jclass cls, jint key, jint state)
{
    if (key == 4)
        backPressed = 1;
    logCall(env, "androidkeyinput(%d,%d)", key, state);
    return 1;
}

NATIVE(jint, androidcharinput)(JNIEnv *env, jclass cls, jint character, jint scancode)
{
    logCall(env, "androidcharinput(%d,%d)", character, scancode);
    return 1;
}

NATIVE(jboolean, androidnativeloop)(JNIEnv *env, jclass cls, jobject activity)
{
    jmethodID swap = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "SwapBuffers", "()V");
    (*env)->CallVoidMethod(env, activity, swap);
    logCall(env, "androidnativeloop() %s", backPressed ? "ends" : "swapped");
    return backPressed ? JNI_FALSE : JNI_TRUE;
}

NATIVE(void, androidsetpath)(JNIEnv *env, jclass cls, jstring path)
{
    logString(env, "androidsetpath(", path);
}

NATIVE(void, setpaused)(JNIEnv *env, jclass cls, jboolean paused)
{
    logCall(env, "setpaused(%d)", paused);
}

NATIVE(void, setstopped)(JNIEnv *env, jclass cls, jboolean stopped)
{
    logCall(env, "setstopped(%d)", stopped);
}

NATIVE(void, userpresent)(JNIEnv *env, jclass cls, jboolean present)
{
    logCall(env, "userpresent(%d)", present);
}

NATIVE(void, androidsurfacechanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
    logCall(env, "androidsurfacechanged(%dx%d)", width, height);
}

NATIVE(void, setassetmanager)(JNIEnv *env, jclass cls, jobject assetManager)
{
    logCall(env, "setassetmanager(%s)", assetManager ? "set" : "null");
}

NATIVE(void, setobbpath)(JNIEnv *env, jclass cls, jboolean main, jstring path)
{
    logString(env, main ? "setobbpath(1," : "setobbpath(0,", path);
}
