package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start: the MIDlet runs its loop through the splash to the sound prompt, and the prompt's
 * answer sets the sound setting; the class registry that the start fills from class.def.
 */
public class StartTest {

    @Test
    public void soundPromptAnswersWithTheLeftSoftKey() throws Exception {
        // A fresh directory, so no sound setting is saved yet.
        Phone.start(Files.createTempDirectory("phone").toFile());
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.splashState", 3));
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.state", 2));
        // Sound is off until the prompt is answered.
        assertEquals(Boolean.FALSE, Phone.get("GameScreen", "audioToggle.value"));
        Phone.press(Phone.SOFT1);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.splashState", 4));
        assertEquals(Boolean.TRUE, Phone.get("GameScreen", "audioToggle.value"));
    }

    /**
     * A class list with CRLF line ends names its classes; a class that does not load is not
     * found; resolving the names again keeps the classes.
     */
    @Test
    public void classRegistryReadsCrlfListsAndResolvesAgain() throws Throwable {
        Phone.start(Files.createTempDirectory("phone").toFile());
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.splashState", 3));
        ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        // Loaded through the MIDlet's loader, so it can equal the Class the registry finds.
        Class aim = Class.forName("unnamed.Aim", true, loader);
        Object registry = Class.forName("unnamed.ClassRegistry2", true, loader).newInstance();
        // CRLF line ends: the names must come out without the trailing carriage return.
        byte[] list = "collide=unnamed.Aim\r\nscene=unnamed.NoSuchClass\r\n".getBytes();
        Phone.call(registry, "load", new DataInputStream(new ByteArrayInputStream(list)), false);
        Phone.call(registry, "resolveClasses");
        assertEquals(aim, Phone.call(registry, "find", "collide"));
        // A class that does not load gives null rather than an exception.
        assertNull(Phone.call(registry, "find", "scene"));
        // A second resolve must not drop classes already found.
        Phone.call(registry, "resolveClasses");
        assertEquals(aim, Phone.call(registry, "find", "collide"));
    }
}
