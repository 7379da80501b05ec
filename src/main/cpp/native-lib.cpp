// native-lib: hands MyApplication the key that signs every backend request.
// The key is given to the build as a setting (the Maven property native.key); it is empty by default.
#include <jni.h>

#ifndef AUTH_KEY
#define AUTH_KEY ""
#endif

extern "C" JNIEXPORT jstring JNICALL
Java_com_taotao_doubanzhaofang_MyApplication_stringFromJNI(JNIEnv *env, jobject /* this */) {
    return env->NewStringUTF(AUTH_KEY);
}
