/*
 * Runs one in-app billing session inside its own activity. Callers put the key in AID, the product
 * id in PID and the mode in purchase_or_info before starting it, since onCreate reads them
 * straight away. Setup leads to an inventory query, and the inventory listener either consumes a
 * leftover PID purchase or launches a new purchase flow. The purchase listener consumes the new
 * item, and the consume listener either starts another purchase or verifies the signature, stores
 * the receipt, reports to Unity through MainActivity and finishes. Any failure goes through
 * complain and then alert, whose OK button closes the activity.
 */
package com.GOOGLE.INAPP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import kr.co.talvenix.pororo.puzzle.MainActivity;

public class Google_Activity extends Activity {
	
    /**
     * Read only by the consume listener: false there means buy next, true means verify, report and
     * finish. Product_Buy sets it to true, so a purchase launched here is always reported after it
     * is consumed.
     */
    public static boolean purchase_or_info = false;
	public static Context mContext;
   
    // Does the user have an active subscription to the infinite gas plan?
    boolean mSubscribedToInfiniteGas = false;
	/**
	 * Set to true whenever complain runs; callers and onCreate reset it to false.
	 */
	public static boolean purchase = false;
    // The helper object
    public IabHelper mHelper;
    // SKUs for our products: the premium upgrade (non-consumable) and gas (consumable)
    static final String SKU_PREMIUM = "premium";
    static final String SKU_GAS = "gas";

    /**
     * AID is used both as the helper's key and as the key for Security.verifyPurchase; PID is the
     * SKU that is queried, bought and consumed.
     */
    public static String AID = null;
    public static String PID = null;
    public static String [] _owned_item = null;

    // SKU for our subscription (infinite gas)
    static final String SKU_INFINITE_GAS = "infinite_gas";

