/*
 * Launches whatever activity the package manager reports as the app's launcher, through its launch
 * intent, instead of naming one directly. It then shows that activity's preview surface and writes
 * a screenshot. It makes no assertions; it exists to start the app and look at its first screen.
 */
package com.melvabex.flashback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as Android would (mvn -q test -Dtest=Start) and saves the screen to
 * target/screens/record.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.install();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Host.showSurface((SurfaceView) activity.findViewById(R.id.preview));
		Host.screenshot(activity, new File("target/screens/record.png"));
		System.out.println("Started " + launcher.getName() + "; screen saved to target/screens/record.png");
	}
}
