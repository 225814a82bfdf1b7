package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Story mode from the start of the MIDlet: a new story plays its intro, the hero edit starts the
 * saved level's match, a won match continues the story with the next level, and the saved level
 * is there again after the MIDlet starts anew.
 */
public class StoryTest {
    private static final String HUD = "currentScreen.controller.hud";

    /** Starts (or restarts) the MIDlet, goes through the splash and opens Start, Story. */
    private static void toStorySelect(File home) throws Exception {
        Phone.toMenu(home);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("modeState", 2));
        Phone.menuKey(Phone.FIRE);
        // Frame ids are the hashCode of the frame's name. waitFor compares them as text.
        assertTrue(is("frame.id", "storySelect".hashCode()) && is("storyState", 2));
    }

    private static boolean is(String path, Object value) throws Exception {
        return Phone.waitFor("GameLoop", "currentScreen.state." + path, value);
    }

    private static Object get(String path) throws Exception {
        return Phone.get("GameLoop", "currentScreen.state." + path);
    }

    private static boolean hud(String field, int value, int tenths) throws Exception {
        return Phone.waitFor("GameLoop", HUD + "." + field, value, tenths);
    }

    @Test
    public void aNewStoryPlaysItsIntroAndAWonMatchContinuesWithTheNextLevel() throws Throwable {
        File home = Files.createTempDirectory("story").toFile();
        toStorySelect(home);
        // New (the lower option): the intro text scrolls until its last line has passed the
        // middle of the screen, fire skips to the talkers, fire again to the hero edit
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("frame.id", "storyBackground".hashCode()) && is("storyPhase", 0));
        // the intro's lines: a count at 11, then string id, x, y from 12; here 3 lines. Held once
        // the first has passed the middle, the intro goes on scrolling the other two
        int[] text = (int[]) get("storyText.values");
        int centre = ((Integer) get("screenCenterY")).intValue();
        assertEquals(3, text[11]);
        // With string id, x, y per line from index 12, line i's y is at 12 + 3i + 2, so 14 is the
        // first line's and 20 the third's. Waits up to 600 x 50 ms = 30 s for the first line to
        // pass the middle.
        for (int i = 0; i < 600 && text[14] - ((Integer) get("storyScroll")).intValue() >= centre; i++) {
            Thread.sleep(50);
        }
        // Stops the scroll so the third line stays below the middle while the hold is checked.
        Phone.write(Phone.get("GameLoop", "currentScreen.state"), "storyScrollSpeed", 0);
        assertTrue(text[20] - ((Integer) get("storyScroll")).intValue() >= centre);
        // With lines still to pass, the intro must not move on to the talkers by itself within 0.5
        // s.
        assertFalse(Phone.waitFor("GameLoop", "currentScreen.state.storyPhase", 1, 5));
        Phone.press(Phone.FIRE);
        assertTrue(is("storyPhase", 1));
        Phone.press(Phone.FIRE);
        assertTrue(is("frame.id", "heroEdit".hashCode()) && is("heroEditState", 1));
        // a locked cloth only shows the notice
        Phone.menuKey(Phone.LEFT);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("heroEditState", 2) && is("messageZoom.phaseX", 2));
        Phone.menuKey(Phone.FIRE);
        Phone.menuKey(Phone.RIGHT);
        assertTrue(is("heroEditState", 1) && is("clothIndex", 0));
        Phone.menuKey(Phone.FIRE);
        // level 0's match: its scene, and its partner and opponents from the level file
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.player2.id", "partner1".hashCode()));
        assertEquals("mc1_morning".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
        assertEquals(0, Phone.get("GameLoop", "currentScreen.gameMode"));
        assertEquals("rival1a".hashCode(), Phone.get("GameLoop", "currentScreen.player4.id"));
        // fire skips the camera swing; the talkers speak before the first serve (fire skips
        // them), then the training question (no)
        assertTrue(hud("hudState", 1, 300));
        Phone.press(Phone.FIRE);
        assertTrue(hud("hudState", 14, 100));
        Phone.press(Phone.FIRE);
        assertTrue(hud("hudState", 6, 100));
        Phone.press(Phone.SOFT2);
        assertTrue(hud("hudState", 2, 100));
        // one point from the match; the user serves and the left team wins the point
        Object left = Phone.get("GameScene", "instance.leftTeam");
        Phone.write(left, "points", 5);
        Phone.write(left, "setsWon", 1);
        Phone.write(left, "lastSetsWon", 1);
        // Presses fire, up to 100 times, until the serve puts the ball in state 1. The loop
        // asserts nothing, and the point is awarded either way.
        for (int i = 0; i < 100 && !"1".equals(String.valueOf(Phone.get("GameScene", "instance.ball.state"))); i++) {
            Phone.press(Phone.FIRE);
        }
        // Awarded on the event thread between frames, so it does not race a frame's own update.
        Phone.onGameThread(Phone.get("GameScene", "instance"), "awardPoint", Integer.valueOf(-1));
        assertTrue(hud("hudState", 4, 600));
        // the win, the win talk, then the end menu whose first option is "continue story"
        assertTrue(hud("subPhase", 1, 300));
        // Kept to show that continuing the story builds a new GameScene.
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.FIRE);
        assertTrue(hud("hudState", 1, 300));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        // Level 1's scene and partner.
        assertEquals("s4".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
        assertEquals("partner2".hashCode(), Phone.get("GameLoop", "currentScreen.player2.id"));
        // started again: the level is kept; New asks first (back keeps the story), Continue goes
        // to the hero edit, whose fire starts level 1's match
        toStorySelect(home);
        assertEquals(1, Phone.get("GameLoop", "currentScreen.profile.level"));
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        // State 3 is the question before a New that would replace the saved story. Soft key 2
        // backs out, and up then selects Continue.
        assertTrue(is("storyState", 3));
        Phone.menuKey(Phone.SOFT2);
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("frame.id", "heroEdit".hashCode()) && is("heroEditState", 1));
        Phone.menuKey(Phone.FIRE);
        assertTrue(hud("hudState", 1, 300));
        assertEquals("s4".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
    }
}
