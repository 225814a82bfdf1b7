package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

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
        key(Phone.DOWN);
        key(Phone.FIRE);
        assertTrue(is("modeState", 2));
        key(Phone.FIRE);
        assertTrue(is("frame.id", "storySelect".hashCode()) && is("storyState", 2));
    }

    private static boolean is(String path, Object value) throws Exception {
        return Phone.waitFor("GameLoop", "currentScreen.state." + path, value);
    }

    /** Presses a key once the current group takes keys and the last key has been let go. */
    private static void key(int code) throws Exception {
        assertTrue(is("frame.state", 1) && Phone.waitFor("GameLoop", "canvas.lastKeys", 0));
        Phone.press(code);
    }

    private static boolean hud(String field, int value, int tenths) throws Exception {
        for (int i = 0; i < tenths; i++) {
            if (String.valueOf(value).equals(String.valueOf(Phone.get("GameLoop", HUD + "." + field)))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void aNewStoryPlaysItsIntroAndAWonMatchContinuesWithTheNextLevel() throws Throwable {
        File home = Files.createTempDirectory("story").toFile();
        toStorySelect(home);
        // New (the lower option): the intro text scrolls, fire skips to the talkers, fire again
        // to the hero edit
        key(Phone.DOWN);
        key(Phone.FIRE);
        assertTrue(is("frame.id", "storyBackground".hashCode()) && is("storyPhase", 0));
        Phone.press(Phone.FIRE);
        assertTrue(is("storyPhase", 1));
        Phone.press(Phone.FIRE);
        assertTrue(is("frame.id", "heroEdit".hashCode()) && is("heroEditState", 1));
        // a locked cloth only shows the notice
        key(Phone.LEFT);
        key(Phone.FIRE);
        assertTrue(is("heroEditState", 2) && is("messageZoom.phaseX", 2));
        key(Phone.FIRE);
        key(Phone.RIGHT);
        assertTrue(is("heroEditState", 1) && is("clothIndex", 0));
        key(Phone.FIRE);
        // level 0's match: its scene, and its partner and opponents from the level file
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.player2.version", "partner1".hashCode()));
        assertEquals("mc1_morning".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
        assertEquals(0, Phone.get("GameLoop", "currentScreen.gameMode"));
        assertEquals("rival1a".hashCode(), Phone.get("GameLoop", "currentScreen.player4.version"));
        // fire skips the camera swing; the talkers speak before the first serve (fire skips
        // them), then the training question (no)
        assertTrue(hud("state2", 1, 300));
        Phone.press(Phone.FIRE);
        assertTrue(hud("state2", 14, 100));
        Phone.press(Phone.FIRE);
        assertTrue(hud("state2", 6, 100));
        Phone.press(Phone.SOFT2);
        assertTrue(hud("state2", 2, 100));
        // one point from the match; the user serves and the left team wins the point
        Object left = Phone.get("GameScene", "instance.leftPlayer");
        Phone.field(left.getClass(), "hitCount").set(left, 5);
        Phone.field(left.getClass(), "scoreCount").set(left, 1);
        Phone.field(left.getClass(), "lastScore").set(left, 1);
        for (int i = 0; i < 100 && !"1".equals(String.valueOf(Phone.get("GameScene", "instance.ballController.state"))); i++) {
            Phone.press(Phone.FIRE);
        }
        onGameThread(Phone.get("GameScene", "instance"), Integer.valueOf(-1));
        assertTrue(hud("state2", 4, 600));
        // the win, the win talk, then the end menu whose first option is "continue story"
        assertTrue(hud("subPhase", 1, 300));
        Object game = Phone.get("GameScene", "instance");
        Phone.press(Phone.FIRE);
        assertTrue(hud("state2", 1, 300));
        assertNotSame(game, Phone.get("GameScene", "instance"));
        assertEquals("s4".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
        assertEquals("partner2".hashCode(), Phone.get("GameLoop", "currentScreen.player2.version"));
        // started again: the level is kept; New asks first (back keeps the story), Continue goes
        // to the hero edit, whose fire starts level 1's match
        toStorySelect(home);
        assertEquals(1, Phone.get("GameLoop", "currentScreen.profile.level"));
        key(Phone.DOWN);
        key(Phone.FIRE);
        assertTrue(is("storyState", 3));
        key(Phone.SOFT2);
        key(Phone.UP);
        key(Phone.FIRE);
        assertTrue(is("frame.id", "heroEdit".hashCode()) && is("heroEditState", 1));
        key(Phone.FIRE);
        assertTrue(hud("state2", 1, 300));
        assertEquals("s4".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
    }

    /** Calls the match's handleInput(side) on the MIDlet's event thread, between two frames. */
    private static void onGameThread(Object game, final Object side) throws Throwable {
        final MethodHandle call = MethodHandles.lookup().unreflect(game.getClass().getMethod("handleInput", int.class)).bindTo(game);
        final Throwable[] failure = new Throwable[1];
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                try {
                    call.invokeWithArguments(side);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        Thread.sleep(300);
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
