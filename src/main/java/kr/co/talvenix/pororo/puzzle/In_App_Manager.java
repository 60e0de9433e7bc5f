/*
 * Starts Google_Activity after storing the key, product id and mode; _state true makes a leftover
 * item be reported after consumption instead of a new purchase being made.
 */
package kr.co.talvenix.pororo.puzzle;

import android.content.Intent;

import com.GOOGLE.INAPP.Google_Activity;

public class In_App_Manager {

	public void IN_APP_purchas_info(boolean _state, String _AID, String _PID){
		
		Google_Activity.AID = _AID;
		Google_Activity.PID = _PID;
		Google_Activity.purchase_or_info = _state;
		Google_Activity.purchase = false;
	    Intent intent = new Intent(	MainActivity.mActivity, Google_Activity.class);
	    MainActivity.mActivity.startActivity(intent);

	}
	
}
