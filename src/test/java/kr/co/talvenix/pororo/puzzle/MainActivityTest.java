/*
 * Drives MainActivity in Robolectric through the methods the Unity game calls and through its
 * lifecycle. It checks the window, exit dialog, toast, vibration, TV links, pause message,
 * Facebook login result, banner, and GCM registration and push. JUnit builds a new instance per
 * test, so each test gets its own activity. UnityPlayer.messages and MainActivity's static fields
 * carry over between tests, so tests clear or reset them or read only the latest entry. idle()
 * runs posted main-looper work, while UnityHost.settle also runs the services that broadcasts
 * start.
 */
package kr.co.talvenix.pororo.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * setup() runs create, start, post-create, resume and visible, so each test begins with a
	 * resumed activity.
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity activity = controller.get();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchesFullScreenWithoutTitle() {
		assertSame(activity, MainActivity.mActivity);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void exitDialogNoClosesItAndYesEndsTheProcess() {
		// idle lets whatever Back_KEY posted run before the newest dialog is read.
		activity.Back_KEY();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game Exit", shadowOf(dialog).getTitle());
		assertEquals("Do you want to exit the game?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Both must be false: No closes the dialog and leaves the process alive.
		assertFalse(dialog.isShowing() || ShadowProcess.wasKilled(Process.myPid()));

		activity.Back_KEY();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Yes kills this process, which ShadowProcess records instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void toastsTheGamesText() {
		activity.Toast_String("Stage clear");
		idle();
		assertEquals("Stage clear", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vibrates() {
		activity.playvib(300);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	// Opens the market page while no app takes iconix://app, then the link
	void assertOpensTvApp(Runnable click, String market) {
		click.run();
		assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());
		// Once something resolves the app link, the same click must open that link instead of the
		// market page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("iconix://app")), new ResolveInfo());
		click.run();
		assertEquals(Uri.parse("iconix://app"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void opensPororoTv() {
		assertOpensTvApp(activity::click_pororotv, "market://details?id=kr.co.iconix.pororotv");
	}

	@Test
	public void opensTayoTv() {
		assertOpensTvApp(activity::click_tayotv, "market://details?id=kr.co.iconix.pororotv.global");
	}

	@Test
	public void tellsTheGameOfPause() {
		// messages is static and shared by every test, so it is cleared to make index 0 the pause
		// message.
		UnityPlayer.messages.clear();
		controller.pause();
		// The text follows UnityPlayer's object.method(text) form: AndroidBridge's Pause with the
		// text onPause.
		assertEquals("AndroidBridge.Pause(onPause)", UnityPlayer.messages.get(0));
	}

	@Test
	public void handsTheFacebookLoginResultToTheActiveSession() {
		Session session = new Session.Builder(activity).setApplicationId("123").build();
		Session.setActiveSession(session);
		// Opening for read starts the login, which leaves the session OPENING until a result comes
		// back.
		session.openForRead(new Session.OpenRequest(activity));
		assertEquals(SessionState.OPENING, session.getState());

		// The activity must pass this result to the active session; a cancel with no data closes
		// the session as CLOSED_LOGIN_FAILED.
		shadowOf(activity).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, session.getState());
	}

	@Test
	public void showsAndHidesTheBanner() {
		activity.show_ad();
		idle();
		ViewGroup content = activity.findViewById(android.R.id.content);
		AdView ad = (AdView) content.getChildAt(0);
		assertTrue(ad.isShown());
		activity.hide_ad();
		idle();
		assertFalse(ad.isShown());
	}

	@Test
	public void registrationIdReachesTheGame() throws Exception {
		// regID is static, so it is emptied first; settle must then run registration far enough
		// for GCM_request to give a fresh id.
		MainActivity.regID = "";
		UnityHost.settle();
		assertFalse(activity.GCM_request().isEmpty());

		MainActivity.regID = "";
		// An error extra takes GCMBaseIntentService's onError path, so regID must stay empty.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setPackage(activity.getPackageName()).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		UnityHost.settle();
		assertEquals("", activity.GCM_request());
	}

	@Test
	public void pushMessageIsNotifiedAndOpensTheGame() throws Exception {
		// A RECEIVE action goes to onMessage, whose title, msg and ticker extras must show in
		// notification 0.
		activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(activity.getPackageName()).putExtra("title", "Pororo").putExtra("msg", "New puzzles").putExtra("ticker", "Hello"));
		UnityHost.settle();
		Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Hello", notification.tickerText);
		assertEquals("Pororo", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("New puzzles", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(notification.icon != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// SystemClock.sleep moves Robolectric's clock, so 11 s later the wake lock taken for the
		// message must have been released.
		SystemClock.sleep(11000);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
