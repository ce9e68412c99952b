/*
 * Main game activity on top of RazorNativeActivity: it names the boot layout, sends volume keys to
 * music, hides the banner at start and schedules two alarms whose receivers post the coin limit
 * and daily bonus notifications.
 */
package com.tordeno.dev.dozer2;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.tordeno.dev.raz0r.RazorNativeActivity;

import java.util.Calendar;

public class MainActivity extends RazorNativeActivity
{

	/**
	 * Distinct ids tell the two kinds of notification apart.
	 */
	public static final int NOTIFICATION_GOLD_LIMIT_ID = 0x0001;
	public static final int NOTIFICATION_DAILY_BONUS_ID = 0x0002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d("raz0r", ">>>onCreate "+savedInstanceState);
	 	super.onCreate(savedInstanceState);
	 	
	 	// Hardware volume keys then change the music stream rather than the ringer.
	 	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	 	m_AdMediator.SetBannerVisibility(false);
 	}
	@Override
	public int GetBootLayoutResource()
	{
		return(R.layout.activity_dozer);
	}
	
	public void SetGoldLimitAlarm(int secondsinfuture)
	{
		// Zero or negative leaves any pending alarm untouched. For example, 90 gives now plus
		// 90000 ms, and the 1000L keeps the product in long.
		if(secondsinfuture > 0)
		{
			// Cancels first so only one gold limit alarm is pending.
			CancelAlarm(this,GoldLimitReacherReceiver.class);			
			SetAlarm(this,GoldLimitReacherReceiver.class,"ShowCoinsReady",System.currentTimeMillis()+(secondsinfuture * 1000L));
		}
	}
	public void SetUdderOfferAlarm(String title,String body)
	{
		CancelAlarm(this,DailyBonusReceiver.class);
		
		// Schedule for tomorrow, hour 0, one second past the minute
		Calendar now=Calendar.getInstance();

		// Adding a day rolls over month ends, so a call at 15:30 on the 31st of a month yields
		// 00:00:01 on the 1st of the next.
		now.add(Calendar.DAY_OF_MONTH, 1);
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE,0);
		now.set(Calendar.SECOND,1);
		
		long nexttime=now.getTimeInMillis();
		
		// The intent is built here so that the title and body extras reach DailyBonusReceiver.
		Intent intent=new Intent(this,DailyBonusReceiver.class);
		intent.setAction(getApplicationContext().getPackageName() + ".DailyBonus");
		intent.putExtra(DailyBonusReceiver.EXTRA_UDDER_TITLE, title);
		intent.putExtra(DailyBonusReceiver.EXTRA_UDDER_DESC, body);
		SetAlarm(this,intent,nexttime);	
	}
}
