package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.AppController;
import app.Handset;

public class StoresAndLocaleTest {

    private static GameController languages;

    @BeforeClass
    public static void startHandset() throws Exception {
        Handset.start();
        languages = ((AppController) Handset.waitFor(AppController.class)).languageScreen;
    }

    @Test
    public void localeTableKeepsKeyValueLinesThatEndInANewline() {
        new LocaleStrings(languages).loadLocale("xx-test");
        assertEquals("value = with equals", LocaleStrings.lookup("MIXED.key"));
        assertEquals("ok", LocaleStrings.lookup("short"));
        // comments, lines of two characters and a last line without a newline are not kept
        assertEquals("# comment", LocaleStrings.lookup("# comment"));
        assertEquals("a", LocaleStrings.lookup("a"));
        assertEquals("last", LocaleStrings.lookup("last"));
    }

    @Test
    public void aMissingLocaleFallsBackToEnglish() {
        new LocaleStrings(languages).loadLocale("zz-none");
        assertEquals("Play", LocaleStrings.lookup("Main Menu.Play"));
    }

    @Test
    public void eachLanguageFileHoldsEveryKeyOfTheEnglishOne() throws Exception {
        String[] codes = {"fr-fr", "de-de", "pt-br", "ru-ru", "es-es"};
        java.util.Properties english = new java.util.Properties();
        english.load(getClass().getResourceAsStream("/locale/en-us.properties"));
        for (int i = 0; i < codes.length; i++) {
            java.util.Properties other = new java.util.Properties();
            other.load(new java.io.InputStreamReader(getClass().getResourceAsStream("/locale/" + codes[i] + ".properties"), "UTF-8"));
            assertEquals(codes[i], english.keySet(), other.keySet());
        }
    }

    @Test
    public void settingsKeepTheLastSavedLanguage() {
        languages.settings.saveSettings(true, "ru-ru");
        languages.settings.saveSettings(true, "pt-br");
        languages.settings.loadSettings();
        assertTrue(SettingsStore.languageChosen);
        assertEquals("pt-br", SettingsStore.localeName);
        new LocaleStrings(languages);
        assertFalse(AppController.firstRun);
        assertEquals("Jogar", LocaleStrings.lookup("Main Menu.Play"));
    }
}
