package device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in run of the game on the device stand-in: plays the script named by the system property
 * "script" and prints what a player would notice. Not part of the normal test run (the name does
 * not end in Test); run it with {@code mvn -q test -Dtest=device.Play -Dscript=FILE}.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() throws Exception {
		Device.start().play(new File(System.getProperty("script")));
	}
}
