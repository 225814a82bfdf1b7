/*
 * A java.util.Hashtable subclass that adds no members of its own.
 */
package unnamed;

import java.util.Hashtable;

public final class KeyedTable extends Hashtable {
}
