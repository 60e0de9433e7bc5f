/*
 * Handles push messaging through the GCM base service. A registration id is stored in
 * MainActivity.regID, where GCM_request returns it to Unity. A RECEIVE message becomes a
 * notification built from the "title", "msg" and "ticker" extras that opens MainActivity when
 * tapped. A timed wake lock then wakes the device. Errors and unregistration are only logged.
 */
package kr.co.talvenix.pororo.puzzle;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

// GCM service class. Receives notifications and registration info from 
// GCM servers

@SuppressLint("Wakelock")
public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// The framework creates the service through a no-argument constructor, which passes a
		// fixed sender id to the base class.
		this("YOUR_GCM_SENDER_ID");
	}

	public GCMIntentService(String project_id) {
		super(project_id);
	}
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("onMessage", "Messaging ");
		
    	Log.d( " intent.getAction() " , intent.getAction() );
        // Only the RECEIVE action produces a notification; other actions are logged and ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            showMessage(context, intent);
         }
        
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GcmService", "on_error. errorId : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("onRegistered", "Messaging for Android. onRegistered : " + registrationId);
		// Static, so the value survives until MainActivity asks for it; it stays empty until
		// registration completes.
		MainActivity.regID= registrationId; 
	}
	 

	@Override
	protected void onUnregistered(Context context, String errorId) {
		Log.d("onUnregistered", "on_error. errorId : " + errorId);
	}
	
	private void showMessage(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		String ticker = intent.getStringExtra("ticker");
		Log.d("showMessage", "Messaging for Android. title : " + title);
		Log.d("showMessage", "Messaging for Android. msg : " + msg);
		Log.d("showMessage", "Messaging for Android. ticker : " + ticker);

		NotificationManager notificationManager  = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

	    // The icon is looked up by name at runtime; getIdentifier returns 0 if the drawable is not
	    // found.
	    int icon = getResources().getIdentifier("kr.co.talvenix.pororo.puzzle:drawable/app_icon", null, null);
	    
        Notification notification = new Notification();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
        
        notification.icon = icon;
        notification.tickerText = ticker;
        
        notification.when = System.currentTimeMillis();
        notification.vibrate= new long[]{500,100,500,100};
        notification.sound= Uri.parse("/system/media/audio/notifications/20_Cloud.ogg");
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        
        notification.defaults = Notification.DEFAULT_ALL;  
        notification.setLatestEventInfo(context, title, msg, contentIntent);
        // A fixed id of 0 makes each new message replace the previous notification.
        notificationManager.notify(0, notification);
        
        //------power turn on
      	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);    
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP , "TAG");
        // The 10000 ms timeout releases the lock by itself after ten seconds.
        wl.acquire(10000);	
	}
}
