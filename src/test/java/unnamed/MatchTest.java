package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * A quick match started from the main menu: the
 * intro, the training question, the set banner, a served point scored and shown, the serve passing,
 * the match point and the end of the match in the end menu; and the pause menu.
 */
public class MatchTest {
    /**
     * Path from GameLoop to the match's HUD.
     */
    private static final String HUD = "currentScreen.controller.hud";

    @Test
    public void aPointIsScoredTheServePassesAndTheWonMatchEndsInTheEndMenu() throws Throwable {
        startQuickMatch();
        // every frame of play draws the blank background over the whole screen: nothing is left of
        // the loading bar (at y 200 to 207)
        assertEquals(0, Phone.pixel(120, 203));
        // the user's team serves first: fire serves once the server is ready, then the rally runs
        // until the ball lands
        waitForServe(true);
        // hudState 3: the scored point is shown. 600 tries cover a whole rally.
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 3, 600));
        // Exactly one point in total, whichever team scored it.
        assertEquals(1, ((Integer) Phone.get("GameScene", "instance.leftTeam.points")).intValue()
                + ((Integer) Phone.get("GameScene", "instance.rightTeam.points")).intValue());
        // the left team one point from the match: 5:0 with a set won
        Object left = Phone.get("GameScene", "instance.leftTeam");
        Object right = Phone.get("GameScene", "instance.rightTeam");
        Phone.write(left, "points", 5);
        Phone.write(right, "points", 0);
        Phone.write(left, "setsWon", 1);
        Phone.write(left, "lastSetsWon", 1);
        Phone.write(right, "setsWon", 0);
        Phone.write(right, "lastSetsWon", 0);
        // Fire leaves the point view and starts the next point.
        Phone.press(Phone.FIRE);
        // next point: the other team serves, and the match point banner comes first
        assertTrue(Phone.waitFor("GameLoop", HUD + ".matchResult", 1));
        // The serve passed to the right team after the left team scored.
        assertEquals(Boolean.TRUE, Phone.read(right, "serving"));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 2));
        // once the computer has served, the left team wins the point (as when the ball lands on the
        // right side) and with it the match
        waitForServe(false);
        // Runs between frames on the game thread. -1 is the winner's side, the left, as in
        // GameplayTest.points.
        Phone.onGameThread(Phone.get("GameScene", "instance"), "awardPoint", Integer.valueOf(-1));
        // 6:0 wins the second set.
        assertEquals(2, Phone.read(left, "setsWon"));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 4, 600));
        assertEquals(Boolean.TRUE, Phone.read(left, "wonMatch"));
        // win animation, then the end menu: restart, return, audio, train
        assertTrue(Phone.waitFor("GameLoop", HUD + ".subPhase", 1, 200));
        // State 10 is the end menu.
        assertEquals(Integer.valueOf(10), Phone.get("GameLoop", HUD + ".state"));
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 1));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        // The new match starts at 0 points.
        assertEquals(Integer.valueOf(0), Phone.read(Phone.get("GameScene", "instance.leftTeam"), "points"));
    }

    @Test
    public void thePauseMenuTogglesResumesRestartsAndReturns() throws Throwable {
        startQuickMatch();
        // hiding the MIDlet pauses the match
        Object canvas = Phone.get("GameLoop", "canvas");
        // Called as the platform would call it when the MIDlet is hidden.
        Phone.onGameThread(canvas, "hideNotify");
        // Phase 4: the match is paused.
        assertEquals(Integer.valueOf(4), Phone.get("GameLoop", "currentScreen.phase"));
        Phone.onGameThread(canvas, "showNotify");
        // Showing the MIDlet again opens the pause menu, state 5.
        assertTrue(Phone.waitFor("GameLoop", HUD + ".pauseStage", 1));
        assertEquals(Integer.valueOf(5), Phone.get("GameLoop", HUD + ".state"));
        // resume, restart, return, audio, train: audio and train toggle, resume goes on
        Object sound = Phone.get("GameScreen", "audioToggle.value");
        Object train = Phone.get("GameScene", "trainingMode");
        // Three downs from resume reach audio, one more reaches train.
        press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.valueOf(!((Boolean) sound).booleanValue()), Phone.get("GameScreen", "audioToggle.value"));
        assertEquals(Boolean.valueOf(!((Boolean) train).booleanValue()), Phone.get("GameScene", "trainingMode"));
        // Four ups from train return to resume.
        press(Phone.UP, 4);
        Phone.press(Phone.FIRE);
        // State 4: play goes on.
        assertTrue(Phone.waitFor("GameLoop", HUD + ".state", 4));
        // restart loads a new match
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".pauseStage", 1));
        Phone.press(Phone.DOWN);
        // Restart is the second entry.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 1));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        // return leaves for the main menu
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".pauseStage", 1));
        // Return is the third entry.
        press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        // Phase 1 is the main menu.
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 1));
    }

    /** Starts the MIDlet, answers the sound prompt, chooses quick game and waits for the rally. */
    private static void startQuickMatch() throws Throwable {
        Phone.toMenu(Files.createTempDirectory("phone").toFile());
        // Frame state 1: the sound prompt is up.
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.frame.state", 1));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 2));
        // the loading bar, the intro (fire skips it), the training question (no), the set banner,
        // then the rally
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 1, 300));
        // Fire skips the intro.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 6));
        // The right soft key answers no to training.
        Phone.press(Phone.SOFT2);
        // hudState 9 is the set banner and 2 the rally that follows it.
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 9));
        assertTrue(Phone.waitFor("GameLoop", HUD + ".hudState", 2));
    }

    /** Waits until the server has served (the ball is in flight), pressing fire if asked. */
    private static void waitForServe(boolean fire) throws Exception {
        // At most 100 tries, 100 ms apart: about 10 s. Ball state 1 means in flight.
        for (int i = 0; i < 100 && !Integer.valueOf(1).equals(Phone.get("GameScene", "instance.ball.state")); i++) {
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
}
