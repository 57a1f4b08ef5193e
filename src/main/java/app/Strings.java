/*
 * Shared fonts and localized interface text, kept in static fields. The four fonts are created
 * when the class loads. Most text fields stay null, and the two rate messages stay empty, until a
 * Strings instance is constructed. The constructor fills every field from LocaleStrings.lookup and
 * replaces each array with a new one, so building another instance refreshes all text from the
 * current lookups.
 */
package app;

import javax.microedition.lcdui.Font;

import unnamed.LocaleStrings;

public final class Strings {

    public static final Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Same face, style and size as boldFont.
     */
    public static final Font smallBoldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static String[] headingItems;
    public static String nameHeading;
    public static String scoreHeading;
    public static String countryHeading;
    public static String[] languageItems;
    public static String[] mainMenuItems;
    public static String[] optionMenuItems;
    public static String loseTitle;
    public static String loseMessage;
    public static String gameCompleteTitle;
    public static String winTitle;
    public static String totalLabel;
    public static String levelLabel;
    public static String submitScoreTitle;
    /**
     * Starts as an empty string rather than null, so reads before construction get "".
     */
    public static String rateMessage1 = "";
    public static String rateMessage2 = "";
    public static String helpText;

    public Strings() {
        rateMessage1 = LocaleStrings.lookup("Alert.rateItMsg1");
        rateMessage2 = LocaleStrings.lookup("Alert.rateItMsg2");
        // The order is fixed: local scores, then today's, month's and year's top scores.
        headingItems = new String[4];
        headingItems[0] = LocaleStrings.lookup("Heading Menu.Local_Scores");
        headingItems[1] = LocaleStrings.lookup("Heading Menu.Today_Top_Scores");
        headingItems[2] = LocaleStrings.lookup("Heading Menu.Month_Top_Scores");
        headingItems[3] = LocaleStrings.lookup("Heading Menu.Year_Top_Scores");
        nameHeading = LocaleStrings.lookup("Heading Menu.Name");
        scoreHeading = LocaleStrings.lookup("Heading Menu.Score");
        countryHeading = LocaleStrings.lookup("Heading Menu.Country");
        // Six languages, from English at index 0 to Spanish at index 5.
        languageItems = new String[6];
        languageItems[0] = LocaleStrings.lookup("Language.English");
        languageItems[1] = LocaleStrings.lookup("Language.French");
        languageItems[2] = LocaleStrings.lookup("Language.German");
        languageItems[3] = LocaleStrings.lookup("Language.Portuguese");
        languageItems[4] = LocaleStrings.lookup("Language.Russian");
        languageItems[5] = LocaleStrings.lookup("Language.Spanish");
        // Index 0 is Play and index 4 is Exit.
        mainMenuItems = new String[5];
        mainMenuItems[0] = LocaleStrings.lookup("Main Menu.Play");
        mainMenuItems[1] = LocaleStrings.lookup("Main Menu.Score");
        mainMenuItems[2] = LocaleStrings.lookup("Main Menu.More_Apps");
        mainMenuItems[3] = LocaleStrings.lookup("Main Menu.Option");
        mainMenuItems[4] = LocaleStrings.lookup("Main Menu.Exit");
        // Order: Language, About, Help.
        optionMenuItems = new String[3];
        optionMenuItems[0] = LocaleStrings.lookup("Option Menu.Language");
        optionMenuItems[1] = LocaleStrings.lookup("Option Menu.About");
        optionMenuItems[2] = LocaleStrings.lookup("Option Menu.Help");
        totalLabel = LocaleStrings.lookup("Game Menu.Total");
        // The lookups for Bonus, Current and Time are made, but their results are not stored.
        LocaleStrings.lookup("Game Menu.Bonus");
        loseMessage = LocaleStrings.lookup("Alert.Lose_Msg");
        loseTitle = LocaleStrings.lookup("Alert.Lose");
        gameCompleteTitle = LocaleStrings.lookup("Alert.Game_Complete");
        winTitle = LocaleStrings.lookup("Alert.Win");
        LocaleStrings.lookup("Game Menu.Current");
        LocaleStrings.lookup("Game Menu.Time");
        levelLabel = LocaleStrings.lookup("Game Menu.Level");
        submitScoreTitle = LocaleStrings.lookup("Alert.Submit_Score");
        // The "help" lookup is wrapped in fixed runs of spaces and '>' characters, five after it
        // and one before it.
        helpText = " >     >    " + LocaleStrings.lookup("help") + " >    " + " >    " + " >    " + " >    " + " >      ";
    }
}
