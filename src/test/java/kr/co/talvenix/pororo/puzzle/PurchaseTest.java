/*
 * Runs the in-app purchase path from MainActivity and In_App_Manager through Google_Activity and
 * IabHelper against an in-memory InAppBillingService. Each test gets a fresh RSA key pair whose
 * public half is the app key. Tests choose whether the service sells (sellWith) and whether it is
 * bound at all (installBilling). They then settle the app and check what reached Unity, the
 * dialogs and the owned purchases.
 */
package kr.co.talvenix.pororo.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

import com.GOOGLE.INAPP.Google_Activity;
import com.GOOGLE.INAPP.Security;
import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Bound for the app only in tests that call installBilling; withoutBillingServiceSetupFails
	 * leaves it unbound.
	 */
	InAppBillingService billing = new InAppBillingService(RuntimeEnvironment.getApplication());
	MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
	KeyPair keys;
	String key;

	@Before
	public void makeKeys() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	List<String> owned() {
		return billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	static String lastMessage() {
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	// Buys the product through Google_Activity, the stand-in's buy intent giving the result that the Play screen would
	Activity buy(String key) throws Exception {
		main.GooGle_Inapp(key, "gas");
		Activity inApp = UnityHost.settle();
		// The request Google_Activity made through startIntentSenderForResult; its intent sender
		// wraps the service's buy intent.
		IntentSenderRequest request = shadowOf(inApp).getLastIntentSenderRequest();
		// The saved intent already holds the signed purchase extras, so handing it back as a
		// RESULT_OK result plays a completed Play screen.
		shadowOf(inApp).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
				shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent());
		UnityHost.settle();
		return inApp;
	}

	@Test
	public void unpaidPurchaseIsCanceled() throws Exception {
		// Without sellWith, the service refuses the buy with response 1, which the app shows as a
		// cancel.
		UnityHost.installBilling(billing);
		main.GooGle_Inapp(key, "gas");
		Activity inApp = UnityHost.settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your purchase is canceled.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UnityHost.settle();
		assertTrue(inApp.isFinishing());
	}

	@Test
	public void soldPurchaseSendsItsReceiptToTheGame() throws Exception {
		billing.sellWith(keys.getPrivate());
		UnityHost.installBilling(billing);
		assertTrue(buy(key).isFinishing());
		assertTrue(lastMessage().startsWith("AndroidBridge.GooGle_Inapp_reQuest({\"productId\":\"gas\""));
	}

	@Test
	public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
		// Signed with a key the app does not know, the purchase fails Security.verifyPurchase, and
		// the dialog shows -1003, VERIFICATION_FAILED.
		billing.sellWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		UnityHost.installBilling(billing);
		buy(key);
		assertEquals("Sorry. \nTry again\n( CODE = -1003 )", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void withoutBillingServiceSetupFails() throws Exception {
		// No resolver is registered for the bind intent, so startSetup reports
		// BILLING_UNAVAILABLE, code 3.
		main.GooGle_Inapp(key, "gas");
		UnityHost.settle();
		assertEquals("Sorry. \nTry again\n( CODE = 3 )", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void ownedPurchaseIsConsumedAndReportedWithoutBuying() throws Exception {
		billing.sellWith(keys.getPrivate());
		// Buys directly on the service so that gas is already owned before the app looks.
		billing.getBuyIntent(3, "", "gas", "inapp", "");
		String receipt = owned().get(0);
		UnityHost.installBilling(billing);
		// This call must find gas owned, report its receipt and consume it without starting a buy.
		new In_App_Manager().IN_APP_purchas_info(true, key, "gas");
		Activity inApp = UnityHost.settle();
		assertNull(shadowOf(inApp).getLastIntentSenderRequest());
		assertEquals("AndroidBridge.GooGle_Inapp_reQuest(" + receipt + ")", lastMessage());
		assertTrue(owned().isEmpty());
	}

	@Test
	public void receiptGoesToTheGameIn800CharacterChunks() {
		MainActivity.T_code = 0;
		// With T_code at 0, -1 comes back as it is; successive calls then hand out the
		// 1000-character receipt as 800 characters, the remaining 200, and nothing.
		main.T_receipt_request("-1");
		assertEquals("AndroidBridge.PurchaseComplete(-1)", lastMessage());
		Google_Activity.receipt = "r".repeat(1000);
		main.T_receipt_request("101");
		assertEquals("AndroidBridge.PurchaseComplete(" + "r".repeat(800) + ")", lastMessage());
		main.T_receipt_request("800");
		assertEquals("AndroidBridge.PurchaseComplete(" + "r".repeat(200) + ")", lastMessage());
		main.T_receipt_request("1000");
		assertEquals("AndroidBridge.PurchaseComplete()", lastMessage());
	}

	@Test
	public void verificationRefusesMissingDataAndBadKeys() {
		assertFalse(Security.verifyPurchase("", "c2ln", "{}"));
		// All three inputs are non-empty here, so the false comes from reading the key or checking
		// the signature, not from the empty check.
		assertFalse(Security.verifyPurchase("bm90IGEga2V5", "c2ln", "{}"));
	}
}
