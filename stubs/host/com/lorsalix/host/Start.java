// The start: Robolectric stands in for the Android host. It creates the app from the manifest,
// serves the APK named on the command line from the server stand-in, starts DownloadService with
// the update URL, and prints each progress value its notification shows, then the installer
// intent.
package com.lorsalix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lorsalix.root.R;
import com.lorsalix.root.helper.DownloadService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;

public class Start {
	public static void main(String[] args) {
		if (args.length != 1 || !new File(args[0]).isFile()) {
			System.err.println("usage: Start APK_FILE");
			System.exit(2);
		}
		// The host runs the app in its own class loader: the file is handed on as a property.
		System.setProperty("start.apk", new File(args[0]).getAbsolutePath());
		Result result = new JUnitCore().run(Host.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void run() throws Exception {
			File apk = new File(System.getProperty("start.apk"));
			StubServer server = new StubServer(apk.getParentFile(), new HashMap<String, Object>());
			server.start();
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = new Intent(app, DownloadService.class)
					.putExtra(DownloadService.TAG_DOWNLOAD_URL, "http://dl.flashtool.example/" + apk.getName());
			// Started by hand: the controller's startCommand would run the main looper itself, and
			// the progress shown meanwhile would not be watched.
			DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
			service.onStartCommand(intent, 0, 1);
			for (int progress : watch(service)) {
				System.out.println("progress " + progress);
			}
			Intent installer = shadowOf(app).getNextStartedActivity();
			System.out.println(installer == null ? "no installer started"
					: "installer action=" + installer.getAction() + " data=" + installer.getData()
							+ " type=" + installer.getType());
			server.stop();
		}
	}

	/** Runs the main looper until the service stops itself; gives each new progress value shown. */
	public static java.util.List<Integer> watch(DownloadService service) throws InterruptedException {
		java.util.List<Integer> shown = new java.util.ArrayList<Integer>();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 120000;
		while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
			if (looper.isIdle()) {
				Thread.sleep(5);
				continue;
			}
			looper.runOneTask();
			Notification notification = shadowOf(manager).getNotification(17);
			if (notification != null) {
				ProgressBar bar = notification.contentView.apply(service, new FrameLayout(service))
						.findViewById(R.id.noti_pd);
				if (shown.isEmpty() || shown.get(shown.size() - 1) != bar.getProgress()) {
					shown.add(bar.getProgress());
				}
			}
		}
		return shown;
	}
}
