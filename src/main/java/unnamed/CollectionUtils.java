/*
 * Copies any Iterable into a new, independent Set or List, keeping the iteration order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {

    /**
     * A new set holding the items in their iteration order, duplicates once.
     */
    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        // LinkedHashSet keeps the first-seen order; a repeated item stays at its first position.
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    /**
     * A new list holding the items in their iteration order.
     */
    public static <T> List<T> toList(Iterable<? extends T> items) {
        // Duplicates are kept.
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }
}
