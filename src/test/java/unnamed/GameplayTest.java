package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The 3D layer and the rules of a match, run on the MIDlet's own classes once its start-up has
 * made the renderer: a player model's motion ends after the duration in its keyframe file, and the
 * teams (Wheel) count points, sets and the match.
 */
public class GameplayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(Files.createTempDirectory("phone").toFile());
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.state3", 3));
    }

    @Test
    public void aMotionEndsAfterTheDurationInItsFile() throws Throwable {
        int duration = ((KeyframeSequence) Loader.load("/models/motion_21.m3g")[0]).getDuration();
        // as Driver.initialize builds a player body
        Object girl = create("Actor");
        call(cls("Actor"), null, "assignFrameSet", girl, "/models/girl_01.xma");
        set(girl, "flags", 0x1 | 0x38 | 0x100);
        call(cls("Actor"), girl, "loadMotion", 2);
        call(cls("Actor"), girl, "playSequence", 21);
        assertEquals(21, get(girl, "currentSequence"));
        Object renderer = Phone.get("GameLoop", "renderer");
        int steps = 0;
        while (!((Boolean) call(cls("Actor"), girl, "isEndFrame")).booleanValue()) {
            assertTrue("no end after " + steps + " steps", steps++ < 2000);
            int before = ((Integer) get(girl, "frameTick")).intValue();
            // the motion ends only once the whole duration has been played
            assertTrue(before <= duration);
            call(cls("Actor"), girl, "update", 40);
            call(cls("Actor"), girl, "render", renderer);
            Thread.sleep(5);
        }
        assertEquals(duration, get(girl, "frameTick"));
    }

    @Test
    public void setsGoToSixWithATwoPointLeadOrNineAndTheMatchToTwoSets() throws Throwable {
        Object left = create("Wheel", -1);
        Object right = create("Wheel", 1);
        set(left, "partner", right);
        set(right, "partner", left);
        for (int i = 0; i < 2; i++) {
            call(cls("Wheel"), left, "attach", create("Driver"));
            call(cls("Wheel"), right, "attach", create("Driver"));
        }
        // 6:4 wins the first set for the left team at its sixth point
        points(left, right, "LLLLLRRRR", 0, 0);
        points(left, right, "L", 1, 0);
        assertFalse(limit(left, right));
        // 6:5 does not win a set, 7:5 does (right team); 7:6 and 8:7 do not, 9:8 does (left team)
        points(left, right, "RRRRRLLLLLR", 1, 0);
        points(left, right, "R", 1, 1);
        points(left, right, "LLLLLRRRRRLRLRRL", 1, 1);
        points(left, right, "L", 2, 1);
        assertTrue(limit(left, right));
        assertEquals(Boolean.TRUE, get(left, "pending"));
        assertEquals(Boolean.FALSE, get(right, "pending"));
    }

    /** Plays points (L: the left team scores) the way GameScene does, then checks the sets won. */
    private static void points(Object left, Object right, String winners, int leftSets, int rightSets) throws Throwable {
        for (int i = 0; i < winners.length(); i++) {
            // the ball lands on the loser's side: handleInput(side of the winner)
            int side = winners.charAt(i) == 'L' ? -1 : 1;
            call(cls("Wheel"), left, "markHit", side);
            call(cls("Wheel"), right, "markHit", side);
            call(cls("Wheel"), left, "checkScore");
            call(cls("Wheel"), right, "checkScore");
        }
        assertEquals(leftSets, get(left, "scoreCount"));
        assertEquals(rightSets, get(right, "scoreCount"));
    }

    private static boolean limit(Object left, Object right) throws Throwable {
        boolean l = ((Boolean) call(cls("Wheel"), left, "checkLimit")).booleanValue();
        return ((Boolean) call(cls("Wheel"), right, "checkLimit")).booleanValue() || l;
    }

    private static Class cls(String name) throws Exception {
        return Class.forName("unnamed." + name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Object create(String name, Object... args) throws Exception {
        Class c = cls(name);
        return args.length == 0 ? c.newInstance() : c.getConstructor(int.class).newInstance(args);
    }

    private static Object call(Class c, Object target, String name, Object... args) throws Throwable {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // a method handle, as Method.invoke would make accessor classes in the
                    // MIDlet's class loader, which cannot load them
                    MethodHandle h = MethodHandles.lookup().unreflect(m);
                    if (target != null) {
                        h = h.bindTo(target);
                    }
                    return h.invokeWithArguments(args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object get(Object target, String name) throws Exception {
        return Phone.field(target.getClass(), name).get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Phone.field(target.getClass(), name).set(target, value);
    }
}
