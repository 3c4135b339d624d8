/*
 * Handles GCM callbacks for the sender ID in MainActivity.GCM_SENDER_ID. onMessage turns the
 * push's "Title" and "Msg" extras into a notification that reopens MainActivity. onRegistered
 * stores the registration ID in MainActivity.m_strGCMId and forwards it to Unity as
 * "GCM_Registered". onUnregistered forwards "GCM_UnRegistered". Errors are only logged.
 */
package com.galvefen.hdb3;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{
	private final String LOG_TAG = "UNITY_GCM_hdb3";
	
	public GCMIntentService(){
		super(MainActivity.GCM_SENDER_ID);
	}
			
	@Override
	protected void onError(Context context, String errorId){
		Log.d(LOG_TAG, "onError : " + errorId );
	}
	
	@Override
	protected void onMessage(Context context, Intent intent){
		
		String strTitle = intent.getStringExtra("Title");
		String strMsg	= intent.getStringExtra("Msg");
		
		NotificationManager notificationManager 
			= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// These flags reuse the running MainActivity instead of launching a second instance.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent 
			= PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification();
		
		// Looks up the icon by resource name at runtime; getIdentifier returns 0 if the name does
		// not resolve.
		notification.icon = getResources().getIdentifier("com.galvefen.hdb3:drawable/app_icon", null, null);
		notification.defaults = Notification.DEFAULT_ALL;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.tickerText = "HoneyDayBlitz";		

		notification.setLatestEventInfo(context, strTitle, strMsg, pendingIntent);
		// Notification ID 0 is fixed, so each new push replaces the previous push notification.
		notificationManager.notify(0, notification);
					
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId){		
	
		Log.d(LOG_TAG, "onRegistered : " + registrationId );
		// The ID is saved in MainActivity as well as sent to Unity, so Java code can read it
		// later.
		MainActivity.m_strGCMId = registrationId;
		MainActivity.UnitySendMessage("GCM_Registered", registrationId);	
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId){
		Log.d(LOG_TAG, "onUnregistered : " + registrationId );
		MainActivity.UnitySendMessage("GCM_UnRegistered", registrationId);
	}
	
}
