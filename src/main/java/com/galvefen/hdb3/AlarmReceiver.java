/*
 * Turns a scheduled broadcast into a status-bar notification, unless MainActivity.m_isRunning says
 * the game is open. onReceive stores the intent's "requestCode" extra in the AlarmId field, and
 * showNotification then reads that field. The field picks the ticker and body text: 1 and 2 get
 * their own wording, and any other value gets the default "lives are full" text. It is also the
 * PendingIntent request code, and tapping the notification reopens MainActivity.
 */
package com.galvefen.hdb3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver  extends BroadcastReceiver {

	int AlarmId = 0;
	
	public AlarmReceiver() {
		
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("My Log","onReceive");
		
		// A missing extra yields 0, which falls through to the default "lives are full" text.
		AlarmId = intent.getIntExtra("requestCode", 0);
		
		// Only notify while the game itself is not running
		if( !(MainActivity.m_isRunning))
			showNotification(context, R.drawable.app_icon, R.string.alarm_message,
				R.string.alarm_message);
		
	}
	
	private void showNotification(Context context, int statusBarIconID, int statusBarTextID,
			int detailedTextID)
	{
		String tickerText;
		String message;
				
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// These flags bring an existing MainActivity to the front instead of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Using AlarmId as the request code keeps the PendingIntents for different alarm kinds
		// apart.
		PendingIntent theappIntent = PendingIntent.getActivity(context, AlarmId, notificationIntent, 0);
		
		switch (AlarmId)
		{
		case 1:
			tickerText = "Gate Is Open.";
			message = "Gate is Opened by Fairy. come and go next chapter.";
			break;
		case 2:
			tickerText = "Quest is Opend";
			message = "You can play next Quest.";
			break;
		default:
			tickerText = "Your lives are Full.";
			message = "Your lives are full.  Let's get started!!";
			
			break;
		}
		
			Notification notification = new Notification(statusBarIconID, tickerText, System.currentTimeMillis());
			
				notification.setLatestEventInfo(context, "HoneyDay Blitz 2", message, theappIntent);
			
			// A fixed ID means each alarm replaces the previous alarm notification rather than
			// adding another.
			nm.notify(MainActivity.YOURAPP_NOTIFICATION_ID, notification);
			
			Log.d("My Log","notify");
	}
	
}
