package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Plays MIDI music files via the Manager MMAPI.
 * Supports looping playback and can be stopped/started.
 */
public final class MidiPlayer implements Lifecycle {
    /** Managed MIDI player */
    private Player player;

    /** File extension */
    private static String EXTENSION = ".mid";

    /** Playing flag */
    private boolean playing;

    /**
     * Creates a MidiPlayer and opens/prepares the specified MIDI file.
     */
    public MidiPlayer(String url, boolean isLoop) {
        // Other extensions leave no player, so start and stop do nothing.
        if (url.endsWith(EXTENSION)) {
            InputStream is = this.getClass().getResourceAsStream(url);
            if (is == null) {
                return;
            }
            try {
                this.player = Manager.createPlayer(is, "audio/midi");
                if (isLoop) {
                    // -1 loops without end.
                    this.player.setLoopCount(-1);
                } else {
                    this.player.setLoopCount(1);
                }
                // Realize and prefetch now, so start() begins playing with less delay.
                this.player.realize();
                this.player.prefetch();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops playback of the MIDI file.
     */
    public final void stop() {
        if (this.player != null && this.playing) {
            try {
                this.player.stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
        // Cleared even when stop fails or no player exists.
        this.playing = false;
    }

    /**
     * Starts or resumes playback of the MIDI file.
     */
    public final void start() {
        if (this.player != null) {
            try {
                this.player.start();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
            // Set even when start throws.
            this.playing = true;
        }
    }
}
