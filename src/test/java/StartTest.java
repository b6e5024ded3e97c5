import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	/** Launch screen, any key, the sound question, 是: the main menu with the sound on. */
	@Test
	public void launchScreenLeadsThroughTheSoundQuestionToTheMainMenu() throws Exception {
		GameCanvas canvas = Phone.start();
		assertSame(canvas.splashScreen, Phone.screen());
		Phone.frame();

		Phone.press(53);
		assertTrue(Phone.screen() instanceof SoundSettingScreen);
		Phone.frame();

		Phone.press(-6);
		assertTrue(SoundSettings.getInstance().enabled);
		assertTrue(Phone.screen() instanceof MenuScreen);
	}
}
