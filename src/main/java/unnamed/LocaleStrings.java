/*
 * Loads a per-locale table of UI strings and serves lookups from it. The constructor reads the
 * saved settings through the controller. It picks the stored locale when a language was chosen,
 * clearing AppController.firstRun, and en-us otherwise. It then calls loadLocale, which fills the
 * static table that lookup reads. Each loadLocale call replaces the whole table.
 */
package unnamed;

import app.AppController;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * This class is used mostly for split program strings on language dependents
 * resources
 * 
 * 
 */
public final class LocaleStrings {

	private String locale = "";
	/**
	 * Shared by every instance; keys are lower-cased both when stored and when looked up, so
	 * lookups ignore case.
	 */
	private static Hashtable strings;

	/**
	 * Constructor
	 * 
	 * @param controller
	 */
	public LocaleStrings(GameController controller) {
		AppController.firstRun = true;
		locale = "en-us";
		controller.settings.loadSettings();

		if (SettingsStore.languageChosen) {

			// Lower-casing makes EN-US and en-us load the same resource path.
			locale = SettingsStore.localeName.toLowerCase();

			AppController.firstRun = false;
			loadLocale(locale);

		} else {
			locale = "en-us";
			loadLocale(locale);
		}

	}

	/**
	 * Loads the string table of the given locale, falling back to en-us on
	 * error
	 * 
	 * @param locale
	 */
	public final void loadLocale(String locale) {

		this.locale = locale;
		strings = new Hashtable();
		Reader reader = null;

		try {

			reader = new InputStreamReader(getClass().getResourceAsStream(
					"/locale/" + locale + ".properties"), "UTF-8");

			boolean readFinished = false;
			char buffer[] = new char[1];
			StringBuffer line = new StringBuffer();

			while (!readFinished) {
				int i;
				// Characters are read one at a time, and a line is parsed only when its '\n'
				// arrives, so text after the last newline is not stored.
				if ((i = reader.read(buffer, 0, buffer.length)) != -1) {
					if (buffer[0] == '\n') {
						String str = line.toString().trim();
						// Comment lines and trimmed lines of two or fewer characters are skipped,
						// and trim also drops a trailing '\r'. The split is at the first '=', so
						// 'Title = a=b' gives key 'title' and value 'a=b'.
						if (!str.startsWith("#") && str.length() > 2) {

							if (str.indexOf('=') != -1) {

								String key = str.substring(0, str.indexOf('='))
										.trim().toLowerCase();
								String val = str.substring(str.indexOf('=') + 1)
										.trim();

								strings.put(key, val);
								System.out.println("Loading setting: " + key + "='" + val + "'");
							}
						}

						line.setLength(0);
					} else {

						line.append(buffer[0]);
					}

				} else {

					readFinished = true;
				}
			}
			try {
				reader.close();
				reader = null;
			} catch (IOException ex) {

			}
		} catch (Exception ex) {
			System.out.println("Error loading resources: " + ex);

			System.out.println("Start loading EN-US bydefaul");
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ij) {

			}
			// Any failure, including a missing resource, retries with the en-us table.
			loadLocale("en-us");
		}
	}

	/**
	 * Return string by key on works locale
	 * 
	 * @param key
	 * @return String for specified locale
	 */
	public static String lookup(String key) {

		String resValue;
		if ((resValue = (String) strings.get(key.toLowerCase())) != null) {
			return resValue;
		}

		System.out.println("Attempt to get an unknown resource string: " + key);

		return key;
	}
}
