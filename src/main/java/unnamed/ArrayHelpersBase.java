package unnamed;

/**
 * The base that ArrayHelpers extends; it holds no members of its own.
 */
public abstract class ArrayHelpersBase {
}
