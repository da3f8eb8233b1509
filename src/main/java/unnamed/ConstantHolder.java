/*
 * Holds one shared IndexedAction instance, built once with the argument 17.
 */
package unnamed;

public abstract class ConstantHolder implements ContextElement {

    public static final IndexedAction defaultCapacity = new IndexedAction(17);

}
