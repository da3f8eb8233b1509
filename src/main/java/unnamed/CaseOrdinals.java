/*
 * Maps a value's case number to its ordinal: of(5), a string, gives 4, and of(0) gives 8.
 */
package unnamed;

public final class CaseOrdinals {

    /**
     * The position of a value's case among the cases of PreferenceValue, in field order (boolean,
     * float, integer, long, string, string set, double, bytes), with "not set" (0) last.
     */
    public static int of(int caseNumber) {
        return caseNumber == 0 ? 8 : caseNumber - 1;
    }
}
