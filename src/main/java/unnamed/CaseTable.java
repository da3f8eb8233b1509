/*
 * Indexed by CaseOrdinals.of results 0 to 8, with one entry for each case.
 */
package unnamed;

public final class CaseTable {

    /**
     * By CaseOrdinals position, the label of AlertsBridge.parsePreferences' switch that reads
     * the value.
     */
    public static final int[] map = {1, 2, 4, 5, 6, 7, 3, 8, 9};
}
