package unnamed;

/**
 * Accessibility node data handed to AlertsBridge.fillNodeInfo.
 */
public interface NodeInfoWrapper {
}
