/*
 * Returns a collection's size; a null collection throws NullPointerException.
 */
package unnamed;

import java.util.Collection;

public final class CollectionSizes {

    public static int sizeOf(Collection<?> items) {
        return items.size();
    }
}
