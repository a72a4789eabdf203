/* Stand-in for the game's native library libcocos2dcpp: the player's total score is
   the system property "game.totalScore" that the run sets (0 when it is not set). */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_IxleLio_JNICommon_GameServicesHelper_getUserTotalScore(JNIEnv *env, jclass cls)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "game.totalScore"));
	if (value == NULL)
		return 0;
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	jint score = atoi(text);
	(*env)->ReleaseStringUTFChars(env, value, text);
	return score;
}
