/**
 * The sound setting, one instance shared by the screens.
 */
public final class SoundSettings {

	private static SoundSettings instance;

	/* 是否开启声音 */
	public boolean enabled;

	public static SoundSettings getInstance() {
		if (instance == null) {
			instance = new SoundSettings();
		}
		return instance;
	}
}
