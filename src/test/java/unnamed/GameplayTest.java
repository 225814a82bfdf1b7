package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The 3D layer and the rules of a match, run on the MIDlet's own classes once its start-up has
 * made the renderer: a player model's motion ends after the duration in its keyframe file, the
 * teams (Wheel) count points, sets and the match, and the ball finds where its flight passes a
 * height.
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
        Phone.call(cls("Actor"), "assignFrameSet", girl, "/models/girl_01.xma");
        Phone.write(girl, "flags", 0x1 | 0x38 | 0x100);
        Phone.call(girl, "loadMotion", 2);
        Phone.call(girl, "playSequence", 21);
        assertEquals(21, Phone.read(girl, "currentSequence"));
        Object renderer = Phone.get("GameLoop", "renderer");
        int steps = 0;
        while (!((Boolean) Phone.call(girl, "isEndFrame")).booleanValue()) {
            assertTrue("no end after " + steps + " steps", steps++ < 2000);
            int before = ((Integer) Phone.read(girl, "frameTick")).intValue();
            // the motion ends only once the whole duration has been played
            assertTrue(before <= duration);
            Phone.call(girl, "update", 40);
            Phone.call(girl, "render", renderer);
            Thread.sleep(5);
        }
        assertEquals(duration, Phone.read(girl, "frameTick"));
    }

    @Test
    public void setsGoToSixWithATwoPointLeadOrNineAndTheMatchToTwoSets() throws Throwable {
        Object left = create("Wheel", -1);
        Object right = create("Wheel", 1);
        Phone.write(left, "partner", right);
        Phone.write(right, "partner", left);
        for (int i = 0; i < 2; i++) {
            Phone.call(left, "attach", create("Driver"));
            Phone.call(right, "attach", create("Driver"));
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
        assertEquals(Boolean.TRUE, Phone.read(left, "pending"));
        assertEquals(Boolean.FALSE, Phone.read(right, "pending"));
    }

    @Test
    public void theBallFindsWhereAnEvenlyRisingFlightPassesAHeight() throws Throwable {
        // launched at height 20, landing 40 on along X at height 60, the peak at 40 between: the
        // height rises evenly, so the flight passes height 30 a quarter of the way, at X 10
        Object ball = cls("BallEntity").getConstructor(cls("GameScene")).newInstance(new Object[] { null });
        ((float[]) Phone.read(Phone.read(ball, "launchPos"), "values"))[1] = 20;
        ((float[]) Phone.read(Phone.read(ball, "peak"), "values"))[1] = 40;
        float[] landing = (float[]) Phone.read(Phone.read(ball, "velocity"), "values");
        landing[0] = 40;
        landing[1] = 60;
        Phone.call(ball, "solveArc", 30f);
        assertEquals(10f, ((float[]) Phone.get("Vec3Math", "scratchA.values"))[0], 0.01f);
    }

    /** Plays points (L: the left team scores) the way GameScene does, then checks the sets won. */
    private static void points(Object left, Object right, String winners, int leftSets, int rightSets) throws Throwable {
        for (int i = 0; i < winners.length(); i++) {
            // the ball lands on the loser's side: handleInput(side of the winner)
            int side = winners.charAt(i) == 'L' ? -1 : 1;
            Phone.call(left, "markHit", side);
            Phone.call(right, "markHit", side);
            Phone.call(left, "checkScore");
            Phone.call(right, "checkScore");
        }
        assertEquals(leftSets, Phone.read(left, "scoreCount"));
        assertEquals(rightSets, Phone.read(right, "scoreCount"));
    }

    private static boolean limit(Object left, Object right) throws Throwable {
        boolean l = ((Boolean) Phone.call(left, "checkLimit")).booleanValue();
        return ((Boolean) Phone.call(right, "checkLimit")).booleanValue() || l;
    }

    private static Class cls(String name) throws Exception {
        return Class.forName("unnamed." + name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Object create(String name, Object... args) throws Exception {
        Class c = cls(name);
        return args.length == 0 ? c.newInstance() : c.getConstructor(int.class).newInstance(args);
    }
}
