/*
 * Holds preference values by key with an optional write lock; put checks the lock before every
 * change.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preference values by key; a frozen store refuses changes.
 */
public final class PreferenceStore {

    private final Map<PreferenceKey, Object> values;
    private final boolean frozen;

    public PreferenceStore(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    public PreferenceStore(Map<PreferenceKey, Object> values, boolean frozen) {
        // The given map is used directly, not copied, so changes made by its other holders show
        // here.
        this.values = values;
        this.frozen = frozen;
    }

    public void checkWritable() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    public void put(PreferenceKey key, Object value) {
        checkWritable();
        values.put(key, value);
    }

    /**
     * A read-only view that still reflects later puts.
     */
    public Map<PreferenceKey, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }
}
