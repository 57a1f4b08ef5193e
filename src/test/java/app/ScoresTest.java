/*
 * Checks the scores screen, the high-score prompt, the local table and the two network pieces,
 * StatusParser and HttpFetcher. Tests that need a server start a ScoreServer on a free local port
 * and pass its address to the game as the Score-Server JAD property; the @After hook stops it.
 * StatusParser keeps its rows in static vectors of names, scores and countries, so each assertion
 * reads whatever the last parse or prepare left there. GameScreen.loading is polled to know when a
 * server list has arrived.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

import scoreserver.ScoreServer;

public class ScoresTest {

    private ScoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private MainCanvas startWithServer() throws Exception {
        // Port 0 lets the system choose a free port; port() reads back the one chosen.
        server = ScoreServer.start(0);
        return Handset.startInEnglish("Score-Server: http://127.0.0.1:" + server.port() + "/\n");
    }

    private void submit(String name, int score) {
        // Fills the server directly, bypassing the game, with the same query the game would send.
        new HttpFetcher().fetch("http://127.0.0.1:" + server.port() + "/submit?name=" + name + "&score=" + score + "&country=en");
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, and fails if the list is still loading.
     */
    private static void waitForLoad() throws Exception {
        for (int i = 0; i < 200 && GameScreen.loading; i++) {
            Thread.sleep(50);
        }
        assertFalse(GameScreen.loading);
    }

    @Test
    public void theScoresScreenShowsTheLocalTableThenTheServersListsAndSurvivesTheServerGoingDown() throws Exception {
        MainCanvas menu = startWithServer();
        submit("Bo", 700);
        submit("Al", 900);
        // Height 105 is the second main-menu row, which opens the scores screen.
        Handset.tap(menu, 120, 105);
        GameScreen scores = (GameScreen) Handset.waitFor(GameScreen.class);
        // Heading 0 is the local table, empty on a fresh handset.
        assertEquals(0, scores.heading);
        assertEquals(0, StatusParser.nameList.size());
        // Each right-arrow tap steps the heading 1, 2, 3; every server list shows Al's 900 first
        // and Bo's 700 second.
        for (int heading = 1; heading <= 3; heading++) {
            Handset.tap(scores, 225, 15);
            assertEquals(heading, scores.heading);
            waitForLoad();
            assertEquals("Al", StatusParser.nameList.elementAt(0));
            assertEquals("700", StatusParser.scoreList.elementAt(1));
            assertEquals("en", StatusParser.countryList.elementAt(1));
        }
        // The left arrow steps back, 3 to 2.
        Handset.tap(scores, 15, 15);
        assertEquals(2, scores.heading);
        waitForLoad();

        server.stop();
        // Set to null so the @After hook does not stop it twice.
        server = null;
        // Heading goes from 2 to 3; with the server gone the load ends with no rows.
        Handset.tap(scores, 225, 15);
        waitForLoad();
        assertEquals(0, StatusParser.nameList.size());
        Handset.tap(scores, 15, 15);
        assertEquals(2, scores.heading);
        Handset.tap(scores, 225, 305);
        Handset.waitFor(MainCanvas.class);
    }

    /**
     * Plays the platform's part: reads the named private Command of the prompt, fills the name box
     * with "Zoe" and calls commandAction on the event thread as a soft-key press would.
     */
    private static void commandOf(GameCanvas game, String command) throws Exception {
        final HighScoreMenu prompt = (HighScoreMenu) Handset.get(game, "highScoreMenu");
        Field field = HighScoreMenu.class.getDeclaredField(command);
        field.setAccessible(true);
        final Command chosen = (Command) field.get(prompt);
        final TextBox box = (TextBox) Handset.waitFor(TextBox.class);
        box.setString("Zoe");
        Handset.run(new Runnable() {
            public void run() {
                prompt.commandAction(chosen, box);
            }
        });
    }

    @Test
    public void quittingWithMoreThanFiveHundredOffersToSubmitTheScoreHereAndToTheServer() throws Exception {
        MainCanvas menu = startWithServer();
        GameCanvas game = Handset.playLevelOne(menu);
        // Above 500, so quitting offers the prompt.
        GameCanvas.score = 650;
        // These two taps quit the level.
        Handset.tap(game, 220, 305);
        Handset.tap(game, 170, 160);
        // the prompt stands over the board: its yes icon is drawn where the tap goes
        int[] pixel = new int[1];
        // Reads the single pixel at (45, 205) of the painted frame; the mask drops the alpha byte
        // before comparing the colour.
        Handset.repaint(game).getRGB(pixel, 0, 1, 45, 205, 1, 1);
        assertEquals(0x30A030, pixel[0] & 0xFFFFFF);
        Handset.tap(game, 40, 205);
        commandOf(game, "okCommand");
        GameScreen scores = (GameScreen) Handset.waitFor(GameScreen.class);
        // After OK the scores screen opens on heading 1, a server list.
        assertEquals(1, scores.heading);
        waitForLoad();
        assertEquals("Zoe", StatusParser.nameList.elementAt(0));
        assertEquals("650", StatusParser.scoreList.elementAt(0));
        // Rebuilding the local table also puts Zoe first, so OK stores the score on the handset
        // too.
        menu.stageMenu.prepare();
        assertEquals("Zoe", StatusParser.nameList.elementAt(0));
        Handset.tap(scores, 225, 305);

        // the cancel icon of the prompt, and the cancel command of the name box, lead to the menu
        game = Handset.playLevelOne(menu);
        GameCanvas.score = 650;
        Handset.tap(game, 220, 305);
        Handset.tap(game, 170, 160);
        // Cancel icon of the prompt, right of the yes icon at x 40.
        Handset.tap(game, 195, 205);
        Handset.waitFor(MainCanvas.class);
        game = Handset.playLevelOne(menu);
        GameCanvas.score = 650;
        Handset.tap(game, 220, 305);
        Handset.tap(game, 170, 160);
        Handset.tap(game, 40, 205);
        commandOf(game, "cancelCommand");
        Handset.waitFor(MainCanvas.class);
        menu.stageMenu.prepare();
        // Neither cancel added a row: the local table still holds only Zoe.
        assertEquals(1, StatusParser.nameList.size());

        // finishing level 60 offers it too, by the left icon or the left soft key
        game = Handset.playLevelOne(menu);
        // With level 60 and only the centre ball left, the next frame sets levelWon.
        GameCanvas.currentLevel = 60;
        Handset.clearBoard(game.board);
        Handset.waitForFlag(game, "levelWon", true);
        Handset.tap(game, 40, 205);
        Handset.waitFor(TextBox.class);
        commandOf(game, "cancelCommand");
        game = Handset.playLevelOne((MainCanvas) Handset.waitFor(MainCanvas.class));
        GameCanvas.currentLevel = 60;
        Handset.clearBoard(game.board);
        Handset.waitForFlag(game, "levelWon", true);
        // Key code -6 is the left soft key here.
        Handset.key(game, -6);
        Handset.waitFor(TextBox.class);
    }

    @Test
    public void theLocalTableIsBestFirstWithEachNameBesideItsScoreAndCountry() throws Exception {
        MainCanvas menu = Handset.startInEnglish();
        // Two rows share 500 to show what happens on a tie.
        menu.stageMenu.add("low", 100, "de");
        menu.stageMenu.add("high", 900, "fr");
        menu.stageMenu.add("mid", 500, "en");
        menu.stageMenu.add("mid2", 500, "es");
        menu.stageMenu.prepare();
        assertEquals("900 500 500 100", join(StatusParser.scoreList));
        String rows = join(StatusParser.nameList) + " " + join(StatusParser.countryList);
        // Tied rows may come in either order, but each name must stay beside its own country.
        assertTrue(rows, rows.equals("high mid mid2 low fr en es de") || rows.equals("high mid2 mid low fr es en de"));
    }

    private static String join(Vector items) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            all.append(i > 0 ? " " : "").append(items.elementAt(i));
        }
        return all.toString();
    }

    @Test
    public void statusParserReadsTheThreeColumnsAndKeepsNothingFromEmptyOrBrokenXml() throws Exception {
        Handset.start();
        // The parser's rows are static, so each parse replaces what the one before left.
        StatusParser parser = new StatusParser(null);
        parser.parse("<?xml version=\"1.0\"?><scores><entry><name>A &amp; B</name><score>12</score><country>&#1056;u</country></entry>"
                + "<entry><name>C</name><score>3</score><country></country></entry></scores>");
        // Joining gives "A & B C"; spaces to bars make "A|&|B|C", and restoring the name gives "A
        // & B|C", so the entity decoded to one name.
        assertEquals("A & B|C", join(StatusParser.nameList).replace(' ', '|').replace("A|&|B", "A & B"));
        assertEquals("12 3", join(StatusParser.scoreList));
        assertEquals(2, StatusParser.countryList.size());
        // The numeric character reference is decoded to that character.
        assertEquals("\u0420u", StatusParser.countryList.elementAt(0));
        // A table with no entries clears the rows.
        parser.parse("<scores></scores>");
        assertEquals(0, StatusParser.nameList.size());
        // Truncated XML leaves no rows either.
        parser.parse("<scores><entry><name>D</name><score>1</sc");
        assertTrue(StatusParser.scoreList.size() == 0);
    }

    /**
     * Registers a handler that answers the path with the status, an optional Location header and
     * the body as ASCII bytes.
     */
    private static void answer(com.sun.net.httpserver.HttpServer http, String path, final int status, final String location, final String body) {
        http.createContext(path, new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                if (location != null) {
                    exchange.getResponseHeaders().set("Location", location);
                }
                byte[] bytes = body.getBytes("US-ASCII");
                // a body of unknown length for "chunked"
                exchange.sendResponseHeaders(status, body.equals("chunked") ? 0 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
    }

    @Test
    public void fetchesReadTheBodyFollowATemporaryMoveAndElseAnswerNodata() throws Exception {
        Handset.start();
        com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        answer(http, "/ok", 200, null, "<scores/>");
        answer(http, "/chunked", 200, null, "chunked");
        answer(http, "/moved", 302, base + "/ok", "");
        // A relative Location is not followed, so this fetch yields "Nodata" like the 404.
        answer(http, "/elsewhere", 302, "/ok", "");
        answer(http, "/missing", 404, null, "not here");
        http.start();
        try {
            HttpFetcher fetcher = new HttpFetcher();
            assertEquals("<scores/>", fetcher.fetch(base + "/ok"));
            assertEquals("chunked", fetcher.fetch(base + "/chunked"));
            assertEquals("<scores/>", fetcher.fetch(base + "/moved"));
            assertEquals("Nodata", fetcher.fetch(base + "/elsewhere"));
            assertEquals("Nodata", fetcher.fetch(base + "/missing"));
        } finally {
            http.stop(0);
        }
        // Once the server is stopped the connection fails and the fetch answers "Nodata".
        assertEquals("Nodata", new HttpFetcher().fetch(base + "/ok"));
    }
}
