/*
 * Hosts the Unity player and holds the methods the game calls: ads, opening companion apps or
 * their store pages, toasts, vibration, the exit dialog, starting a purchase and sending the
 * receipt back in chunks. Results go back to the Unity object "AndroidBridge" through
 * UnitySendMessage. UI work from game calls is moved to the main thread with runOnUiThread or the
 * two Handlers. The static mActivity and regID are shared with In_App_Manager and
 * GCMIntentService.
 */
package kr.co.talvenix.pororo.puzzle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.GOOGLE.INAPP.Google_Activity;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

@SuppressLint("HandlerLeak")
public class MainActivity extends UnityPlayerActivity {



    private AdRequest adRequest;
	private AdView adView;

	/**
	 * Set in onCreate; In_App_Manager starts the purchase activity from it, so it must not be used
	 * before this activity is created.
	 */
	public static Activity mActivity;
	
	static String appId; 
	/**
	 * Becomes 1 when T_receipt_request gets "101", and no code here sets it back, so chunk sending
	 * stays enabled after that.
	 */
	static int T_code;
	static int ret_code;
	String filepath;

	String receipt; 

	 public static String regID = "";
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);
	    mActivity = this;
		onWindowFocusChanged(true);	
		// The registration id arrives later in GCMIntentService.onRegistered.
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}
		
	/**
	 * A Handler built during field setup is bound to the main thread, so Back_KEY can show the
	 * exit dialog from any thread by posting message 0.
	 */
	public Handler Back_Handler = new Handler() {
	
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 : 
					exitGameDialog();
					break;	
			}
		}
	};
	View.OnClickListener click_ = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	/**
	 * msg.obj must hold a String, as Toast_String supplies.
	 */
	public Handler toast = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};
		
	//---ad
	void show_ad(){
		runOnUiThread(new Runnable() {
			public void run() {
				// The ad view is created and loaded only once; later calls only make it visible
				// again.
				if (adView == null) {
					adView = new AdView(MainActivity.this);
					adView.setAdUnitId("YOUR_AD_UNIT_ID");
					addContentView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
					adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				}
				adView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	 public void hide_ad(){
		runOnUiThread(new Runnable() {
			public void run() {
				if (adView != null)
					adView.setVisibility(View.GONE);
			}
		});
	 }
	 String  PororoURLBaseString = "iconix://app";
	 String PororopackageName="kr.co.iconix.pororotv";

	 String  TayoURLBaseString = "iconix://app";
	 String TayopackageName="kr.co.iconix.pororotv.global";

	 
	 public void  click_tayotv(){
	       // If some activity can handle the app link, it is opened; otherwise the store page for
	       // the package opens.
	       if(isAvailableIntent_tayo()){
	    	   
	    	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TayoURLBaseString));
	           startActivity(intent);
	       } else {
	           String market = "market://details?id=" + TayopackageName;

	           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
	           startActivity(intent);
	       }
	   }
	 public boolean isAvailableIntent_tayo(){

		    Uri tayoLinkUri = Uri.parse(TayoURLBaseString);
		    Intent intent = new Intent(Intent.ACTION_VIEW, tayoLinkUri);

		    PackageManager packageManager = getPackageManager();
		    // Returns true when at least one activity resolves the link with MATCH_DEFAULT_ONLY.
		    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		    return list != null && list.size() > 0;

		}

	 public void  click_pororotv(){
       if(isAvailableIntent()){
           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PororoURLBaseString));
           startActivity(intent);
       } else {
           String market = "market://details?id=" + PororopackageName;

           Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
           startActivity(intent);
       }
   }
	
	 public boolean isAvailableIntent(){

		    Uri pororoLinkUri = Uri.parse(PororoURLBaseString);
		    Intent intent = new Intent(Intent.ACTION_VIEW, pororoLinkUri);

		    PackageManager packageManager = getPackageManager();
		    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		    return list != null && list.size() > 0;

		}
	
	@Override

    protected void onDestroy() 
	{
		super.onDestroy();
		if (adView != null) 
			adView.destroy();
	
		// The whole process ends after the activity is destroyed.
		android.os.Process.killProcess(android.os.Process.myPid());
		

	}

    protected void onPause() 
    {
		super.onPause();
		if (adView != null) 
			adView.pause();
		
		// Lets the Unity side react to the pause.
		UnityPlayer.UnitySendMessage("AndroidBridge", "Pause", "onPause");
		 	
	}

    protected void onResume () 
    {
		 super.onResume();
		 if (adView != null) 
			 adView.resume();
		 
	}

    
    public void onConfigurationChanged (Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
		Log.e("newConfig\t\t", "!newConfig");
	}

    
    public void onWindowFocusChanged (boolean hasFocus) 
    {
    	super.onWindowFocusChanged(hasFocus);
		Log.e("hasFocus\t\t", Boolean.toString(hasFocus));
    }


    public boolean dispatchKeyEvent (KeyEvent event)
    {
       return super.dispatchKeyEvent(event); 
    } 
          

    public String GCM_request() 
    {    
    	return regID;
    }

  
	// Sends the receipt to Unity in chunks of at most 800 characters, starting at the given index.
	void T_receipt_request(String _val)
	{
		// The value is parsed first, so a non-numeric string throws. "-1", "100" and "110" send
		// "-1". "101" restarts at index 0 and copies the receipt. Unity then passes back the next
		// index. For a receipt of 1900 characters the chunks are 0–800, 800–1600 and 1600–1900,
		// and index 1900 sends "" to mark the end.
		int start = Integer.parseInt(_val);
		int length =800;
		if("-1".equals(_val) || "100".equals(_val) || "110".equals(_val) )
				UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", "-1");
		if ("101".equals(_val))
		{
			T_code = 1;
			start = 0;
			receipt = Google_Activity.receipt;
		}
		
		if (T_code ==1)
		{
			if (receipt.length() == start)
			{
				
				UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", "");
			}
			else
			{
				// The last chunk is shortened to what remains, e.g. 1900 − 1600 = 300 characters.
				if (receipt.length() - start < length)
					length = receipt.length() - start;		
				String chunk = receipt.substring(start ,start+length);
				
				UnityPlayer.UnitySendMessage("AndroidBridge", "PurchaseComplete", chunk);
			}
		}
	}
	

    private  void exitGameDialog() {

		new AlertDialog.Builder(MainActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("Game Exit").setMessage("Do you want to exit the game?").setPositiveButton("YES",
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
		
			// YES kills the process at once; NO only closes the dialog.
			android.os.Process.killProcess(android.os.Process.myPid());
			
		}
		}).setNegativeButton("NO", null).show();
	}
	
    void Back_KEY(){
    	  Back_Handler.sendEmptyMessage(0);
     }
   
    public void Toast_String(String _str){
    	 Message msg = new Message();
	     msg.obj = _str;
	     toast.sendMessage(msg);
    }
    
    void playvib(long _vib) {
    	Vibrator tvib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    
    	// Vibrates for _vib milliseconds.
    	tvib.vibrate(_vib);
}
    
    //-----------구글 구매 페이지 실행을 위한 함수
    void GooGle_Inapp( String appid, String PID){
    	Log.e("333333", appid);
    	Google_Activity.AID = appid;
    	Google_Activity.PID = PID;
    	// false means a leftover owned item is consumed first and then a new purchase flow starts.
    	Google_Activity.purchase_or_info = false;
    	Google_Activity.purchase = false;
    	 
    	Intent intent = new Intent(	this, Google_Activity.class);
    	Log.e("333333", PID);
    	
	  	  startActivity(intent);
  
     
    }
    public void GooGle_Inapp_reQuest(Boolean _result ){

    	if( _result == true){
    		// Sends the stored receipt on success and an empty string otherwise; it only calls
    		// UnityPlayer statically, so it uses no instance state.
    		UnityPlayer.UnitySendMessage("AndroidBridge", "GooGle_Inapp_reQuest", Google_Activity.receipt);
    	}
    	else{
    		UnityPlayer.UnitySendMessage("AndroidBridge", "GooGle_Inapp_reQuest", "");
    	}
    }
 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Passes results on to the active Facebook session, if there is one, so its login flow can
	    // finish.
	    if( Session.getActiveSession() != null )
	    	 Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
}
