/*
 * Stand-in for the native game engine, which is not part of this project's source. It implements
 * every native method that the Java code declares, logs each call with its arguments through
 * android.util.Log under the tag "raz0r-engine", and gives these plain answers:
 *   NativeInit               true (the engine started)
 *   NativeTick               false (stay in front)
 *   onIAP_PurchaseComplete   true (consumable: consume it), but false (kept: acknowledge it) for a
 *                            SKU that begins with "unlock"
 * Every other method returns nothing.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "raz0r-engine"
#define BOOL(b) ((b) ? "true" : "false")

static void Log(JNIEnv *env, const char *format, ...)
{
	char message[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, TAG);
	jstring text = (*env)->NewStringUTF(env, message);
	(*env)->CallStaticIntMethod(env, log, info, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* A copy of a Java string, or "null"; the caller frees it. */
static char *Str(JNIEnv *env, jstring string)
{
	if (string == NULL)
		return strdup("null");
	const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return copy;
}

/* RazorNativeActivity */

JNIEXPORT jboolean JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_NativeInit(JNIEnv *env, jclass cls, jint width, jint height, jobject context)
{
	Log(env, "NativeInit(%d, %d)", width, height);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_NativeReloadGL(JNIEnv *env, jclass cls, jint width, jint height)
{
	Log(env, "NativeReloadGL(%d, %d)", width, height);
}

JNIEXPORT jboolean JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_NativeTick(JNIEnv *env, jclass cls, jobject context)
{
	Log(env, "NativeTick()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_NativeTouchEvent(JNIEnv *env, jclass cls, jint pointer, jfloat x, jfloat y, jint action, jboolean last)
{
	Log(env, "NativeTouchEvent(%d, %.1f, %.1f, %d, %s)", pointer, x, y, action, BOOL(last));
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_OnNativeInit(JNIEnv *env, jclass cls, jboolean success)
{
	Log(env, "OnNativeInit(%s)", BOOL(success));
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RazorNativeActivity_PickImageFromGalleryResult(JNIEnv *env, jclass cls, jboolean success, jstring path)
{
	char *p = Str(env, path);
	Log(env, "PickImageFromGalleryResult(%s, %s)", BOOL(success), p);
	free(p);
}

/* TextEnter */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_TextEnter_TextEnterResult(JNIEnv *env, jclass cls, jstring text)
{
	char *t = Str(env, text);
	Log(env, "TextEnterResult(%s)", t);
	free(t);
}

/* IAPBase */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1UpdateState(JNIEnv *env, jclass cls, jstring sku, jboolean owned)
{
	char *s = Str(env, sku);
	Log(env, "onIAP_UpdateState(%s, %s)", s, BOOL(owned));
	free(s);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1NewPrice(JNIEnv *env, jclass cls, jstring sku, jstring price)
{
	char *s = Str(env, sku), *p = Str(env, price);
	Log(env, "onIAP_NewPrice(%s, %s)", s, p);
	free(s);
	free(p);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1FinishedFetchingPrices(JNIEnv *env, jclass cls)
{
	Log(env, "onIAP_FinishedFetchingPrices()");
}

JNIEXPORT jboolean JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1PurchaseComplete(JNIEnv *env, jclass cls, jstring sku, jstring signature, jstring signedData)
{
	char *s = Str(env, sku), *sig = Str(env, signature), *data = Str(env, signedData);
	jboolean consumable = strncmp(s, "unlock", 6) != 0;
	Log(env, "onIAP_PurchaseComplete(%s, %s, %s) = %s", s, sig, data, BOOL(consumable));
	free(s);
	free(sig);
	free(data);
	return consumable;
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1ConsumeResult(JNIEnv *env, jclass cls, jstring sku, jstring receipt, jint responseCode)
{
	char *s = Str(env, sku), *r = Str(env, receipt);
	Log(env, "onIAP_ConsumeResult(%s, %s, %d)", s, r, responseCode);
	free(s);
	free(r);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_IAPBase_onIAP_1BuyError(JNIEnv *env, jclass cls, jint error)
{
	Log(env, "onIAP_BuyError(%d)", error);
}

/* AdMediationBase */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_AdMediationBase_AdStarted(JNIEnv *env, jclass cls, jint adtype, jint success)
{
	Log(env, "AdStarted(%d, %d)", adtype, success);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_AdMediationBase_AdEnded(JNIEnv *env, jclass cls, jint adtype, jint success)
{
	Log(env, "AdEnded(%d, %d)", adtype, success);
}

/* Play Games */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_GPGSignIn_Native_1GPGS_1LocalPlayerCallback(JNIEnv *env, jclass cls, jstring name, jstring id)
{
	char *n = Str(env, name), *i = Str(env, id);
	Log(env, "Native_GPGS_LocalPlayerCallback(%s, %s)", n, i);
	free(n);
	free(i);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_GPGSignIn_Native_1GPGS_1SignInStateCallback(JNIEnv *env, jclass cls, jint state)
{
	Log(env, "Native_GPGS_SignInStateCallback(%d)", state);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_GPGPlayer_Native_1GPGS_1SearchCallback(JNIEnv *env, jclass cls, jstring name, jstring id)
{
	char *n = Str(env, name), *i = Str(env, id);
	Log(env, "Native_GPGS_SearchCallback(%s, %s)", n, i);
	free(n);
	free(i);
}

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_GPGAchievements_Native_1GPGS_1GotAchievementsCallback(JNIEnv *env, jclass cls, jint count)
{
	Log(env, "Native_GPGS_GotAchievementsCallback(%d)", count);
}

/* RZCachedUrlImage */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RZCachedUrlImage_RZ_1CachedUrlImage_1PhotoRequestResult(JNIEnv *env, jclass cls, jlong object, jstring key, jboolean success, jstring path, jstring extra)
{
	char *k = Str(env, key), *p = Str(env, path), *e = Str(env, extra);
	Log(env, "RZ_CachedUrlImage_PhotoRequestResult(%lld, %s, %s, %s, %s)", (long long)object, k, BOOL(success), p, e);
	free(k);
	free(p);
	free(e);
}

/* RZHttpRequest: the body is logged as text, with bytes outside printable ASCII shown as '.'. */

JNIEXPORT void JNICALL Java_com_tordeno_dev_raz0r_RZHttpRequest_HttpRequestResult(JNIEnv *env, jclass cls, jlong object, jint status, jstring mimeType, jbyteArray response, jint count)
{
	char *m = Str(env, mimeType);
	char body[2048] = "null";
	if (response != NULL)
	{
		jsize length = (*env)->GetArrayLength(env, response);
		if (length > (jsize)sizeof(body) - 1)
			length = sizeof(body) - 1;
		(*env)->GetByteArrayRegion(env, response, 0, length, (jbyte *)body);
		for (jsize i = 0; i < length; i++)
			if (body[i] < 32 || body[i] > 126)
				body[i] = '.';
		body[length] = '\0';
	}
	Log(env, "HttpRequestResult(%lld, %d, %s, %s, %d)", (long long)object, status, m, body, count);
	free(m);
}
