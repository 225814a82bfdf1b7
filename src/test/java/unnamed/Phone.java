package unnamed;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;
import org.microemu.device.MutableImage;

/**
 * Test helper: runs the MIDlet in MicroEmulator inside this JVM, on the X display that .ci/run
 * provides, as the phone runs it (its own class loader, record stores in files). Keys go in
 * through the emulator's display; state is read from the running MIDlet's classes.
 */
public final class Phone {
    /**
     * Raw key codes handed unchanged to the emulator display's keyPressed and keyReleased.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private Phone() {
    }

    /**
     * Starts the MIDlet; the first call starts MicroEmulator with its record stores under home,
     * a later call starts a fresh instance of the MIDlet with the same record stores.
     */
    public static void start(File home) throws Exception {
        // Taken before anything else so that the wait below can tell a new instance from the old
        // one. It is null on the first call.
        Object previous = MIDletBridge.getCurrentMIDlet();
        if (MIDletBridge.getMicroEmulator() == null) {
            // Set only before the first start. Later calls leave it alone, so they reuse the first
            // home's record stores even when given another home.
            System.setProperty("user.home", home.getPath());
            Main.main(new String[] { "--resizableDevice", "240", "320", "unnamed.VolleyballGame3DJ2me" });
        } else {
            // As on a phone, the running MIDlet is first hidden (its canvas leaves the screen
            // through the display's event thread), then ended and started anew.
            Display.getDisplay((MIDlet)previous).setCurrent(new Form(""));
            // Gives the event thread time to take the canvas off the screen before the MIDlet is
            // ended.
            Thread.sleep(500);
            ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        // Polls at most 200 x 50 ms = 10 s for a MIDlet other than previous to be current. A
        // timeout does not throw, so the caller's next wait is what fails.
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == null || MIDletBridge.getCurrentMIDlet() == previous); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Starts (or restarts) the MIDlet on the record stores under home, answers the sound prompt
     * with sound on and leaves the splash for the main menu.
     */
    public static void toMenu(File home) throws Exception {
        start(home);
        // The results of these two waits are not checked. A start that stalls shows up only as the
        // missing main menu below.
        waitFor("GameLoop", "currentScreen.state.splashState", 3);
        waitFor("GameLoop", "currentScreen.state.state", 2);
        press(SOFT1);
        waitFor("GameLoop", "currentScreen.state.splashState", 4);
        press(FIRE);
        if (!waitFor("GameLoop", "currentScreen.state.mainMenuState", 1)) {
            throw new AssertionError("no main menu");
        }
    }

    /** Presses a key once the menu's current group takes keys and the last key has been let go. */
    public static void menuKey(int keyCode) throws Exception {
        // Each wait allows up to 10 s. lastKeys back at 0 means the last key has been let go.
        if (!waitFor("GameLoop", "currentScreen.state.frame.state", 1) || !waitFor("GameLoop", "canvas.lastKeys", 0)) {
            throw new AssertionError("the menu takes no key");
        }
        press(keyCode);
    }

    /** Presses and releases a key, each seen by the game's next frame. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // The wait results are ignored. A key the game never sees costs up to 10 s per wait but
        // fails nothing. A path that cannot be resolved counts as having left 0.
        display.keyPressed(keyCode);
        Thread.sleep(100);
        waitFor("GameLoop", "canvas.lastKeys", "0", false, 100);
        display.keyReleased(keyCode);
        Thread.sleep(100);
        waitFor("GameLoop", "canvas.lastKeys", "0", true, 100);
    }

    /**
     * Reads a static field path of the running MIDlet, e.g. get("GameScreen", "audioToggle.value").
     */
    public static Object get(String className, String path) throws Exception {
        // The class must come from the MIDlet's own loader. A copy loaded elsewhere has its own
        // statics. The lookup is repeated on each call, so after a restart it reads the new
        // instance.
        Class cls = Class.forName("unnamed." + className, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        String[] names = path.split("\\.");
        Object value = field(cls, names[0]).get(null);
        // A null part of the path ends the walk and gives null instead of throwing.
        for (int i = 1; i < names.length && value != null; i++) {
            // The later names are looked up on the runtime class, so fields declared only in a
            // subclass are reachable.
            value = field(value.getClass(), names[i]).get(value);
        }
        return value;
    }

    static Field field(Class cls, String name) throws NoSuchFieldException {
        // The most derived declaration wins, so a field that hides one of the same name in a
        // superclass is the one returned.
        for (Class c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    /** The colour (0xRRGGBB) of a pixel of the phone's screen, as last drawn. */
    public static int pixel(int x, int y) throws Exception {
        // emulatorContext is not public in Common, so it is read through field.
        EmulatorContext context = (EmulatorContext) field(Common.class, "emulatorContext").get(MIDletBridge.getMicroEmulator());
        MutableImage screen = context.getDisplayComponent().getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, e.g. 0xFF336699 gives 0x336699.
        return rgb[0] & 0xFFFFFF;
    }

    /** Reads a field of an object of the running MIDlet. */
    public static Object read(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    /** Writes a field of an object of the running MIDlet. */
    public static void write(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Calls a method, found by name and argument count, of an object of the running MIDlet, or a
     * static one when the target is a class.
     */
    public static Object call(Object target, String name, Object... args) throws Throwable {
        boolean statics = target instanceof Class;
        // The subclass is searched before its superclasses. Parameter types are not compared, so
        // among overloads with the same count, whichever getDeclaredMethods lists first is called.
        for (Class c = statics ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // a method handle, as Method.invoke would make accessor classes in the
                    // MIDlet's class loader, which cannot load them
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    // Primitive parameters take boxed arguments, which invokeWithArguments
                    // unboxes.
                    return (statics ? h : h.bindTo(target)).invokeWithArguments(args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls a method of the MIDlet (see call) on its event thread, between two frames. */
    public static void onGameThread(final Object target, final String name, final Object... args) throws Throwable {
        // One-element arrays, because the anonymous Runnable can only capture final locals but
        // must hand results back.
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    call(target, name, args);
                } catch (Throwable e) {
                    failure[0] = e;
                }
                done[0] = true;
            }
        });
        // Waits up to 500 x 20 ms = 10 s. If the call has not run by then, this returns without an
        // error.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(20);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        // Lets the next frames run on the change before the caller looks at the state.
        Thread.sleep(200);
    }

    /** Waits up to ten seconds for a static field path to hold the expected value. */
    public static boolean waitFor(String className, String path, Object expected) throws Exception {
        return waitFor(className, path, expected, true, 100);
    }

    /** Waits up to tenths x 100 ms for a static field path to hold the expected value. */
    public static boolean waitFor(String className, String path, Object expected, int tenths) throws Exception {
        return waitFor(className, path, expected, true, tenths);
    }

    /**
     * Waits up to tenths x 100 ms for a static field path to hold (or, if not equal, to leave) a
     * value; a path through a screen that has not come yet counts as not holding it.
     */
    private static boolean waitFor(String className, String path, Object value, boolean equal, int tenths) throws Exception {
        // tenths x 2 polls of 50 ms, e.g. tenths 100 gives 200 polls, about 10 s. With tenths 0 it
        // returns false without looking.
        for (int i = 0; i < tenths * 2; i++) {
            Object now;
            try {
                now = get(className, path);
            } catch (NoSuchFieldException e) {
                // The exception's text never equals an expected value. It counts as not holding
                // it, and with equal false as having left it.
                now = e;
            }
            // Compared as text, so an int field holding 3 matches Integer 3 or "3" alike.
            if (String.valueOf(value).equals(String.valueOf(now)) == equal) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
