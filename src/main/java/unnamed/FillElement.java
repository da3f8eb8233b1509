package unnamed;

/**
 * An element that ArrayHelpers.fillRange writes into each slot of a range.
 */
public interface FillElement {
}
