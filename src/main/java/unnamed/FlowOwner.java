package unnamed;

/**
 * The owner of a flow, carried by FlowAbortException to tell which flow was aborted.
 */
public interface FlowOwner {
}