    /**
     * Original JSON of the last purchase that reached the report branch; MainActivity reads it to
     * send the receipt to Unity.
     */
    public static String receipt = "";
    // How many units (1/4 tank is our unit) fill in the tank.
    static final int TANK_MAX = 4;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Current amount of gas in tank, in units
    int mTank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Built from the static AID, so the caller must have set it before this activity started.
        mHelper = new IabHelper(this,AID );
        mHelper.enableDebugLogging(true);
        Log.i("InApp", "Starting setup.");
        // Clear results left by an earlier session before the asynchronous setup chain starts.
        purchase = false;
        _owned_item = null;
        In_App_Start();
    }
 
    /**
     * Setting the flag before launching the flow makes the later consume callback take the report
     * branch instead of buying again. The payload is empty, and verifyDeveloperPayload accepts
     * every purchase.
     */
    public void Product_Buy(){

    	purchase_or_info = true;

        String payload = "";
        mHelper.launchPurchaseFlow(this, PID,RC_REQUEST, 
        		mPurchaseFinishedListener, payload);
    	
    	 
    }
    public void purchase_info_DB_set(){

   	 
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i("InApp", "Query inventory finished.");

            if (result.isFailure()) {
                complain("Failed to query inventory: ", result);
                return;
            }

            Log.i("InApp", "Query inventory was successful.");

            /* Check for items we own. Notice that for each purchase, we check
             * the developer payload to see if it's correct! See
             * verifyDeveloperPayload().*/

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            // Do we have the infinite gas plan?
             Purchase infiniteGasPurchase = inventory.getPurchase(SKU_INFINITE_GAS);
            mSubscribedToInfiniteGas = (infiniteGasPurchase != null &&
                    verifyDeveloperPayload(infiniteGasPurchase));
             if (mSubscribedToInfiniteGas) mTank = TANK_MAX;

             // A null result means nothing of PID is left unconsumed, so a purchase starts at
             // once. Otherwise the owned item is consumed first, and the consume callback decides
             // what happens next.
             Purchase gasPurchase = inventory.getPurchase(PID);
             if( gasPurchase == null){
            	 Product_Buy();

             }

             if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)
                     ) {
            	 
            	mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
            	 
             }

        }
    };
    boolean mIsPremium = false;

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
        	Log.i("111111", "Purchase finished: " + result + ", purchase: " + purchase);

                 if (result.isFailure()) {
                    complain("Error purchasing: ", result);
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    complain("Error purchasing. Authenticity verification failed.",null);
                    return;
                }

                 // Consuming right after buying lets the same PID be bought again later.
                 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                LogString(purchase);
           }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished (Purchase purchase, IabResult result) {
        	Log.i("222", "Purchase finished: " + result + ", purchase: " + purchase);
 
            if (result.isSuccess()) {
                // successfully consumed, so we apply the effects of the item in our
                 // game world's logic, which in our case means filling the gas tank a bit
                mTank = mTank == TANK_MAX ? TANK_MAX : mTank + 1;
                 saveData();
                 
             }
            else {
                complain("Error while consuming: ", result);
            }
            // Runs whether or not consumption succeeded; on failure the alert from complain is
            // queued as well. With the flag false, as set by GooGle_Inapp, a leftover item is
            // consumed and then a fresh purchase is made.
            if( purchase_or_info == false ){
            	Product_Buy();
            	}
            else{  
                Log.i("8888", "   AID  " + AID );
        		Log.i("8888", "     "+purchase.getSignature() + ", purchase: " + purchase.getOriginalJson());

        		// A failed check is only logged; the receipt is still stored, and the flag passed
        		// to Unity carries the failure.
        		boolean verified = Security.verifyPurchase(AID, purchase.getSignature(), purchase.getOriginalJson());
        		if( verified == false )
                	Log.i("8888", "   Security.verifyPurchase  " + result.toString() );
        		receipt = purchase.getOriginalJson();
        		// Reports true only when consumption succeeded and the signature verified, then
        		// closes this activity.
        		new MainActivity().GooGle_Inapp_reQuest(result.isSuccess() && verified);
            	Google_Activity.this.finish();
            	
            }
        }

    };

    // Verifies the developer payload of a purchase; every purchase is accepted here.
    boolean verifyDeveloperPayload(Purchase p) {
        return true;
    }

    /**
     * The message is replaced unless result is null or its response is 7. Response 1 or
     * USER_CANCELLED gives the cancel text, and any other code gives the retry text with the code,
     * e.g. response 6 gives "Sorry. Try again ( CODE = 6 )".
     */
    void complain(String message, IabResult result) {
    	
    	
      	purchase = true;

        // Response 7 keeps the given message.
        if( result != null && result.mResponse != 7 ){
            if( result.mResponse == 1 || result.mResponse == IabHelper.USER_CANCELLED ){
            	message = "Your purchase is canceled.";
            }
            else{
               	message = "Sorry. \nTry again\n";
               	message += "( CODE = "+result.mResponse+" )";
            }
        }
        
    	alert(message);
     }   
    void alert(String message) {
        // The dialog cannot be cancelled, so only the OK button dismisses it, and that button
        // finishes the activity.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setCancelable(false);
        bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
               Google_Activity.this.finish();
            }
        });
        
        AlertDialog alert = bld.create();
        alert.show();
       }
    
    void saveData() {
        // Stores the count under "tank" in this activity's private preferences; commit writes it
        // synchronously.
        SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
        spe.putInt("tank", mTank);
        spe.commit();
    }

    void loadData() {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // Falls back to 2 when no "tank" value has been saved yet.
        mTank = sp.getInt("tank", 2);
    }
    public void In_App_Start(){
         // Setup runs asynchronously; only a successful setup goes on to the inventory query and
         // so to mGotInventoryListener.
         mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.i("InApp", "Setup finished.");

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: ", result);
                    return;
                }

                 Log.i("InApp", "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener); 
            }
        });

    }


    public void LogString(Purchase purchase){

   	 
    }

}
