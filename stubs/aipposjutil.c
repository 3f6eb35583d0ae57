/*
 * Stand-in for the native AIP tracer library (libaipposjutil.so), a host part
 * this machine lacks. AipTracerUtil.isTracerOn(name) asks it whether the named
 * tracer is on; here a tracer is on when the environment variable of that
 * name is "ON".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jboolean JNICALL
Java_com_ibm_jutil_tracing_AipTracerUtil_isTracerOn(JNIEnv *env, jclass cls, jstring name)
{
    const char *tracer;
    const char *value;
    jboolean on;

    if (name == NULL)
        return JNI_FALSE;
    tracer = (*env)->GetStringUTFChars(env, name, NULL);
    if (tracer == NULL)
        return JNI_FALSE;
    value = getenv(tracer);
    on = (value != NULL && strcmp(value, "ON") == 0) ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, name, tracer);
    return on;
}
