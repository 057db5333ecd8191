/*
 * Stand-in for the game's native library cocos2dlua (the engine and the game are not rebuilt
 * here). The game-side callbacks log the arguments they receive with android.util.Log under the
 * tag "game"; ZIMLameUtility's natives hand on to libmp3lame.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static void game_log(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_bridetia_liyang_TakePhoto_nativeTakePhotoFinished(JNIEnv *env, jclass cls, jboolean ok, jdouble width, jdouble height)
{
	char text[128];
	snprintf(text, sizeof text, "nativeTakePhotoFinished %s %g %g", ok ? "true" : "false", width, height);
	game_log(env, text);
}

JNIEXPORT void JNICALL Java_com_bridetia_liyang_LocationUtility_nativeLocateSucc(JNIEnv *env, jclass cls, jdouble longitude, jdouble latitude, jstring address)
{
	char text[256];
	const char *chars = (*env)->GetStringUTFChars(env, address, NULL);
	snprintf(text, sizeof text, "nativeLocateSucc %.6f %.6f %s", longitude, latitude, chars);
	(*env)->ReleaseStringUTFChars(env, address, chars);
	game_log(env, text);
}

JNIEXPORT void JNICALL Java_com_bridetia_liyang_LocationUtility_nativeLocateFailed(JNIEnv *env, jclass cls)
{
	game_log(env, "nativeLocateFailed");
}

JNIEXPORT void JNICALL Java_com_bridetia_liyang_Weixin_nativeGetWeixinCode(JNIEnv *env, jclass cls, jstring code)
{
	char text[256];
	const char *chars = (*env)->GetStringUTFChars(env, code, NULL);
	snprintf(text, sizeof text, "nativeGetWeixinCode %s", chars);
	(*env)->ReleaseStringUTFChars(env, code, chars);
	game_log(env, text);
}

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_bridetia_liyang_ZIMLameUtility_init(JNIEnv *env, jclass cls, jint inSampleRate, jint inNumChannels, jint outSampleRate, jint outBitrate, jint quality)
{
	if (lame != NULL)
		lame_close(lame);
	lame = lame_init();
	lame_set_in_samplerate(lame, inSampleRate);
	lame_set_num_channels(lame, inNumChannels);
	lame_set_out_samplerate(lame, outSampleRate);
	lame_set_brate(lame, outBitrate);
	lame_set_quality(lame, quality);
	lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_bridetia_liyang_ZIMLameUtility_encode(JNIEnv *env, jclass cls, jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf)
{
	jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
	jshort *right = bufferRight == NULL ? left : (*env)->GetShortArrayElements(env, bufferRight, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int written = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	if (bufferRight != NULL)
		(*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
	return written;
}

JNIEXPORT jint JNICALL Java_com_bridetia_liyang_ZIMLameUtility_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int written = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return written;
}

JNIEXPORT void JNICALL Java_com_bridetia_liyang_ZIMLameUtility_close(JNIEnv *env, jclass cls)
{
	if (lame != NULL)
		lame_close(lame);
	lame = NULL;
}
