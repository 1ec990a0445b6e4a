/*
 * Counts each start in the "apprater" preferences and keeps the first start time, then shows a
 * three-button rating dialog once both thresholds are met. A stored "dontshowagain" skips
 * everything, the counting too.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and asks for a store rating once enough days and launches have passed.
 */
public class AppRater {
	static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	public static void start(final Activity activity, int daysUntilPrompt, int launchesUntilPrompt) {
		final SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means there was no first launch yet, so the time is written once and kept on
		// later starts.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// daysUntilPrompt times a long is computed as a long, so a large day count can't overflow
		// int. With 1 day and 1 launch, a second call right away has count 2 but is still inside
		// the first day, so it returns here.
		if (launchCount < launchesUntilPrompt
				|| System.currentTimeMillis() < firstLaunch + daysUntilPrompt * DAY_MILLIS)
			return;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// "Later" leaves the counters as they are; the other two end the prompts.
				if (which == DialogInterface.BUTTON_NEUTRAL)
					return;
				if (which == DialogInterface.BUTTON_POSITIVE)
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + activity.getPackageName())));
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		};
		new AlertDialog.Builder(activity)
			.setTitle("Rate this game")
			.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", listener)
			.setNeutralButton("Later", listener)
			.setNegativeButton("No thanks", listener)
			.show();
	}
}
