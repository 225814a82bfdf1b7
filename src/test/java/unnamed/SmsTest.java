package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.cldc.sms.Connection;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * The SMS purchase check of the coconut round's kick: unpaid (the stand-in as it is) the confirm
 * ends on the failure screen with nothing counted, the right soft key leaves the match and the next
 * stop shows the offer again; the exit shows the publisher screen, whose confirm opens its address
 * and ends the MIDlet; paid (the stand-in made to deliver by the test) the confirm sends the two
 * messages, success resumes play, and the counts are kept after the MIDlet starts again.
 */
public class SmsTest {
    private static final String MODE = "currentScreen.overlay.publisher.mode";

    @Test
    public void anUnpaidPurchaseFailsAPaidOneResumesPlayAndTheCountsAreKept() throws Throwable {
        File home = Files.createTempDirectory("sms").toFile();
        Phone.toMenu(home);
        CocoTest.startRound();
        CocoTest.kick(false);
        // Phase 5 with mode 1 is the offer shown after the kick. Unpaid, the confirm leads to mode
        // 4.
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 5));
        assertTrue(Phone.waitFor("GameLoop", MODE, 1));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", MODE, 4));
        assertEquals(0, item("tries"));
        // Nothing may have been sent on the failed purchase.
        assertTrue(Connection.delivered.isEmpty());
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 1));
        CocoTest.startRound();
        CocoTest.kick(false);
        assertTrue(Phone.waitFor("GameLoop", MODE, 1) && Phone.waitFor("GameLoop", "currentScreen.phase", 5));
        Phone.press(Phone.SOFT2);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 1));
        // exit (the last item of the main menu, one up from the first): the publisher screen;
        // confirm asks the phone to open the publisher's address (MicroEmulator logs the request)
        // and ends the MIDlet
        final Vector shown = new Vector();
        // Added before the exit so that the logged open request is caught. The appender is never
        // removed, which is why the list is cleared below. Vector, as events come from the
        // emulator's threads.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                shown.addElement(event.getMessage());
            }
        });
        // Up from the first item wraps to the last one, exit.
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 6));
        // Taken before the confirm so the wait can see the MIDlet end and a new one come.
        Object game = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.FIRE);
        // Up to 100 x 50 ms = 5 s for both a new MIDlet and a logged message.
        for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == game || shown.isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        assertTrue(String.valueOf(shown).indexOf("http://localhost/games") >= 0);
        // more games (third item): the phone opens the same address and the MIDlet ends
        Phone.toMenu(home);
        shown.removeAllElements();
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        game = MIDletBridge.getCurrentMIDlet();
        Phone.menuKey(Phone.FIRE);
        for (int i = 0; i < 100 && (MIDletBridge.getCurrentMIDlet() == game || shown.isEmpty()); i++) {
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(shown).indexOf("http://localhost/games") >= 0);
        // started again: nothing was counted; paid, the offer's confirm sends two messages
        Phone.toMenu(home);
        // The failed purchase left nothing in the record store across the restart.
        assertEquals(0, item("tries"));
        CocoTest.startRound();
        CocoTest.kick(false);
        assertTrue(Phone.waitFor("GameLoop", MODE, 1) && Phone.waitFor("GameLoop", "currentScreen.phase", 5));
        // Set before the confirm so that both messages are delivered.
        Connection.setDelivering(true);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", MODE, 3));
        assertEquals(2, Connection.delivered.size());
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.phase", 2));
        // Play resumed, as the ball state shows.
        assertTrue(Phone.waitFor("GameScene", "instance.ball.state", 1));
        Phone.toMenu(home);
        // Read after a restart, so these come from the record store and not from memory.
        assertEquals(2, item("tries"));
        assertEquals(1, item("score"));
    }

    /** A counter of the publisher's first item (as its record store holds it). */
    private static int item(String name) throws Exception {
        Object item = Array.get(Phone.get("GameLoop", "currentScreen.overlay.publisher.entries"), 0);
        // getInt requires the counter to be an int field.
        return Phone.field(item.getClass(), name).getInt(item);
    }
}
