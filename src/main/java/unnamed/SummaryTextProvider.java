/*
 * A single-method interface, so a lambda can supply the summary.
 */
package unnamed;

import androidx.preference.Preference;

/**
 * Gives the summary text that a preference shows.
 */
public interface SummaryTextProvider {

    CharSequence getSummaryText(Preference preference);
}
