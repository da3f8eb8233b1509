/*
 * A mutable pair of objects; CallChannel uses it to carry a method name and its arguments.
 */
package unnamed;

/**
 * Two values; as a method call, first is the method name and second its arguments.
 */
public final class PairHolder {

    public Object first;
    public Object second;

    /**
     * The int and the boolean are markers of the call site; they change nothing here.
     */
    public PairHolder(int kind, boolean flag) {
    }

    public PairHolder(String method, Object args, int kind, boolean flag) {
        this.first = method;
        this.second = args;
    }
}
