/*
 * Stopwatch whose now() returns the elapsed time of GameLoop's shared clock.
 */
package unnamed;

public final class ElapsedClock extends Stopwatch {
    
    public final long now() {
        return GameLoop.clock.elapsed;
    }
}
