/*
 * A java.util.Random offered through the RandomSource interface, with no added members.
 */
package unnamed;

import java.util.Random;

public final class RandomSource2 extends Random implements RandomSource {
}
