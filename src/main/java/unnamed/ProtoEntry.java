package unnamed;

/**
 * One key and value pair of a preferences store.
 */
public interface ProtoEntry {
}
