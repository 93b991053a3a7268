/*
 * Starts the app's entry screen through the package manager's launch intent, not a named class, so
 * it follows whatever the manifest declares. It then walks the window's view tree depth-first and
 * prints each text as it is reached.
 */
package com.jaltevel.shortlitfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Android launcher's part under Robolectric. It resolves the manifest's
 * MAIN/LAUNCHER activity, starts it and prints the texts its screen shows, in order.
 * Run with -Dtest=Launch (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the resolved component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		print(Robolectric.buildActivity(launcher, intent).setup().get().getWindow().getDecorView());
	}

	private static void print(View view) {
		// Buttons and other TextView subclasses are printed too.
		if (view instanceof TextView) System.out.println(((TextView) view).getText());
		// Children are visited in index order, so the output follows the layout's order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
