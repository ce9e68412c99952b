/*
 * Returns device strings read from android.os.Build and the default Locale; getHardwareId gives
 * MODEL, then " Build/", then DISPLAY.
 */
package com.tordeno.dev.raz0r;

import android.util.Log;

import java.util.Locale;

public class RZHttpUserAgent
{
	private static boolean UseDebugLog = false;
	private static String DebugLogTag = "RZHttpUserAgent";
	
	private static void DebugLog(String fmt, Object... args)
	{
		if(UseDebugLog)
			Log.d(DebugLogTag, String.format(fmt, args));
	}

	public static String getOS()
	{
		return "Android " + android.os.Build.VERSION.RELEASE;
	}

	public static String getLanguageCode()
	{
		return Locale.getDefault().toString();
	}
	
	public static String getHardwareId() {
		
		String rtn = "";
		
		rtn += android.os.Build.MODEL;
		
		rtn += " Build/";
		
		rtn += android.os.Build.DISPLAY;
		
		return rtn;
	}

}
