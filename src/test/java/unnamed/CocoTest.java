package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The coconut round played from the main menu: the purchase check stops the first kick (the test
 * pays through the buy screen, with the SMS stand-in made to deliver), a kick aimed through the
 * coconut knocks it down and counts it, the right soft key stops the clock, and at the end of the
 * clock the results keep the best score, which is still there after the MIDlet starts again.
 */
public class CocoTest {
    /**
     * Path from GameLoop to the match's HUD, under which the round's states are read.
     */
    static final String HUD = "currentScreen.controller.hud";

    @Test
    public void coconutsKnockedDownAreCountedAndTheBestScoreIsKept() throws Throwable {
        File home = Files.createTempDirectory("coco").toFile();
        Phone.toMenu(home);
        startRound();
        // Makes the purchase messages go through, so the buy screen reports success.
        Connection.setDelivering(true);
        kick(true);
        // the kick meets the purchase check: the offer, confirm (two messages go out), success,
        // confirm resumes play; the clock stands meanwhile
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.overlay.publisher.mode", 1));
        // Clock reading while the offer is up, compared after play resumes.
        Object stopped = Phone.get("GameScene", "instance.roundClock.elapsed");
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.overlay.publisher.mode", 3));
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 2));
        Thread.sleep(200);
        // The clock stood during the purchase: after resuming it is less than a second past the
        // reading taken at the offer.
        assertTrue(((Long) Phone.get("GameScene", "instance.roundClock.elapsed")).longValue() < ((Long) stopped).longValue() + 1000);
        assertTrue(Phone.waitFor("GameScene", "instance.player.trainingStep", 0, 300));
        // The first kick went to the purchase check. Up to four more aimed kicks are taken,
        // stopping as soon as one coconut counts.
        for (int kicks = 1; kicks < 5 && count() == 0; kicks++) {
            kick(true);
            assertTrue(Phone.waitFor("GameScene", "instance.player.trainingStep", 0, 300));
        }
        assertTrue(count() > 0);
        // the right soft key pauses the round and its clock, and resumes them
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".pauseStage", 1));
        stopped = Phone.get("GameScene", "instance.roundClock.elapsed");
        Thread.sleep(1000);
        // Equal readings a second apart show the clock stood while paused.
        assertEquals(stopped, Phone.get("GameScene", "instance.roundClock.elapsed"));
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state", 4));
        // the round's own clock is moved on by 100 s rather than played out
        Object clock = Phone.get("GameScene", "instance.roundClock");
        Field start = Phone.field(clock.getClass(), "startTime");
        // The time is set on the live clock object, so the next frame already sees the extra 100
        // s.
        start.setLong(clock, start.getLong(clock) - 100000L);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 20));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".resultStage", 3));
        int count = count();
        // Each test starts from a fresh home directory, so the best score is this round's count.
        assertEquals(count, Phone.get("GameLoop", "currentScreen.profile.bestScore"));
        assertEquals(Phone.get("GameScene", "instance.score"), Phone.get("GameLoop", "currentScreen.profile.money"));
        // the end menu (restart, return, audio): restart plays a new round
        assertTrue(Phone.waitFor("GameLoop", HUD + ".subPhase", 1, 100));
        Object round = Phone.get("GameScene", "instance");
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameScene", "instance.state", 10, 300));
        // Restart makes a new GameScene, and its count starts at 0 again.
        assertTrue(round != Phone.get("GameScene", "instance") && count() == 0);
        // Restarting the MIDlet on the same home directory reads the saved profile back.
        Phone.toMenu(home);
        assertEquals(count, Phone.get("GameLoop", "currentScreen.profile.bestScore"));
    }

    /** Main menu: start, coconut mode; waits until the round's clock runs. */
    static void startRound() throws Exception {
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        // modeState 2: the mode list is shown.
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.modeState", 2));
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        // State 10: the round runs and its clock counts.
        assertTrue(Phone.waitFor("GameScene", "instance.state", 10, 300));
    }

    /**
     * Fire tosses; the aim swings (or, if asked, is held where the game shows it on the coconut);
     * fire kicks.
     */
    static void kick(boolean atCoconut) throws Throwable {
        assertTrue(Phone.waitFor("GameScene", "instance.player.trainingStep", 0, 300));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 15));
        if (atCoconut) {
            // Runs on the game thread, so the aim does not change in the middle of a frame.
            Phone.onGameThread(CocoTest.class, "holdAimOnCoconut", Phone.get("GameLoop", HUD));
        }
        Phone.press(Phone.FIRE);
    }

    /**
     * Between two frames: walks the aim through its swing until the game shows it on the coconut
     * (the ball armed, the trail in its hit colour), then narrows the swing to that aim, so that
     * the kick leaves from there whichever frame takes the key.
     */
    static void holdAimOnCoconut(Object hud) throws Throwable {
        int[] aim = (int[]) Phone.read(hud, "aimPoints");
        int max = ((Integer) Phone.read(hud, "aimMaxY")).intValue();
        // aim[1] is the aim's y. Each step recomputes the trail for that y only.
        for (aim[1] = ((Integer) Phone.read(hud, "aimMinY")).intValue(); aim[1] <= max; aim[1]++) {
            Phone.call(hud, "computeTrail");
            if (Boolean.TRUE.equals(Phone.get("BallEntity", "instance.armed"))) {
                // Equal minimum and maximum pin the swing to this one y.
                Phone.write(hud, "aimMinY", Integer.valueOf(aim[1]));
                Phone.write(hud, "aimMaxY", Integer.valueOf(aim[1]));
                return;
            }
        }
        // No y in the swing arms the ball: the test fails rather than kick blind.
        throw new AssertionError("no aim reaches the coconut");
    }

    static int count() throws Exception {
        return ((Integer) Phone.get("GameScene", "instance.coconutsHit")).intValue();
    }
}
