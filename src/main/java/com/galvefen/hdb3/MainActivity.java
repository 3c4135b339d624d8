/*
 * Acts as the Android side of a Unity game. On creation it installs a launcher shortcut once,
 * clears its notification and pending alarms, registers for GCM push, and caches device and
 * account details in static fields. Unity calls the public methods to run Google Play in-app
 * billing and Facebook session, Graph API and dialog work. Results go back asynchronously through
 * UnityPlayer.UnitySendMessage to the "AndroidData" or "FacebookManager" objects, as comma- or
 * slash-delimited strings. Billing runs from InAppInit_U through setup, the inventory query, and
 * the purchase and consume listeners, which all share mHelper. The Facebook methods share the
 * active Session, which InitFacebook_U must set up first. onActivityResult sends each result to
 * billing or Facebook by its request code.
 */
package com.galvefen.hdb3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	private static final String 	tag = "hdb3";	
	public static final String 		GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * RemoveNotify cancels only the notification posted under this id.
     */
    public static final int 		YOURAPP_NOTIFICATION_ID = 1234;
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult uses it to send a result to
	 * mHelper instead of the Facebook session.
	 */
	static final int 				RC_REQUEST = 10001; 		
    /**
     * Static so it can be read without an activity instance: true from onCreate until onDestroy.
     */
    public static boolean 			m_isRunning = false;
	public static String 			m_strGCMId = null;
    /**
     * onCreate cancels alarms with request codes 0 to MaxAlarm-1, that is 0, 1 and 2; an alarm set
     * by SetAlarm with any other id survives a restart.
     */
    private static int				MaxAlarm = 3;
	/**
	 * Name of the Unity GameObject that receives the device-data and billing messages.
	 */
	private static final String 	m_unityListner = "AndroidData";
	
	/**
	 * These static strings are filled by retrivePhoneData and read by GetAndroidData; until then
	 * they hold "".
	 */
	public static String m_strLocale = "", m_strPhoneModel = "", m_strVersionRelease = "";	
	public static String m_strDeviceID = "", m_strPhoneNumber = "", m_strSimCountry = "";
	public static String m_strAccounts = "", m_strGmail = "", m_strVersionName = "";
	/**
	 * Stays 0 if the package lookup in retrivePhoneData fails.
	 */
	public int			m_iVersionCode = 0;
	/**
	 * Assigned in InitShortcut; holds the flag that records whether the shortcut was already
	 * requested.
	 */
	SharedPreferences 	m_pref;
	
	// GooglePlay InApp
	private IabHelper 	mHelper;		

	// Inventory Listener 
    IabHelper.QueryInventoryFinishedListener 	mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		// On success, consumes every owned "inapp" item in turn; each consume reports through
		// mConsumeFinishedListener, so Unity gets one InAppConsumeResult_J per owned item and none
		// if nothing is owned. On failure it sends a single message carrying only the response
		// code.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			
			if (result.isFailure()) {
				Log.d(tag, "Failed to query inventory: " + result);
				SendConsumeResult(null, result);					
				return;
			}
			
			List<String> mySkuList =  inventory.getAllOwnedSkus("inapp");
			Iterator<String> iter = mySkuList.iterator(); 
			while (iter.hasNext()) { 
				String sku = iter.next(); 
				
				Purchase purchase = inventory.getPurchase(sku);
				
				Log.d(tag, "Consumeing ... " + sku );										
				
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}				
		}

	};

	// Purchase Listener 
    IabHelper.OnIabPurchaseFinishedListener 	mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{			
		// A non-null purchase is consumed right away, so Unity learns of the purchase from the
		// consume result, not from here. A null purchase means a failed or cancelled flow, and
		// only its response code is sent. When verifyDeveloperPayload returns false, no message
		// reaches Unity.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			Log.d(tag, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if( purchase != null ) {
				
				if (verifyDeveloperPayload(purchase)) {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
				else {
					Log.d(tag, "Error purchasing. Authenticity verification failed.");
				}
			}				
			else {
				MainActivity.UnitySendMessage("InAppBuyItemResult_J", String.valueOf(result.getResponse()));					
			}										
		}
	};

	// Consume Listener 
    IabHelper.OnConsumeFinishedListener 		mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{			
		// Every consume, whether it came from the inventory query or a new purchase, ends here and
		// is forwarded in the same format.
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
            Log.d(tag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			SendConsumeResult(purchase, result);
		}
	};
    
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		
		// The Unity player is created by the superclass, so it must run before anything else here.
		super.onCreate(savedInstanceState);
        m_isRunning = true;
        
        // The steps below only touch system services and preferences, so their order does not
        // matter; clearing alarms on each launch stops reminders set in an earlier run from firing
        // while the game is open.
        InitShortcut();
        RemoveNotify();
        for(int i=0; i < MaxAlarm; i++)
            releaseAlarm(i);
        
        // Kept so that InitFacebook_U, called later from Unity, can restore a Facebook session
        // saved by onSaveInstanceState.
        this.savedInstanceState = savedInstanceState;
        
        //GCM CheckNDoManifest

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		// An empty id means the device is not yet registered. register starts an asynchronous
		// registration, and this method does not wait for the new id.
		m_strGCMId = GCMRegistrar.getRegistrationId(this);		
		if (m_strGCMId == null || m_strGCMId.equals(""))
		{
			GCMRegistrar.register(this, GCM_SENDER_ID);
			Log.d(tag, "Sender Id Regist");
		}
		else {
			Log.d(tag, "Registered Sender Id " + m_strGCMId);
		}		
		
		// Runs last so the static fields are filled before Unity can call GetAndroidData.
		retrivePhoneData();
		
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_isRunning = false;
        // Disposes of the billing helper so it does not outlive the activity.
        DestroyIabHelper();
    }
    
	public void LogU(String _msg) {
		Log.d(tag, _msg);
	}
		
    private void RemoveNotify() {
        
        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
        notificationManager.cancel(YOURAPP_NOTIFICATION_ID);
    }

    /**
     * _id is both the PendingIntent request code and the "requestCode" extra. Calling again with
     * the same id matches the existing PendingIntent, so AlarmManager replaces the earlier alarm.
     * For example, SetAlarm(2, 60) fires about 60,000 ms from now, wakes the device and can be
     * cancelled with releaseAlarm(2).
     */
    public void SetAlarm(int _id, long _second)
    {
        /* set intent which will be sent to the AlarmReceiver class */
        final Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("requestCode", _id);
        final PendingIntent sender = PendingIntent.getBroadcast(this, _id, intent, 0);

        final AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        // _second is a long, so the product is computed in long arithmetic.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * _second), sender);
    }
    /**
     * Extras are ignored when PendingIntents are matched, so an intent for the same receiver with
     * the same request code finds the one SetAlarm created. The alarm and the PendingIntent are
     * then both cancelled.
     */
    public void releaseAlarm(int _id){
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, _id, intent, 0);
        if(null == pIntent)
        {
            return;
        }
        alarmManager.cancel(pIntent);
        pIntent.cancel();
    }
    
    /**
     * The shortcut broadcast goes out only while the stored flag is false, which in practice means
     * once per install or data clear.
     */
    private void InitShortcut() {
		m_pref = getSharedPreferences("HelloKittyCafe", Context.MODE_PRIVATE);
		boolean isShortcut = m_pref.getBoolean("isShortcut", false);
		
		if(isShortcut){
			// do nothing
		}
		else{
			addShortcut(this);
		}	
    }
    
	/**
	 * Builds the launcher intent that opens this activity, wraps it in an install-shortcut
	 * broadcast with the app name and icon, and then sets the flag. The flag is set whether or not
	 * the launcher handles the broadcast.
	 */
	private void addShortcut(Context context) {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// getClass() is this activity's class, so the shortcut opens the same activity that was
		// launched.
		shortcutIntent.setClassName(context, getClass().getName()); 	
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent intent = new Intent();

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));

		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.app_icon)); 

		// Asks the launcher not to add a second icon if one with this name already exists.
		intent.putExtra("duplicate", false);

		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(intent);
				
		SharedPreferences.Editor editor = m_pref.edit();
		editor.putBoolean("isShortcut", true);
		// commit writes synchronously, so the flag is stored before onCreate goes on.
		editor.commit();

	}

	
	// From Unity --- Start

    public static void UnitySendMessage(String _strFunction, String _strValue) {

    	UnityPlayer.UnitySendMessage(m_unityListner, _strFunction, _strValue);    	
    }

	/**
	 * Sends eleven fields joined by commas in a fixed order, which the Unity side must split by
	 * position. m_strAccounts uses "^" inside so it stays one field. A null value, such as a
	 * missing phone number or GCM id, appears as the text "null".
	 */
	public void GetAndroidData() {
				
		UnityPlayer.UnitySendMessage(m_unityListner, "RetrivePhoneData", m_strLocale + "," + m_strPhoneModel + "," + m_strVersionRelease + ","
				+ m_strDeviceID + "," + m_strSimCountry + "," + m_strAccounts + "," + m_strPhoneNumber + "," + m_strGmail + "," + m_strGCMId
				+ "," + m_iVersionCode + "," + m_strVersionName);			
	}
	
	
    // From Unity --- End  

	protected void retrivePhoneData()
	{
		// Only the language part of the locale, for example "en", not the country.
		m_strLocale = Locale.getDefault().getLanguage();							
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0 );
	        m_iVersionCode = info.versionCode;
	        m_strVersionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		      // On failure the version code stays 0 and the version name keeps its previous value.
		      Log.d(tag, "Error Hashkey not found" );
		}			
		
		m_strPhoneModel = android.os.Build.MODEL;
		m_strVersionRelease = android.os.Build.VERSION.RELEASE;						    

		// SIM
		TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_strDeviceID = telMan.getDeviceId();
		// Some devices return no telephony device id; the Settings.Secure ANDROID_ID is used in
		// its place so the field is not null.
		if(m_strDeviceID == null){
			m_strDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		m_strPhoneNumber = telMan.getLine1Number();
		m_strSimCountry =  telMan.getSimCountryIso();
						
		// Account					
		AccountManager manager = AccountManager.get(this); 
		Account[] accounts = manager.getAccounts();
		// Reset so that calling this again does not append to the previous list.
		m_strAccounts = "";
		for (Account account : accounts) {								
						
			// If there are several Google accounts, m_strGmail keeps the name of the last one
			// listed.
			if(account.type.equals("com.google")) 
			{
				m_strGmail = account.name;
			}
			
			// Each account type is followed by "^". For example, one Google account and one
			// account of type "x" give "com.google^x^".
			m_strAccounts += account.type + "^";
		}				
				
	}		

	
	// InApp --- Start
	void DestroyIabHelper()
	{
        Log.d(tag, "Destroying helper.");
        // Safe to call more than once: the null check skips dispose when no helper exists.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
	}
			
	/**
	 * The public key is passed to IabHelper. Setup runs asynchronously, and the callback starts
	 * the inventory query on success before it reports the result to Unity.
	 */
	public void InAppInit_U(String strPublicKey, boolean bDebug)
	{
        Log.d(tag, "Creating IAB helper." + bDebug);
		mHelper = new IabHelper(this, strPublicKey);
		if(bDebug) mHelper.enableDebugLogging(true, "IAB");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
		{
			public void onIabSetupFinished(IabResult result)
			{
				boolean bInit = result.isSuccess();

                Log.d(tag, "IAB Init " + bInit + result.getMessage() );
				if( bInit ) {
                    Log.d(tag, "Querying inventory." );
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
				// Sent as "true" or "false" on both outcomes. The inventory query was already
				// started, so consume results may arrive after this message.
				MainActivity.UnitySendMessage("InAppInitResult_J", String.valueOf(bInit));
			}
		});						
	}
	
	/**
	 * Calls the billing service directly with API version 3 and waits for the reply. For each
	 * returned detail it sends "productId/price", for example "item1/1.00", as a separate
	 * InAppGetPriceResult. If the response code is not 0, or the call throws, nothing is sent.
	 */
	public void InAppGetPrice(final String strItemId)
	{
		ArrayList<String> skuList = new  ArrayList<String> ();
		skuList.add(strItemId);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		Bundle skuDetails = null;
        try {
            skuDetails = mHelper.getmService().getSkuDetails(3, getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.w(tag, "getSkuDetails() - fail!");
            return;
        }
        int response = skuDetails.getInt("RESPONSE_CODE");
        
        // A response code of 0 means success in the billing API.
        if (response == 0) {
            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            Log.i(tag, "getSkuDetails() - \"DETAILS_LIST\" return " + responseList.toString());

            // A detail whose JSON cannot be parsed is logged and skipped; the other details are
            // still sent.
            if (responseList.size() != 0) {
	            for (String thisResponse : responseList) {
	                try {
	                    JSONObject object = new JSONObject(thisResponse);
	                    String sku = object.getString("productId");
	                    String price = object.getString("price");
	                    	                    
	                    String Result = sku + "/" + price;
	            		UnityPlayer.UnitySendMessage(m_unityListner, "InAppGetPriceResult", Result);
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
            }
        }
        
	}
	
	/**
	 * The purchase flow starts an activity, so it runs on the UI thread; the result comes back
	 * through onActivityResult with RC_REQUEST and then mPurchaseFinishedListener.
	 */
	public void InAppBuyItem_U(final String strItemId)
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// Empty payload; verifyDeveloperPayload does not compare it.
				String payload = "";		
		        mHelper.launchPurchaseFlow(UnityPlayer.currentActivity, strItemId, RC_REQUEST, mPurchaseFinishedListener, payload);
		        Log.d(tag, "InAppBuyItem_U " + strItemId);				
			}		
		});
	}
	
    /**
     * Reads the payload but returns true for every purchase, so each non-null purchase is
     * consumed.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();        
        return true;
    }

   /**
    * The message is the response code, followed for a real purchase by order id, SKU, original
    * JSON and signature, each followed by a comma. For example "0,ORDER,item1,{...},SIG," on
    * success, or just "6" when the query fails.
    */
   protected void SendConsumeResult(Purchase purchase, IabResult result)
   {
       String ConsumeResult = String.valueOf(result.getResponse());
       // delimiter = ,
       if( purchase != null )
       {
           ConsumeResult += ",";
           ConsumeResult += purchase.getOrderId();
           ConsumeResult += ",";
           ConsumeResult += purchase.getSku();
           ConsumeResult += ",";
           ConsumeResult += purchase.getOriginalJson();
           ConsumeResult += ",";
           ConsumeResult += purchase.getSignature();
           ConsumeResult += ",";                        
       }
       UnityPlayer.UnitySendMessage(m_unityListner, "InAppConsumeResult_J", ConsumeResult);
   }	
	
	// InApp --- End
   
   
   // 페이스북 세션을 유지하기 위해 추가
   private Bundle savedInstanceState;
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		Log.d(tag, "onActivityResult("+requestCode+","+resultCode+","+data);
        // Billing results go to mHelper first; the superclass sees them only when the helper does
        // not handle them.
        if (requestCode == RC_REQUEST) {
            // Pass on the activity result to the helper for handling
            if( !mHelper.handleActivityResult(requestCode, resultCode, data)){
            	super.onActivityResult(requestCode, resultCode, data);        
            }
            else {
                Log.d(tag, "onActivityResult handled by IABUtil.");   
            }            
        }
        else {  
    	   	//Facebook Login Result
        	if (Session.getActiveSession() == null && requestCode != Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            	return;  // 64206 - Facebook seems to be using this number.
            }
    		else {
    	 	  super.onActivityResult(requestCode, resultCode, data);
			  // Forwards the login or permission result so the session can change state and invoke
			  // statusCallback.
			  if (Session.getActiveSession() != null)
				  Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    		}
        }

	}    
	                
    
	// Facebook --- Start
	private final String tag_facebook = "hdb3_facebook";
	/**
	 * Unity GameObject that receives every Facebook result message.
	 */
	private final String Facebook_Listner = "FacebookManager";
	
	// Facebook Permission
    final List<String> PERMISSION_DEFAULT = Arrays.asList("public_profile","user_friends");
    /**
     * A session is reported to Unity as "Write" only when it holds all three of these, including
     * publish_actions.
     */
    final List<String> PUBLISH_PERMISSIONS = Arrays.asList("public_profile","user_friends" ,"publish_actions");			
    
	// Facebook Dialog
	private String strFacebookAppId;
	/**
	 * Holds the WebDialog on screen; each completion listener sets it back to null.
	 */
	private WebDialog dialog = null;
	private boolean m_bSessionOpen = false;	
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Runs on every session state change. Unity gets FacebookSession_R with "Read" or "Write" for
	 * an open session and "" when it is not open, so Unity tracks login state only through this
	 * message.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
	    public void call(Session session, SessionState state, Exception exception) {
	    	m_bSessionOpen = state.isOpened();
	        
	    	if(m_bSessionOpen){
	    		Log.d(tag_facebook, "Session state opened");
	    		
	    		if (!session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
	    			UnityPlayer.UnitySendMessage(Facebook_Listner, "FacebookSession_R", "Read");
	    		}
	    		else {
	    			UnityPlayer.UnitySendMessage(Facebook_Listner, "FacebookSession_R", "Write");	    			
	    		}
	    	}
	    	else {
	    		Log.d(tag_facebook, "Session state closed");
	    		UnityPlayer.UnitySendMessage(Facebook_Listner, "FacebookSession_R", "");	    		
	    	}
	
	    }
	}    
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		Session session = Session.getActiveSession();
        // Stores the active session in the bundle so that a recreated activity can restore it in
        // InitFacebook_U.
        Session.saveSession(session, outState);
        
        super.onSaveInstanceState(outState);
	}	
	
	/**
	 * Asks for publish permissions only when the active session lacks any of them; with no session
	 * nothing happens.
	 */
	public void RequestPermission_U()
	{
		
		Session session = Session.getActiveSession();
		if (session != null && !session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
		    Session.NewPermissionsRequest newPermissionsRequest = new Session
		        .NewPermissionsRequest(this, PUBLISH_PERMISSIONS);
		    session.requestNewPublishPermissions(newPermissionsRequest);
		}	
	}
		
	/**
	 * Must run before the other Facebook methods, since they read the active session. It restores
	 * a saved session or builds a new one, and opens it silently only when a cached token was
	 * loaded. Unity then gets InitFacebook_R and the app-activation event is logged.
	 */
	public void InitFacebook_U(String strFacebookAppId)
	{
        Log.d(tag_facebook, "InitFacebook_U()");
        this.strFacebookAppId = strFacebookAppId;
		
	    Session session = Session.getActiveSession();
	    
	    if (session == null) {
	        if (savedInstanceState != null) { 
	        	session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
	            Log.d(tag_facebook, "Session restoreSession");
	        }
	        if (session == null) {
	        	session = new Session.Builder(this).setApplicationId(this.strFacebookAppId).build();
	        	Log.d(tag_facebook, "Session Builder");
	        }
	        Session.setActiveSession(session);
	        
	        // CREATED_TOKEN_LOADED means a cached token exists, so the session can open without
	        // showing a login screen.
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	        	session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback).setPermissions(PERMISSION_DEFAULT));
	            Log.d(tag_facebook, "Session openForRead");	            
	        }
	    }
	    
	    if (session == null) {
	    	Log.d(tag_facebook, "Session Inited null");    	
	    	UnityPlayer.UnitySendMessage(Facebook_Listner, "InitFacebook_R", "");
	    } 
	    else {
	    	Log.d(tag_facebook, "Session Inited ok");
	    	UnityPlayer.UnitySendMessage(Facebook_Listner, "InitFacebook_R", "Inited");
	    	
	    	// Logs 'install' and 'app activate' App Events.
		    AppEventsLogger.activateApp(this.getApplicationContext(), this.strFacebookAppId);				                    
		}
			    
	}
	
	/**
	 * A session that is neither open nor closed is opened for reading. An open or closed one is
	 * replaced by a new session that is then opened. Either way, the outcome reaches Unity through
	 * statusCallback.
	 */
	public void Login_U(String strFacebookAppId){
        Log.d(tag_facebook, "Login_U()");
        this.strFacebookAppId = strFacebookAppId;
		
	    Session session = Session.getActiveSession();
		if (session == null) {
			Log.d(tag_facebook, "Session null");	
			return;
		}
		
  
	      if (!session.isOpened() && !session.isClosed()) {
	    	  Log.d(tag_facebook, "Login openForRead");	
	    	  session.openForRead(new Session.OpenRequest(this).setCallback(
	              statusCallback).setPermissions(PERMISSION_DEFAULT));
	        } else if(session != null){
	        	Log.d(tag_facebook, "Login new Session");	    	  
		        session = new Session.Builder(this).setApplicationId(this.strFacebookAppId).build();
		        Session.setActiveSession(session);
		        
		        session.openForRead(new Session.OpenRequest(this).setCallback(
		              statusCallback).setPermissions(PERMISSION_DEFAULT));
	        }

	}
	
	public void Logout_U(){
        Log.d(tag_facebook, "Logout_U()");
        
    	Session session = Session.getActiveSession();
      if (session != null && !session.isClosed()) {
        // Also clears the cached token, so a later InitFacebook_U will not find
        // CREATED_TOKEN_LOADED and open silently.
        session.closeAndClearTokenInformation();
      	Log.d(tag_facebook, "Logout ClearTokenInfo");	    	  
      }
	}
	
	/**
	 * Sends "id,name" as requestMe_R when the Graph call returns a user; on error nothing is sent.
	 */
	public void requestMe_U(){
	    Log.d(tag_facebook, "requestMe_U()");
	      
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Session session = Session.getActiveSession();	
				Request.newMeRequest(session, new Request.GraphUserCallback() {

				      // callback after Graph API response with user object
				      @Override
				      public void onCompleted(GraphUser user, Response response) {
				        if (user != null) {
					    	
					    	Log.d(tag_facebook, user.getId());					    	
					    	Log.d(tag_facebook, user.getName());
					    	UnityPlayer.UnitySendMessage(Facebook_Listner, "requestMe_R", user.getId() + "," + user.getName());		      	
				        }
				    	Log.d(tag_facebook, "requestMe_U(3)");					    	
				      }
				    }).executeAsync();	
			}		
		});		      
	}
	
	/**
	 * Sends friends as "id/name," per entry, for example "1/Ann,2/Bob,", or "" when there are
	 * none. Errors are only logged.
	 */
	public void FriendList_U(){
	    Log.d(tag_facebook, "FriendList_U()");
	    runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			    Session session = Session.getActiveSession();
			    
				Request friendsRequest = Request.newMyFriendsRequest(session,
				        new Request.GraphUserListCallback() {

				        @Override
				        public void onCompleted(List<GraphUser> users,
				                Response response) {
					        FacebookRequestError error = response.getError();	                
					        if (error == null) {

					        	String strUsers = "";
					        	for( GraphUser x : users)	
					        	{
					        		strUsers += x.getId();
					        		strUsers += "/";
					        		strUsers += x.getName();
					        		strUsers += ",";
					        	}
					        	
					        	UnityPlayer.UnitySendMessage(Facebook_Listner, "FriendList_R", strUsers );
					        	
					        } else {
					            
					        	Log.d(tag_facebook, error.toString() );
					        }
					    }
				    });					
				
			    // Limits the response to the two fields the message uses.
			    Bundle requestParams = friendsRequest.getParameters();
			    requestParams.putString("fields", "name,id");
			    
			    friendsRequest.setParameters(requestParams);
			    
			    friendsRequest.executeAsync();
				
			}
	    });										
	}
	
	/**
	 * Gives the same "id/name," format as FriendList_U, but builds the request by hand and reads
	 * the "data" array of the raw response; it replies with FriendList2_R.
	 */
	public void FriendList2_U(String strId){
	    Log.d(tag_facebook, "FriendList2_U()/" + strId);					    	
	    runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
			    Session session = Session.getActiveSession();
					    
				 Bundle parametros = new Bundle();
				 parametros.putString("fields", "name,id");
		         
				 Request request = new Request (session,"/me/friends",parametros,HttpMethod.GET,new Request.Callback() {
		              
		            public void onCompleted(Response response) {
		            	FacebookRequestError error = response.getError();
		            
						if (error == null) {
		                	
		                	GraphObject go = response.getGraphObject();
		                    if (go != null) {
		                        JSONObject jso = go.getInnerJSONObject();
		                        
		                        try{
			                		                		                		                
		                		   JSONArray arr = jso.getJSONArray("data");
		                		   
		                		   String strUsers = "";
		                		   
		                        	for (int i = 0; i < (arr.length()); i++) 
		                        	{
		                        		JSONObject data = (JSONObject)arr.get(i);
		                        		strUsers += data.get("id");
		                        		strUsers += "/";
		                        		strUsers += data.get("name");
		                        		strUsers += ",";
		                        	}		                            
		                            
									UnityPlayer.UnitySendMessage(Facebook_Listner, "FriendList2_R", strUsers );		                            		                            	
		                            
		                        }catch( JSONException e)    
		                        {
		                        	Log.d(tag_facebook, "FriendList2_U(7) " + e.toString());								
		                        	e.printStackTrace();
		                        }             
		                    }
		                    
		                }else {
		                	
		                	Log.d(tag_facebook, error.toString() );
		                }
		            }		          
		          });
		         request.executeAsync();
			}		
		 });		 
    }	
	
	/**
	 * Shows the app-request dialog with the message, and with suggested recipients when given.
	 * Unity gets ResultInviteFriend_J with "cancel", "fail", or "ok" followed by recipient ids.
	 */
	public void inviteFriends_U(final String strMessage, final String strSuggestedFriends)
	{
        Log.d(tag_facebook, "inviteFriends_U()/" + strMessage + "/" + strSuggestedFriends);
        runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
		        Bundle params = new Bundle();
				params.putString("message", strMessage);
				Log.d(tag_facebook, "SuggestedFriends " + strSuggestedFriends);					
				// An empty suggestion string is left out so the dialog does not receive an empty
				// "suggestions" parameter.
				if( strSuggestedFriends.isEmpty() != true )
				{
					params.putString("suggestions", strSuggestedFriends);
				}
										    
			    Log.d(tag_facebook, "showDialogWithoutNotificationBar()");

				dialog = new WebDialog.Builder(UnityPlayer.currentActivity, Session.getActiveSession(), "apprequests", params)
										.setOnCompleteListener(new WebDialog.OnCompleteListener() 
										{			
												@Override
												public void onComplete(Bundle values, FacebookException error) {
													try {
														String Result = "";
														if(error != null)
														{
															if(error instanceof FacebookOperationCanceledException)
															{
																Result = "cancel";
															}
															else {
																Result = "fail";
															}
														}									
														else {
															// No request id without an error means the user
															// closed the dialog, which is reported as "cancel".
															String requestId = values.getString("request");
															if (requestId != null) {									                
																
																Result = "ok";
																
																// Reads "to[0]", "to[1]" and so on until the first
																// missing key. For example, two recipients 111 and
																// 222 give "ok,111,222".
																int i = 0;
																while(true)	
																{
																	String strTo = values.getString("to["+i+"]");
																	
																	if( strTo != null)
																	{
																		Result += ",";
																		Result += strTo;
																	}
																	
																	i++;
																	 
																	if(strTo == null) break;
																}
									
												            } else {
												            	Result = "cancel";
												            } 
														}
													
													dialog = null;
												    Log.d(tag_facebook, "Invite Result " + Result);
												    UnityPlayer.UnitySendMessage(Facebook_Listner, "ResultInviteFriend_J", Result );										    					
													
													} catch (Exception e) {
														Log.d(tag_facebook, "Invite Exception " + e.toString());
														e.printStackTrace();
													}
										    
												}
										}).build();
			    Log.d(tag_facebook, "Invite build ok");
				Window dialog_window = dialog.getWindow();
				// Matches the full-screen Unity view so the dialog does not bring back the status
				// bar.
				dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
				dialog.show();
			}
		});
	}
	
	/**
	 * Decodes the image file, asks for new publish permissions, then uploads the bitmap.
	 * executeAndWait blocks the calling thread until the upload ends; the outcome is only logged
	 * and never sent to Unity.
	 */
	public void postImage_U(String _imgFile)
	{
	     Log.d(tag_facebook, "postImage_U()/" + _imgFile);
	     
	     Bitmap bi = BitmapFactory.decodeFile(_imgFile);
	     Log.d(tag_facebook, "postImage_U(1)/width" + bi.getWidth());
	     
		    //Graph-API photo upload callback function
		    Request.Callback uploadPhotoRequestCallback = new Request.Callback() {
		
		        public void onCompleted(Response response) {
		        	Log.d(tag_facebook, "uploadPhotoRequestCallback 1 /");
		            if (response.getError() != null) {
		            	Log.d(tag_facebook, "uploadPhotoRequestCallback 2 /");
		            } else {	
		            	Log.d(tag_facebook, "uploadPhotoRequestCallback 3 /");
		                String idUploadResponse = (String)response.getGraphObject().getProperty("id");			                 
		                if(idUploadResponse != null) {
		                	String FB_PHOTO_BASE_URL = "https://www.facebook.com/photo.php?fbid=";			                	
		                    String fbPhotoAddress = FB_PHOTO_BASE_URL + idUploadResponse;
		            	    Log.d(tag_facebook, "postImage_U(ok)/"+fbPhotoAddress);
		                } else{			                	
		                	Log.d(tag_facebook, "uploadPhotoRequestCallback 4 /");
		                }
		                
		            	Log.d(tag_facebook, "uploadPhotoRequestCallback 5 /");
		            }
		        }
		    
		    };
		    Log.d(tag_facebook, "postImage_U(3)/");
		     Session session = Session.getActiveSession();
		     Session.NewPermissionsRequest newPermissionsRequest = 
		        new Session.NewPermissionsRequest(UnityPlayer.currentActivity, PERMISSION_DEFAULT);
		    session.requestNewPublishPermissions(newPermissionsRequest);
		    
		    Log.d(tag_facebook, "postImage_U(4)/");
				    
		    Request request = Request.newUploadPhotoRequest( Session.getActiveSession(), bi, uploadPhotoRequestCallback );
		    Bundle parameters = request.getParameters();
		    parameters.putString("access_token", session.getAccessToken());
		    parameters.putString("message", "postImage test");
		    request.setParameters(parameters);
		    
		    Log.d(tag_facebook, "postImage_U(5)/");
		    Response response = request.executeAndWait();
		    Log.d(tag_facebook, "postImage_U(6)/" + response);
	}
	
	/**
	 * Posts a link story to the user's feed asynchronously; nothing is sent when no session
	 * exists, and the result is only logged.
	 */
	public void PostToMeWall_U( final String strTitle, final String strCaption, final String strDescription
								, final String strPicture, final String strLink)
    {		
        Log.d(tag_facebook, "PostToMeWall_U()/" + strTitle + "/" + strCaption + "/" + strDescription
        										+ "/" + strPicture + "/" + strLink );
		 Session session = Session.getActiveSession();
		 
		 if( session != null )
		 {
			 Bundle postParams = new Bundle();
			 postParams.putString("name", strTitle);
			 postParams.putString("caption", strCaption);
			 postParams.putString("description", strDescription);
			 postParams.putString("picture", strPicture);
			 postParams.putString("link", strLink);
		
			 Request.Callback callback= new Request.Callback() {
		         public void onCompleted(Response response) {
		         GraphObject graphObject = response.getGraphObject();
		         JSONObject graphResponse = graphObject == null ? null : graphObject.getInnerJSONObject();
		         String postId = null;
		         
		        try {
		              if (graphResponse != null) postId = graphResponse.getString("id");
		         } catch (JSONException e) {
		              Log.i(tag_facebook,"JSON error "+ e.getMessage());
		         }        	
		         FacebookRequestError error = response.getError();
		         if (error != null) {
		            Log.d(tag_facebook, error.getErrorMessage());
		         } else {	        
		           Log.d(tag_facebook, "success post score to wall. "+postId);	
		         }
		         }
		   };
		
		   Request request = new Request(session, "me/feed", postParams,HttpMethod.POST, callback);
		
		   RequestAsyncTask task = new RequestAsyncTask(request);
		   task.execute();
	 	}
		 
	}
	/**
	 * Shows the feed dialog with the given story fields. The completion listener only clears
	 * dialog, so Unity is not told the outcome.
	 */
	public void requestBrag_U( final String strTitle, final String strCaption, final String strDescription
							, final String strPicture, final String strLink)
	{		
		
        Log.d(tag_facebook, "requestBrag_U()/" + strTitle + "/" + strCaption + "/" + strDescription
        										+ "/" + strPicture + "/" + strLink );
        runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{		
				
				
	        	// FacebookWeb Dialog
				Bundle params = new Bundle();
				params.putString("name", strTitle );
				params.putString("caption", strCaption);
				params.putString("description",strDescription);
				params.putString("picture", strPicture);
				params.putString("link", strLink);
				
			    Log.d(tag_facebook, "showDialogWithoutNotificationBar()");
				
				dialog = new WebDialog.Builder(UnityPlayer.currentActivity, Session.getActiveSession(), "feed", params).setOnCompleteListener(new WebDialog.OnCompleteListener() 
								{			
										@Override
										public void onComplete(Bundle values, FacebookException error) {
											if(error != null)
											{
												if(error instanceof FacebookOperationCanceledException)
												{
									            
												}
											}									
											else {
											}
									
											dialog = null;	
										}
								}).build();
				
				Window dialog_window = dialog.getWindow();
				dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
							
				dialog.show();
				
			}
		});

	      
	}	
	/**
	 * Reads the scores for the given app id and sends "id/name/score," per entry, for example
	 * "1/Ann/50,2/Bob/30,", as ReadAllScore_R. Errors and bad JSON are only logged.
	 */
	public void ReadAllScore_U(final String strAppId)	
	{
		
	    Log.d(tag_facebook, "ReadAllScore_U()/" + strAppId);
	    runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{	    
			    Session session = Session.getActiveSession();
					    
			    new Request(session, "/" + strAppId + "/scores", null ,HttpMethod.GET, new Request.Callback () {
			    								    
				    			public void onCompleted(Response r) {
				    				
				    				FacebookRequestError error = r.getError();
			    	         
				    	            if (error == null) {
			    	                	
				    	            	GraphObject go = r.getGraphObject();
				    	                if (go != null) {
				    	                    JSONObject jso = go.getInnerJSONObject();
				    	                                    	                    
					    	                try{				    	    	                		                		                
				    	                		   	JSONArray arr = jso.getJSONArray("data");
				    	                		   	
				    	                		   	String strRet = "";
			    	                		   	
			    	                		   	for (int i = 0; i < (arr.length()); i++) 
				    	                		   	{
								    	    	         JSONObject data = (JSONObject)arr.get(i);
								    	    	         JSONObject user = data.getJSONObject("user");
								    	    	         
								    	    	         strRet += user.get("id");
								    	    	         strRet += "/";
								    	    	         strRet += user.get("name");
								    	    	         strRet += "/";
								    	    	         strRet += data.get("score");
								    	    	         strRet += ",";
				    	                		    }		    	                            
				    	    	                            
			    	                		   	UnityPlayer.UnitySendMessage(Facebook_Listner, "ReadAllScore_R", strRet );
									    	    	                            
				    	            	} catch( JSONException e)    
				    	                {
				    	                   Log.d(tag_facebook, "ReadAllScore_U(7) " + e.toString());								
				    	                   e.printStackTrace();
				    	                } 
				    	                
				    	            }
		    	        	}else {     
			    	            Log.d(tag_facebook, error.toString() );
			    	        }
		    	                
				    	}  //oncompleted
			    }).executeAsync();
			}
	    });	
			    
	  }	
					
	/**
	 * Posts the score for the current user; on success Unity gets an empty WriteScore_R, and
	 * errors are only logged.
	 */
	public void WriteScore_U(final String strScore)	
	{
	    Log.d(tag_facebook, "WriteScore_U()/" + strScore );
	    
	    runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Bundle params = new Bundle();
				params.putString("score", strScore );
				Session session = Session.getActiveSession();
				
				new Request(session, "/me/scores",params,HttpMethod.POST,new Request.Callback() 
				{					  
					  @Override					      
					  public void onCompleted(Response r)
					  {				 
				        FacebookRequestError error = r.getError();
			    	         
				        if (error == null) {
				            
				           UnityPlayer.UnitySendMessage(Facebook_Listner, "WriteScore_R", "");
				            
				        } else {
				            
				            Log.d(tag_facebook, error.toString() );
				        }
					 }				 
				}).executeAsync();
			}
	    });				
	}  			
	// Facebook --- End
     
}
