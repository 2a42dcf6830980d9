/*
 * Builds ExampleActivity under Robolectric and runs the main looper in 10 ms steps, at most 500,
 * until the game finishes. Login replies, fetched users and pay results arrive as posted
 * main-thread work, so nothing moves without idle. Nothing is asserted, so reaching the limit
 * still passes.
 */
package com.android.inf.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the example game under Robolectric, Android's host here, and runs it until it exits */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws InterruptedException {
		// The host's device has no ANDROID_ID of its own
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		for (int i = 0; i < 500 && !game.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
