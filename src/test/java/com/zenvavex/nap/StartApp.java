package com.zenvavex.nap;

import android.app.Activity;
import java.io.File;
import org.junit.Test;

/**
 * The start command: does what Android does when the launcher icon is touched (see AppTest.launch)
 * and writes a screenshot of the screen to target/start.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		File png = screenshot(activity, "start");
		// The path is printed so that the run shows where the screenshot went.
		System.out.println("Started " + activity.getClass().getName() + ", screenshot " + png.getAbsolutePath());
	}
}
