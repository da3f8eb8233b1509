package unnamed;

import java.util.Objects;

public final class mi {

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
