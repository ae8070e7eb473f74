/*
 * Stand-in for the vendor's native library eSellerate_java, which no registry serves.
 * It holds only the natives that com.zalvefen.eSellerateJNI.eSellerate callers use.
 * It stands in for a licence and billing service, so it always refuses: no serial
 * validates, no activation or purchase succeeds, and nothing is stored.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>

#define eSellerate_Result_FAILURE 1

/* The machine's stand-in for the Windows folder: the user's home directory. */
JNIEXPORT jstring JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_GetWindowsDirectory
  (JNIEnv *env, jobject self)
{
	const char *home = getenv("HOME");
	return (*env)->NewStringUTF(env, home != NULL ? home : ".");
}

/* Days since 2000-01-01 (946684800 seconds after the epoch), from the clock. */
JNIEXPORT jint JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_eSellerate_1Today
  (JNIEnv *env, jobject self)
{
	return (jint)((time(NULL) - 946684800L) / 86400L);
}

JNIEXPORT jint JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_eSellerate_1ValidateSerialNumber
  (JNIEnv *env, jobject self, jstring pid, jstring key, jstring email, jstring serial)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_eSellerate_1ActivateSerialNumber
  (JNIEnv *env, jobject self, jstring email, jstring serial, jstring key1, jboolean manual)
{
	return eSellerate_Result_FAILURE;
}

JNIEXPORT jlong JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_eSellerate_1ValidateActivation
  (JNIEnv *env, jobject self, jstring productId, jstring key1, jstring appName)
{
	return eSellerate_Result_FAILURE;
}

JNIEXPORT jlong JNICALL Java_com_zalvefen_eSellerateJNI_eSellerate_eSellerate_1Purchase
  (JNIEnv *env, jobject self, jstring pid, jstring appDescr, jstring version, jstring subscriptionId,
   jstring cartId, jstring ipVer, jboolean perpetual, jstring edition, jstring platformVer,
   jstring memo, jstring payCurrency, jstring payGateway)
{
	return eSellerate_Result_FAILURE;
}
