package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A quick match started from the main menu: the
 * intro, the training question, the set banner, a served point scored and shown, the serve passing,
 * the match point and the end of the match in the end menu; and the pause menu.
 */
public class MatchTest {
    private static final String HUD = "currentScreen.controller.hud";

    @Test
    public void aPointIsScoredTheServePassesAndTheWonMatchEndsInTheEndMenu() throws Throwable {
        startQuickMatch();
        // the user's team serves first: fire serves once the server is ready, then the rally runs
        // until the ball lands
        waitForServe(true);
        assertTrue(waitFor(HUD + ".state2", 3, 600));
        assertEquals(1, ((Integer) Phone.get("GameScene", "instance.leftPlayer.hitCount")).intValue()
                + ((Integer) Phone.get("GameScene", "instance.rightPlayer.hitCount")).intValue());
        // the left team one point from the match: 5:0 with a set won
        Object left = Phone.get("GameScene", "instance.leftPlayer");
        Object right = Phone.get("GameScene", "instance.rightPlayer");
        set(left, "hitCount", 5);
        set(right, "hitCount", 0);
        set(left, "scoreCount", 1);
        set(left, "lastScore", 1);
        set(right, "scoreCount", 0);
        set(right, "lastScore", 0);
        Phone.press(Phone.FIRE);
        // next point: the other team serves, and the match point banner comes first
        assertTrue(Phone.waitFor("GameLoop", HUD + ".matchResult", 1));
        assertEquals(Boolean.TRUE, get(right, "reverse"));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 2));
        // once the computer has served, the left team wins the point (as when the ball lands on the
        // right side) and with it the match
        waitForServe(false);
        onGameThread(Phone.get("GameScene", "instance"), "handleInput", Integer.valueOf(-1));
        assertEquals(2, get(left, "scoreCount"));
        assertTrue(waitFor(HUD + ".state2", 4, 600));
        assertEquals(Boolean.TRUE, get(left, "pending"));
        // win animation, then the end menu: restart, return, audio, train
        assertTrue(waitFor(HUD + ".subPhase", 1, 200));
        assertEquals(Integer.valueOf(10), Phone.get("GameLoop", HUD + ".state"));
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 1));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        assertEquals(Integer.valueOf(0), get(Phone.get("GameScene", "instance.leftPlayer"), "hitCount"));
    }

    @Test
    public void thePauseMenuTogglesResumesRestartsAndReturns() throws Throwable {
        startQuickMatch();
        // hiding the MIDlet pauses the match
        Object canvas = Phone.get("GameLoop", "canvas");
        onGameThread(canvas, "hideNotify");
        assertEquals(Integer.valueOf(4), Phone.get("GameLoop", "currentScreen.phase"));
        onGameThread(canvas, "showNotify");
        assertTrue(Phone.waitFor("GameLoop", HUD + ".talkStage", 1));
        assertEquals(Integer.valueOf(5), Phone.get("GameLoop", HUD + ".state"));
        // resume, restart, return, audio, train: audio and train toggle, resume goes on
        Object sound = Phone.get("GameScreen", "textureCache.value");
        Object train = Phone.get("GameScene", "trainingMode");
        press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.valueOf(!((Boolean) sound).booleanValue()), Phone.get("GameScreen", "textureCache.value"));
        assertEquals(Boolean.valueOf(!((Boolean) train).booleanValue()), Phone.get("GameScene", "trainingMode"));
        press(Phone.UP, 4);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state", 4));
        // restart loads a new match
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".talkStage", 1));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 1));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        // return leaves for the main menu
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".talkStage", 1));
        press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 1));
    }

    /** Starts the MIDlet, answers the sound prompt, chooses quick game and waits for the rally. */
    private static void startQuickMatch() throws Throwable {
        Phone.toMenu(Files.createTempDirectory("phone").toFile());
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.frame.state", 1));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 2));
        // the loading bar, the intro (fire skips it), the training question (no), the set banner,
        // then the rally
        assertTrue(waitFor(HUD + ".state2", 1, 300));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 6));
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 9));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state2", 2));
    }

    /** Waits until the server has served (the ball is in flight), pressing fire if asked. */
    private static void waitForServe(boolean fire) throws Exception {
        for (int i = 0; i < 100 && !Integer.valueOf(1).equals(Phone.get("GameScene", "instance.ballController.state")); i++) {
            if (fire) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(100);
        }
    }

    private static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.press(key);
        }
    }

    /** Waits up to tenths x 100 ms for a field path of the running MIDlet to hold the value. */
    private static boolean waitFor(String path, int expected, int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            if (String.valueOf(expected).equals(String.valueOf(Phone.get("GameLoop", path)))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Calls a method of the MIDlet on its event thread, between two frames. */
    private static void onGameThread(Object target, String name, Object... args) throws Throwable {
        Method found = null;
        for (Class c = target.getClass(); c != null && found == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    found = m;
                }
            }
        }
        found.setAccessible(true);
        // a method handle: Method.invoke would make accessor classes the MIDlet's loader cannot load
        final MethodHandle call = MethodHandles.lookup().unreflect(found).bindTo(target);
        final Object[] arguments = args;
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    call.invokeWithArguments(arguments);
                } catch (Throwable e) {
                    failure[0] = e;
                }
                done[0] = true;
            }
        });
        for (int i = 0; i < 50 && !done[0]; i++) {
            Thread.sleep(20);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        Thread.sleep(200);
    }

    private static Field field(Class c, String name) throws Exception {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof Class) {
            field((Class) target, name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }
}
