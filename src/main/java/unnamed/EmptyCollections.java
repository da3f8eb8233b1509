/*
 * One shared, unmodifiable empty string set; adding to it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptyCollections {

    public static final Set<String> SET = Collections.emptySet();
}
