/*
 * Turns the daily bonus alarm broadcast into a notification, using the title and description
 * extras that MainActivity.SetUdderOfferAlarm puts on the intent.
 */
package com.tordeno.dev.dozer2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordeno.dev.raz0r.RazorNativeActivity;

public class DailyBonusReceiver extends BroadcastReceiver
{
	public static final String EXTRA_UDDER_TITLE="EXTRA_UDDER_TITLE";
	public static final String EXTRA_UDDER_DESC="EXTRA_UDDER_DESC";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String title=intent.getStringExtra(EXTRA_UDDER_TITLE);
		String desc=intent.getStringExtra(EXTRA_UDDER_DESC);
		
		// The shown title is the app name, a space, then the passed title.
		title=context.getString(R.string.app_name)+" "+title;
		
		// Passes MainActivity as the target class and the daily bonus id, which differs from the
		// gold limit id.
		RazorNativeActivity.ShowNotification(context,MainActivity.class, MainActivity.NOTIFICATION_DAILY_BONUS_ID, title, desc, R.drawable.notificationicon);
	}

}
