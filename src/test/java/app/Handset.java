package app;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game in MicroEmulator without a window, as org.microemu.app.Headless does, and touches
 * its screens through their own handlers on the handset's event thread.
 */
public final class Handset {

    /** The addresses the game handed to the handset with platformRequest, oldest first. */
    public static final Vector platformRequests = new Vector();

    /** Starts the MIDlet with fresh record stores and the repo's JAD properties. */
    public static StartMidlet start() throws Exception {
        // The path is relative to the working directory; a null store manager means fresh stores.
        return launch("bubble-whirl.jad", null);
    }

    /** Starts the MIDlet with the given JAD properties and fresh record stores. */
    public static StartMidlet start(String properties) throws Exception {
        // The given properties follow the MIDlet-1 line, so each of them needs its own trailing
        // newline.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Bubble Whirl, /logo.png, app.StartMidlet\n" + properties);
        out.close();
        return launch(jad.getPath(), null);
    }

    /** Starts the MIDlet again, keeping the record stores of the run before, as a handset does. */
    public static StartMidlet restart() throws Exception {
        // Reuses the running MIDlet's store manager, so this only works after an earlier start in
        // the same VM.
        return launch("bubble-whirl.jad", MIDletBridge.getRecordStoreManager());
    }

    private static StartMidlet launch(String jad, RecordStoreManager stores) throws Exception {
        Headless headless = new Headless();
        // Headless keeps its Common in a private field, which is reached by reflection.
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        Common common = (Common) emulator.get(headless);
        // platformRequest is noted here instead of opening a browser
        Field context = Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        final Object headlessContext = context.get(common);
        context.set(common, Proxy.newProxyInstance(Handset.class.getClassLoader(), new Class[] {EmulatorContext.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // FALSE tells the MIDlet it need not exit to serve the request.
                        if (method.getName().equals("platformRequest")) {
                            platformRequests.addElement(args[0]);
                            return Boolean.FALSE;
                        }
                        // Every other call goes to the headless context unchanged.
                        return method.invoke(headlessContext, args);
                    }
                }));
        // With "--rms memory" the stores live in memory, so a start without a manager has empty
        // stores.
        common.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--usesystemclassloader",
                "--device", "org/microemu/device/handset.xml", "--propertiesjad", jad, "app.StartMidlet"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (stores != null) {
            // Set before initMIDlet so that the MIDlet opens its stores through the kept manager.
            common.setRecordStoreManager(stores);
        } else {
            // a new handset has counted no launches; the count is static, so a new VM would start at 0
            Field launches = Class.forName("unnamed.RateStore").getDeclaredField("launchCount");
            launches.setAccessible(true);
            launches.setInt(null, 0);
        }
        common.initMIDlet(true);
        return (StartMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and chooses English on the language screen, and returns the main menu. */
    public static MainCanvas startInEnglish() throws Exception {
        return startInEnglish(null);
    }

    /** The same, with the given JAD properties. */
    public static MainCanvas startInEnglish(String properties) throws Exception {
        if (properties == null) {
            start();
        } else {
            start(properties);
        }
        // On unnamed.GameController's language screen, a tap at 120,70 picks English.
        tap(waitFor(unnamed.GameController.class), 120, 70);
        return (MainCanvas) waitFor(MainCanvas.class);
    }

    /** From the main menu: Play, then level 1, and returns the game once its spin-in has ended. */
    public static GameCanvas playLevelOne(MainCanvas menu) throws Exception {
        tap(menu, 120, 70);
        // The level 1 slot.
        tap(waitFor(LevelSelectCanvas.class), 70, 85);
        GameCanvas game = (GameCanvas) waitFor(GameCanvas.class);
        waitUntilSettled(game);
        return game;
    }

    /** Waits until the game's private flag has the value, and fails if it does not within 5 s. */
    public static void waitForFlag(GameCanvas game, String name, boolean value) throws Exception {
        // 100 polls of 50 ms each give the 5 s limit.
        for (int i = 0; i < 100 && ((Boolean) get(game, name)).booleanValue() != value; i++) {
            Thread.sleep(50);
        }
        if (((Boolean) get(game, name)).booleanValue() != value) {
            throw new AssertionError(name + " is not " + value);
        }
    }

    /** Hides every ball but the centre, so the next frame wins the level. */
    public static void clearBoard(final BallBoard board) throws Exception {
        run(new Runnable() {
            public void run() {
                for (int i = 0; i < BallBoard.rows; i++) {
                    for (int j = 0; j < BallBoard.cols; j++) {
                        // Only cells with frame 6 stay visible.
                        board.cells[i][j].visible = board.cells[i][j].frame == 6;
                    }
                }
            }
        });
    }

    /** Waits until no ball flies or falls and the board is still, so the cannon can fire. */
    public static void waitUntilSettled(GameCanvas game) throws Exception {
        // One true reading is not taken as settled: after 150 ms canShoot is waited for again.
        // Each wait lasts up to 300 × 50 ms = 15 s.
        for (int i = 0; i < 300 && !((Boolean) get(game, "canShoot")).booleanValue(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(150);
        for (int i = 0; i < 300 && !((Boolean) get(game, "canShoot")).booleanValue(); i++) {
            Thread.sleep(50);
        }
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits until the current screen is of the given class, and returns it. */
    public static Displayable waitFor(Class screen) throws InterruptedException {
        // 200 polls of 50 ms each, so 10 s.
        for (int i = 0; i < 200 && !screen.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        if (!screen.isInstance(current())) {
            throw new AssertionError("waited for " + screen.getName() + ", showing " + current());
        }
        return current();
    }

    /** Runs the step on the handset's event thread, between two paints of the screen. */
    public static void run(Runnable step) throws Exception {
        onEventThread(step, "run");
    }

    /** A private field of the screen, read as the test needs it. */
    public static Object get(Object screen, String name) throws Exception {
        // Only the runtime class is searched; a field declared in a superclass is not found.
        Field field = screen.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    /** A tap: press, the repaint the press asks for, then release. */
    public static void tap(final Displayable screen, final int x, final int y) throws Exception {
        onEventThread(screen, "pointerPressed", x, y);
        repaint(screen);
        onEventThread(screen, "pointerReleased", x, y);
        repaint(screen);
    }

    /** A drag from the press point to y, then the release there. */
    public static void drag(Displayable screen, int x, int fromY, int toY) throws Exception {
        onEventThread(screen, "pointerPressed", x, fromY);
        onEventThread(screen, "pointerDragged", x, toY);
        onEventThread(screen, "pointerReleased", x, toY);
    }

    public static void key(Displayable screen, int keyCode) throws Exception {
        onEventThread(screen, "keyPressed", keyCode);
        repaint(screen);
    }

    /** Paints the screen, as the handset does after a repaint request, and returns what it drew. */
    public static javax.microedition.lcdui.Image repaint(final Displayable screen) throws Exception {
        // 240 × 320 matches the coordinates the taps use.
        javax.microedition.lcdui.Image frame = javax.microedition.lcdui.Image.createImage(240, 320);
        onEventThread(screen, "paint", frame.getGraphics());
        return frame;
    }

    private static void onEventThread(final Object screen, String name, final Object... args) throws Exception {
        Method handler = null;
        // Walks up through the superclasses until a method matches by name and argument count
        // only; the last match in the first class found wins. With no match at all the loop runs
        // past Object and fails.
        for (Class c = screen.getClass(); handler == null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    handler = methods[i];
                }
            }
        }
        final Method method = handler;
        method.setAccessible(true);
        // A failure on the event thread is carried back here and thrown on the calling thread.
        final Throwable[] failure = new Throwable[1];
        final Object done = new Object();
        // The lock is taken before callSerially, so the notify cannot come before the wait.
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    try {
                        method.invoke(screen, args);
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                    synchronized (done) {
                        done.notify();
                    }
                }
            });
            // Waits at most 10 s; after that it goes on as if the step were done.
            done.wait(10000);
        }
        if (failure[0] != null) {
            // Reflection wraps the handler's own exception in an InvocationTargetException.
            throw new AssertionError(failure[0]);
        }
    }
}
