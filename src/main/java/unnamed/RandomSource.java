/*
 * Single-method interface that maps an int bound to an int result.
 */
package unnamed;

public interface RandomSource {

    int nextInt(int maxExclusive);
}
