/*
 * Shared Robolectric helpers plus a scenario runner. installBilling makes the billing bind intent
 * resolve and bind to a given binder, which are the two things IabHelper.startSetup checks. settle
 * pumps the main looper and launches the activities and services the app started. play builds
 * MainActivity and calls each method named in the calls property by reflection. After each call it
 * settles and prints new Unity messages, toasts, dialogs and notifications.
 */
package kr.co.talvenix.pororo.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

// The start example: plays Android and the Unity game around the app, e.g.
// mvn -q test -Dtest=UnityHost -Dcalls="Toast_String hello; playvib 300"
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	static void installBilling(IBinder service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Without a resolver, queryIntentServices would be empty and startSetup would report
		// BILLING_UNAVAILABLE.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		// Makes bindService connect with service as the binder that IabHelper casts to
		// IInAppBillingService.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), service);
	}

	// Runs the main looper, the app's threads, and the activities and services the app started; returns the last activity launched.
	static Activity settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity launched = null;
		// A hundred rounds of 10 ms sleeps give the app's worker threads about a second to finish
		// and post back.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				if (intent.getComponent() == null)
					System.out.println("  outside intent: " + intent.getData());
				else
					launched = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			while ((intent = shadowOf(app).getNextStartedService()) != null)
				if (intent.getComponent() != null)
					Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
		}
		return launched;
	}

	@Test
	public void play() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installBilling(new InAppBillingService(app));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		int toasts = 0, messages = 0;
		AlertDialog dialog = null;
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Notification notification = null;
		// The default empty string yields one empty call, which matches no method, so play then
		// just settles and tears down.
		for (String call : System.getProperty("calls", "").split(";")) {
			String[] words = call.trim().split("\\s+");
			// Only IN_APP_purchas_info goes to a new In_App_Manager; every other name is looked up
			// on the activity.
			Object target = words[0].equals("IN_APP_purchas_info") ? new In_App_Manager() : main.get();
			for (Method method : target.getClass().getDeclaredMethods()) {
				// Methods match by name and parameter count, so every overload with that count is
				// invoked.
				if (!method.getName().equals(words[0]) || method.getParameterCount() != words.length - 1)
					continue;
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					// Words become long, String or, for any other parameter type, Boolean.valueOf.
					args[i] = type == long.class ? Long.valueOf(words[i + 1]) : type == String.class ? words[i + 1] : Boolean.valueOf(words[i + 1]);
				}
				method.setAccessible(true);
				System.out.println(call.trim() + " returns " + method.invoke(target, args));
			}
			settle();
			for (; messages < UnityPlayer.messages.size(); messages++)
				System.out.println("  to Unity: " + UnityPlayer.messages.get(messages));
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			toasts = ShadowToast.shownToastCount();
			// Compared by identity, so only a dialog newer than the last printed one is shown.
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
			if (shadowOf(notifications).getNotification(0) != notification) {
				notification = shadowOf(notifications).getNotification(0);
				System.out.println("  notification: " + notification.tickerText);
			}
		}
		// Teardown's pause sends a Unity message, printed as the one after those already shown.
		main.pause().stop().destroy();
		System.out.println("  to Unity: " + UnityPlayer.messages.get(messages));
	}
}
