package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu (VolleyMenuScene) and its screens, driven by keys from the start of the MIDlet.
 * Menu lists count from the top: main menu quick game, start, more games, setup, help, exit;
 * mode select story, free, coconut; main setup buy cloth, attributes, settings; main help help,
 * about.
 */
public class MenuTest {
    /**
     * Shared by every test in the class, so saves from one test are seen by the next.
     */
    private static File home;

    /** Starts (or restarts) the MIDlet and goes through the splash to the main menu. */
    private static void toMenu() throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("menu").toFile();
        }
        Phone.toMenu(home);
    }

    private static Object get(String path) throws Exception {
        return Phone.get("GameLoop", "currentScreen.state." + path);
    }

    private static boolean is(String path, Object value) throws Exception {
        return Phone.waitFor("GameLoop", "currentScreen.state." + path, value);
    }

    private static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Phone.menuKey(code);
        }
    }

    private static boolean inGroup(String name) throws Exception {
        // Groups are identified by the hashCode of their name.
        return is("frame.id", name.hashCode());
    }

    /** Quick game sets up four players and the first scene, saves and enters the match. */
    @Test
    public void quickGameEntersTheMatch() throws Exception {
        toMenu();
        Phone.menuKey(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.ready", true));
        assertEquals(1, Phone.get("GameLoop", "currentScreen.gameMode"));
        // The scene id is the hashCode of its name.
        assertEquals("mc1_morning".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
        assertNotNull(Phone.get("GameLoop", "currentScreen.player4"));
        // GameScreen.enter() runs from the menu's leave with stateArg 2; it reaches phase 2 once
        // class.def registers the match ("client")
        boolean entered = false;
        // 200 checks 50 ms apart, 10 s in all.
        for (int i = 0; i < 200 && !entered; i++) {
            entered = Integer.valueOf(2).equals(Phone.get("GameLoop", "currentScreen.phase"))
                    || Integer.valueOf(2).equals(Phone.get("GameLoop", "currentScreen.state.stateArg"));
            Thread.sleep(50);
        }
        assertTrue(entered);
    }

    /** Start, free: four players in turn (a locked head shows a notice), then scene select. */
    @Test
    public void freeModeEditsPlayersThenSceneSelectKeepsLockedScenes() throws Exception {
        toMenu();
        // One down from quick game is start.
        keys(Phone.DOWN, 1);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("modeSelect") && is("modeState", 2));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainMenu"));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("modeState", 2));
        // Down moves from story to free.
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("playerEdit") && is("playerEditState", 2));
        assertEquals(1, Phone.get("GameLoop", "currentScreen.gameMode"));
        // Right from head 0 reaches head 7, which is locked.
        Phone.menuKey(Phone.RIGHT);
        assertTrue(is("headIndex", 7));
        Phone.menuKey(Phone.FIRE);
        // State 7 shows the locked-head notice; fire closes it.
        assertTrue(is("playerEditState", 7) && is("headLocked", true));
        assertTrue(is("messageZoom.phaseX", 2));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("playerEditState", 2));
        Phone.menuKey(Phone.LEFT);
        assertTrue(is("headIndex", 0));
        // Each fire confirms one player; the fourth leads on to scene select.
        for (int player = 1; player <= 4; player++) {
            assertTrue(is("playerEditState", 2));
            Phone.menuKey(Phone.FIRE);
            if (player < 4) {
                assertTrue(is("editingPlayer", player));
            }
        }
        assertTrue(inGroup("sceneSelect") && is("sceneState", 1));
        // Right picks a locked scene; fire shows its notice, state 3, and fire again closes it.
        Phone.menuKey(Phone.RIGHT);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("sceneState", 3));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("sceneState", 1));
        // Back to the first scene, mc1_morning.
        Phone.menuKey(Phone.LEFT);
        Phone.menuKey(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.ready", true));
        assertEquals("mc1_morning".hashCode(), Phone.get("GameLoop", "currentScreen.sceneId"));
    }

    /** Help shows its page, about flips between two pages; back returns step by step. */
    @Test
    public void helpAndAboutPages() throws Exception {
        toMenu();
        // Four downs reach help.
        keys(Phone.DOWN, 4);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("mainhelp") && is("helpState", 2));
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("help") && is("helpPageState", 1));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainhelp") && is("helpState", 2));
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("about") && is("aboutPageState", 1));
        Phone.menuKey(Phone.DOWN);
        assertTrue(is("frame.selectedIndex", 1));
        Phone.menuKey(Phone.UP);
        assertTrue(is("frame.selectedIndex", 0));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainhelp"));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainMenu") && is("mainMenuState", 1));
    }

    /**
     * Setup: buy a cloth (300; too little money shows a notice), raise an attribute (200 per 5,
     * refunded on the way down, kept on leaving), turn the music off and on and the replay off;
     * exit saves, and the profile holds all of it after the MIDlet starts again.
     */
    @Test
    public void setupChangesAreKeptAfterExitAndRestart() throws Throwable {
        toMenu();
        Phone.call(get("profile"), "setMoney", 550);
        keys(Phone.DOWN, 3);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("mainsetup") && is("mainSetupState", 1));
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("buycloth") && is("buyClothState", 1));
        // Cloth 1 costs 300: 550 leaves 250.
        Phone.menuKey(Phone.LEFT);
        assertTrue(is("clothIndex", 1));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("buyMessageState", 1));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("buyClothState", 1) && is("money", 250));
        // The next cloth is refused: 250 is under 300.
        Phone.menuKey(Phone.LEFT);
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("buyMessageState", 2));
        Phone.menuKey(Phone.FIRE);
        assertTrue(is("buyClothState", 1));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainsetup") && is("mainSetupState", 1));
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("editproperty") && is("editPropState", 1));
        // The first right raises the attribute 50 to 55 for 200, leaving 50. The second is
        // refused, since 50 is under 200.
        keys(Phone.RIGHT, 2);
        assertTrue(is("firstAttribute", 55) && is("money", 50));
        // Left refunds the 200.
        Phone.menuKey(Phone.LEFT);
        assertTrue(is("firstAttribute", 50) && is("money", 250));
        Phone.menuKey(Phone.RIGHT);
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainsetup") && is("mainSetupState", 1) && is("profile.firstAttribute", 55) && is("profile.money", 50));
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.FIRE);
        assertTrue(inGroup("setup") && is("setupState", 1));
        // Left turns the music off, right turns it on again.
        Phone.menuKey(Phone.LEFT);
        assertTrue(Phone.waitFor("GameScreen", "audioToggle.value", false));
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.bgMusicPlayer.playing", false));
        Phone.menuKey(Phone.RIGHT);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.bgMusicPlayer.playing", true));
        Phone.menuKey(Phone.DOWN);
        // Down reaches replay, and right turns it off.
        Phone.menuKey(Phone.RIGHT);
        assertTrue(is("profile.replay", false));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainsetup"));
        Phone.menuKey(Phone.SOFT2);
        assertTrue(inGroup("mainMenu") && is("mainMenuState", 1));
        // Two downs from setup, the fourth entry, reach exit.
        keys(Phone.DOWN, 2);
        Phone.menuKey(Phone.FIRE);
        // exit: phase 6, where with no publisher the MIDlet ends and the launcher takes over
        Object game = MIDletBridge.getCurrentMIDlet();
        // Up to 100 waits of 50 ms for the MIDlet to end or reach phase 6.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game
                && !"6".equals(String.valueOf(Phone.get("GameLoop", "currentScreen.phase"))); i++) {
            Thread.sleep(50);
        }
        // Restarting on the same home directory reads the saved profile.
        toMenu();
        assertEquals(50, get("profile.money"));
        // Cloth 1 stays unlocked and chosen.
        assertEquals(1, ((byte[]) get("profile.clothUnlocks"))[1]);
        assertEquals(1, get("profile.cloth"));
        assertEquals(55, get("profile.firstAttribute"));
        assertEquals(Boolean.FALSE, get("profile.replay"));
    }

    /** Saved records: looking up a record that is not there leaves no listener on the store. */
    @Test
    public void recordLookupsLeaveNoListeners() throws Throwable {
        toMenu();
        Object store = Phone.call(Phone.get("GameLoop", "platform"), "openOrCreateStore", "records");
        // Three lookups: a listener left by each one would show as 3.
        for (int i = 0; i < 3; i++) {
            assertNull(Phone.call(store, "openRecord", "none"));
        }
        assertEquals(0, ((Vector) Phone.read(Phone.read(store, "store"), "recordListeners")).size());
    }
}
