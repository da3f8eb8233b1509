/*
 * An empty interface, declaring no methods, that types may implement.
 */
package unnamed;

public interface TagInterface {
}
