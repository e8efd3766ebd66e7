package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.facebook.AccessToken;
import com.facebook.login.FacebookLoginActivity;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Android's part, for the start and the tests: launches AppActivity on a device with external
 * storage and the Play Store's billing service, lets the work a call sets going finish (main
 * looper, threads the app starts), launches each screen AppActivity starts for result (a pending
 * intent sent for result included) and hands its result back. Everything printed, out and err,
 * is kept for reading.
 */
public final class Device {
	/**
	 * Everything printed since the last launch. lua() and the tests search it.
	 */
	private static final ByteArrayOutputStream sOut = new ByteArrayOutputStream();

	static {
		// Installed when the class loads, before any test prints. The console still receives every
		// byte.
		System.setOut(tee(System.out));
		System.setErr(tee(System.err));
	}

	private static PrintStream tee(final PrintStream console) {
		return new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				sOut.write(b);
			}
		}, true);
	}

	/** Launches AppActivity on a device where nobody is signed in and nothing is paid. */
	public static AppActivity launch(boolean billingService) {
		Application app = RuntimeEnvironment.getApplication();
		FacebookLoginActivity.deviceUser = null;
		AccessToken.setCurrentAccessToken(null);
		PaymentActivity.payNext = false;
		PlayStoreBilling.sellNext = false;
		PlayStoreBilling.owned.clear();
		if (billingService) {
			// Without this registration no billing service can be bound, as on a device without
			// the Play Store's service.
			shadowOf(app).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", PlayStoreBilling.class.getName()), new PlayStoreBilling(app));
		}
		// External storage must be mounted for the obb file to be found.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Reset before the activity starts, so out() includes what onCreate prints.
		sOut.reset();
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** What was printed since the launch. */
	public static String out() {
		return sOut.toString();
	}

	/** The string the last Lua callback to this handle got, or null when it got none. */
	public static String lua(int handle) {
		// Every line is scanned and the last match wins. A handle called back twice gives its
		// latest value.
		String prefix = "Lua callback " + handle + ": ";
		String value = null;
		for (String line : out().split("\n")) {
			if (line.startsWith(prefix)) {
				value = line.substring(prefix.length());
			}
		}
		return value;
	}

	/** Makes the call as the Lua bridge would, then waits until the work it set going is done. */
	public static void run(Runnable call) throws InterruptedException, ClassNotFoundException {
		// Threads alive before the call are never waited for.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		call.run();
		// Repeats until a whole pass finds nothing to do. Idling may start threads or screens, and
		// a finished thread may post to the looper.
		for (boolean busy = true; busy;) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = answerScreens();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && !thread.isDaemon()) {
					// Waits at most 10 s for each new non-daemon thread; daemon threads are not
					// waited for.
					thread.join(10000);
					before.add(thread); // waited for once, however it ended
					busy = true;
				}
			}
			busy |= !shadowOf(Looper.getMainLooper()).isIdle();
		}
	}

	private static boolean answerScreens() throws ClassNotFoundException {
		ShadowActivity activity = shadowOf(AppActivity.sActivity);
		boolean answered = false;
		// Drains every screen started for result in this pass.
		for (ShadowActivity.IntentForResult started; (started = activity.getNextStartedActivityForResult()) != null;) {
			answer(started.intent, started.requestCode);
			answered = true;
		}
		return answered;
	}

	private static void answer(Intent intent, int requestCode) throws ClassNotFoundException {
		// Resolved through the package manager, so only declared screens can answer. Any other
		// intent is printed and gets no result.
		ResolveInfo screen = AppActivity.sActivity.getPackageManager().resolveActivity(intent, 0);
		if (screen == null) {
			System.out.println("Android: no screen for " + intent.toUri(0) + " (request " + requestCode + ")");
			return;
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(screen.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		// The screen's own result code and intent come back under the original request code, as
		// Android delivers them.
		shadowOf(AppActivity.sActivity).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
				shadowOf(activity).getResultIntent());
	}
}
