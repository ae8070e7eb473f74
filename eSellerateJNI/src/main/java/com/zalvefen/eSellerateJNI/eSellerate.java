/*
 * Declares Java bindings for native eSellerate licensing routines for serial validation,
 * activation and purchase. It also keeps a small string property store, whose "serialNumber" entry
 * is exposed through a public getter. The native library loads once, at class initialization,
 * before any native method can run.
 */
package com.zalvefen.eSellerateJNI;

import java.util.Properties;

public class eSellerate
{
   public native String GetWindowsDirectory();
   
   public native int eSellerate_Today();
   
   public native int eSellerate_ValidateSerialNumber
   (String PID, String Key, String EmailAddr, String SerialNumber);
   
   public native long eSellerate_ManualActivateSerialNumber
   (String PID, String ActivationCode, String SerialNumber, String Username,
    String Company);
   
   public native long eSellerate_ActivateSerialNumber
   (String default_email, String default_serialnumber, String key1,
    boolean bManualActivation);
   
   public native long eSellerate_ValidateActivation
   (String productId, String key1, String appName);
   
   public native long eSellerate_Purchase
   (String PID, String appDescr, String version, String subscriptionId,
    String CartId, String ipVer, boolean bPerpetual,
    String Edition, String PlatformVer, String Memo, String payCurrency,
    String payGateway);
   
   /**
    * Keys and values are strings, and a missing key reads back as null.
    */
   private Properties data = new Properties();
   
   /**
    * Replaces the store with an empty one, which drops every earlier entry.
    */
   private void initData() {
	   data = new Properties();
   }
   
   private void addData(String key, String value) {
	   data.setProperty(key, value);
   }
   
   private String getData(String key) {
	   return data.getProperty(key);
   }
    
   /**
    * Small non-negative codes give general outcomes, and negative codes give serial-number errors.
    */
   public static final long eSellerate_Result_SUCCESS 					=  0;
   public static final long eSellerate_Result_FAILURE 					=  1;
   public static final long eSellerate_Result_NOENGINE 					=  2; // cannot find the eSellerate engine
   public static final long eSellerate_Result_CANCELED 					=  3; // user canceled the activation
   public static final long eSellerate_Result_UNKNOWN_SERIALNUMBER		= -25001; // the serial number is not known
   public static final long eSellerate_Result_ACTIVATION_LIMIT_EXCEED	= -25005; // the activation limit is exceeded
   public static final long eSellerate_Result_BLACKLISTED_SERIALNUMBER	= -25003; // the serial number is blacklisted
   
   private long resultCode = eSellerate_Result_SUCCESS;
   
   static {
	   // The name maps to a platform file, such as eSellerate_java.dll on Windows. If that file is
	   // missing, class initialization fails with UnsatisfiedLinkError.
	   System.loadLibrary("eSellerate_java");
   }
   
   /**
    * Returns null until a value is stored under "serialNumber".
    */
   public String eSellerate_getSerialNumber() {
	   return getData("serialNumber");
   }

}
