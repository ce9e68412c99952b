/*
 * Posts a fixed coin limit notification when the alarm set by MainActivity.SetGoldLimitAlarm
 * fires; nothing in the received intent is read.
 */
package com.tordeno.dev.dozer2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordeno.dev.raz0r.RazorNativeActivity;

public class GoldLimitReacherReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		MakeNotification(context);	
	}
	private void MakeNotification(Context context)
	{
		RazorNativeActivity.Debug("GoldLimitReacherReceiver");
		// The title is just the app name, and the gold limit id keeps this apart from the daily
		// bonus notification.
		RazorNativeActivity.ShowNotification(context, MainActivity.class, MainActivity.NOTIFICATION_GOLD_LIMIT_ID, context.getString(R.string.app_name),"Your coin limit has been reached", R.drawable.notificationicon);	
	}
}
