package unnamed;

/**
 * Factory for creating audio playback components.
 */
public class AudioFactory {
    
    /**
     * Creates a looping MIDI player for the specified file; the flag is ignored.
     */
    public Lifecycle createMidi(String path, boolean unused) {
        // The flag is ignored: the player always loops.
        return new MidiPlayer(path, true);
    }
}
