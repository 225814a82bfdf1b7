/*
 * A java.util.Vector that can be passed wherever an ElementList is expected.
 */
package unnamed;

import java.util.Vector;

public final class ComponentVector extends Vector implements ElementList {
}
