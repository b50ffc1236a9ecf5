/*
 * Stand-in for the packer's native library libandroidrepublicz.so. It decodes and registers no
 * hidden code: MelraRel.classesInit0 does nothing, and BTGActivity's lifecycle and input methods
 * hand on to android.app.Activity's method of the same name, as the engine's activity does;
 * onCreate also creates the UnityPlayer, which makes the activity Unity's current one.
 */
#include <jni.h>

static jmethodID activity_method(JNIEnv *env, jclass *activity, const char *name, const char *sig) {
	*activity = (*env)->FindClass(env, "android/app/Activity");
	return (*env)->GetMethodID(env, *activity, name, sig);
}

#define VOID_CALL(name, sig, ...) \
	jclass activity; \
	jmethodID method = activity_method(env, &activity, name, sig); \
	(*env)->CallNonvirtualVoidMethod(env, self, activity, method, ##__VA_ARGS__)

#define BOOLEAN_CALL(name, sig, ...) \
	jclass activity; \
	jmethodID method = activity_method(env, &activity, name, sig); \
	return (*env)->CallNonvirtualBooleanMethod(env, self, activity, method, ##__VA_ARGS__)

JNIEXPORT void JNICALL Java_org_melrarel_is_the_best_btg_MelraRel_classesInit0(JNIEnv *env, jclass cls, jint index) {
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onCreate(JNIEnv *env, jobject self, jobject bundle) {
	VOID_CALL("onCreate", "(Landroid/os/Bundle;)V", bundle);
	if ((*env)->ExceptionCheck(env)) return;
	jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
	jmethodID init = (*env)->GetMethodID(env, player, "<init>", "(Landroid/app/Activity;)V");
	jobject unityPlayer = (*env)->NewObject(env, player, init, self);
	if ((*env)->ExceptionCheck(env)) return;
	jfieldID field = (*env)->GetFieldID(env, (*env)->FindClass(env, "com/unity3d/player/BTGActivity"),
			"mUnityPlayer", "Lcom/unity3d/player/UnityPlayer;");
	(*env)->SetObjectField(env, self, field, unityPlayer);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onDestroy(JNIEnv *env, jobject self) {
	VOID_CALL("onDestroy", "()V");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onPause(JNIEnv *env, jobject self) {
	VOID_CALL("onPause", "()V");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onResume(JNIEnv *env, jobject self) {
	VOID_CALL("onResume", "()V");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onLowMemory(JNIEnv *env, jobject self) {
	VOID_CALL("onLowMemory", "()V");
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onTrimMemory(JNIEnv *env, jobject self, jint level) {
	VOID_CALL("onTrimMemory", "(I)V", level);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onConfigurationChanged(JNIEnv *env, jobject self, jobject config) {
	VOID_CALL("onConfigurationChanged", "(Landroid/content/res/Configuration;)V", config);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onWindowFocusChanged(JNIEnv *env, jobject self, jboolean hasFocus) {
	VOID_CALL("onWindowFocusChanged", "(Z)V", hasFocus);
}

JNIEXPORT void JNICALL Java_com_unity3d_player_BTGActivity_onNewIntent(JNIEnv *env, jobject self, jobject intent) {
	VOID_CALL("onNewIntent", "(Landroid/content/Intent;)V", intent);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_BTGActivity_dispatchKeyEvent(JNIEnv *env, jobject self, jobject event) {
	BOOLEAN_CALL("dispatchKeyEvent", "(Landroid/view/KeyEvent;)Z", event);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_BTGActivity_onKeyDown(JNIEnv *env, jobject self, jint keyCode, jobject event) {
	BOOLEAN_CALL("onKeyDown", "(ILandroid/view/KeyEvent;)Z", keyCode, event);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_BTGActivity_onKeyUp(JNIEnv *env, jobject self, jint keyCode, jobject event) {
	BOOLEAN_CALL("onKeyUp", "(ILandroid/view/KeyEvent;)Z", keyCode, event);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_BTGActivity_onTouchEvent(JNIEnv *env, jobject self, jobject event) {
	BOOLEAN_CALL("onTouchEvent", "(Landroid/view/MotionEvent;)Z", event);
}

JNIEXPORT jboolean JNICALL Java_com_unity3d_player_BTGActivity_onGenericMotionEvent(JNIEnv *env, jobject self, jobject event) {
	BOOLEAN_CALL("onGenericMotionEvent", "(Landroid/view/MotionEvent;)Z", event);
}
