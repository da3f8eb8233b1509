/*
 * Sizes new HashMaps ahead of time.
 */
package unnamed;

public final class CollectionSizing {

    /**
     * The HashMap capacity that holds expectedSize entries at the default load factor 0.75
     * without resizing.
     */
    public static int mapCapacity(int expectedSize) {
        // Example: 10 gives (int)(13.33 + 1) = 14; below 3 the size plus one is used, so 0 gives
        // 1.
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }
}
