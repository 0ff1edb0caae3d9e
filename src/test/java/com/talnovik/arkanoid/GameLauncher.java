package com.talnovik.arkanoid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would: GameActivity through create, start, resume, pause, stop and
 * destroy, with Android's log on the console. Not part of the test suite; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void launch() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// This runs the messages the launch posted to the main looper, such as platform requests,
		// before the activity is torn down.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
	}
}
