/*
 * Base for context elements; each keeps, unchanged, the key it is stored under.
 */
package unnamed;

/**
 * A ContextElement stored under the given key.
 */
public abstract class AbstractContextElement implements ContextElement {

    public final AlertsBridge key;

    public AbstractContextElement(AlertsBridge key) {
        this.key = key;
    }
}
