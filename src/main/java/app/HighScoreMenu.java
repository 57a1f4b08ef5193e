/*
 * Collects a name in a TextBox and, on OK, stores the score locally through StageMenu, then
 * switches the scores screen to heading 1 and has it send the score with the player's name and
 * locale to the server. Cancel returns to the main menu and stores nothing.
 */
package app;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Submits a score: asks the player's name, keeps the score in the local table, sends it to the
 * score server and shows the scores screen with the server's answer.
 */
final class HighScoreMenu implements CommandListener {

    private GameCanvas game;
    private TextBox nameBox;
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private int score;

    HighScoreMenu(GameCanvas game) {
        this.game = game;
    }

    final void submitScore(int score) {
        this.score = score;
        // The name is limited to 12 characters of any kind; it starts empty on each submission.
        nameBox = new TextBox(Strings.nameHeading, "", 12, TextField.ANY);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(cancelCommand);
        nameBox.setCommandListener(this);
        game.owner.owner.controller.midlet.setScreen(nameBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        MainCanvas menu = game.owner.owner;
        if (command == cancelCommand) {
            menu.showMainMenu();
            return;
        }
        String name = nameBox.getString();
        // The handset's locale stands in for the country; when the property is missing an empty
        // string is sent and stored.
        String country = System.getProperty("microedition.locale");
        if (country == null) {
            country = "";
        }
        // Saved locally before the network request, so the local table keeps the score even if the
        // server cannot be reached.
        menu.stageMenu.add(name, score, country);
        GameScreen screen = menu.gameScreen;
        screen.reset();
        // Heading 1 is set directly rather than through the arrows, so the list that returns from
        // the submit request is shown under the Today heading.
        screen.heading = 1;
        // For the name "Al B" and score 120 the query becomes
        // submit?name=Al%20B&score=120&country=....
        screen.load(screen.serverUrl() + "submit?name=" + encode(name) + "&score=" + score + "&country=" + encode(country));
        menu.controller.midlet.setScreen(screen);
    }

    /**
     * Percent-encodes the UTF-8 bytes of text for a query string.
     */
    private static String encode(String text) {
        StringBuffer out = new StringBuffer();
        try {
            // Encoding the UTF-8 bytes turns each non-ASCII character into several escapes, so "é"
            // becomes "%C3%A9".
            byte[] bytes = text.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Masking makes the signed byte 0..255, so the nibble lookups below never see a
                // negative index.
                int c = bytes[i] & 0xFF;
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                    out.append((char) c);
                } else {
                    // High nibble then low nibble; a space (0x20) becomes "%20".
                    out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
                }
            }
        } catch (Exception e) {
            // On failure whatever was encoded so far is returned, possibly an empty string.
            System.out.println("encode ex ==> " + e);
        }
        return out.toString();
    }
}
