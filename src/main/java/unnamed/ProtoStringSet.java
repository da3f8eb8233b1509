package unnamed;

import java.util.ArrayList;

/**
 * The strings of a StringSetValue, in their order.
 */
public final class ProtoStringSet extends ArrayList<String> {
}
