package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start: the MIDlet runs its loop through the splash to the sound prompt, and the prompt's
 * answer sets the sound setting.
 */
public class StartTest {

    @Test
    public void soundPromptAnswersWithTheLeftSoftKey() throws Exception {
        Phone.start(Files.createTempDirectory("phone").toFile());
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.state3", 3));
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.state", 2));
        assertEquals(Boolean.FALSE, Phone.get("GameScreen", "textureCache.value"));
        Phone.press(Phone.SOFT1);
        assertTrue(Phone.waitFor("GameLoop", "currentScreen.state.state3", 4));
        assertEquals(Boolean.TRUE, Phone.get("GameScreen", "textureCache.value"));
    }
}
