/*
 * Static array helpers for range fill and copy, a bounds-checked range copy, deep equality across
 * nested and primitive arrays, and first-element access. Each method keeps no state and works
 * directly on the arrays passed in. The range copies wrap System.arraycopy, with the source range
 * given as a start index and an end index.
 */
package unnamed;

import java.util.Arrays;
import java.util.NoSuchElementException;

public abstract class ArrayHelpers extends ArrayHelpersBase
{

    /**
     * Every slot in the range gets the same element reference. Arrays.fill throws
     * ArrayStoreException if the array's component type cannot hold it.
     */
    public static final void fillRange(Object[] array, FillElement element, int fromIndex, int toIndex) {
        Arrays.fill(array, fromIndex, toIndex, element);
    }

    public static Object[] copyOfObjectRange(Object[] array, int fromIndex, int toIndex) {
        int size = array.length;
        // Checked first because Arrays.copyOfRange would otherwise pad past the end with nulls.
        // With size 10 and toIndex 12, the message is "toIndex (12) is greater than size (10).".
        if (toIndex > size) {
            ExceptionThrower.throwIndexOutOfBounds("toIndex (", toIndex, ") is greater than size (", size, ").");
            return null;
        }
        else {
            return Arrays.copyOfRange(array, fromIndex, toIndex);
        }
    }

    /**
     * Unlike System.arraycopy, the destination offset comes before the source range. endIndex -
     * startIndex elements are copied, so a reversed range throws IndexOutOfBoundsException.
     */
    public static void copyObjectRange(Object[] from, Object[] to, int dstOffset, int startIndex, int endIndex) {
        System.arraycopy(from, startIndex, to, dstOffset, endIndex - startIndex);
    }

    public static boolean deepEquals(Object[] first, Object[] second) {
        // Identical references, including two nulls, are equal at once. If exactly one array is
        // null, reading its length throws NullPointerException.
        if (first != second) {
            if (first.length != second.length) {
                return false;
            }

            int size = first.length;
            for (int index = 0; index < size; ++index) {
                Object left = first[index];
                Object right = second[index];
                // An element pair passes when both are the same reference or both are null. A
                // single null falls to the branch below and fails.
                if (left != right && left != null && right != null) {
                    // Nested Object arrays recurse, primitive arrays compare by content, and
                    // arrays of different types reach equals, which for arrays is identity. So
                    // {new int[]{1}} equals {new int[]{1}} here, but an int[] against a long[]
                    // never does.
                    if (left instanceof Object[] && right instanceof Object[]) {
                        if (!deepEquals((Object[]) left, (Object[])right)) {
                            return false;
                        }
                    } else if (left instanceof byte[] && right instanceof byte[]) {
                        if (!Arrays.equals((byte[])left, (byte[]) right)) {
                            return false;
                        }
                    } else if (left instanceof short[] && right instanceof short[]) {
                        if (!Arrays.equals((short[])left, (short[])right)) {
                            return false;
                        }
                    } else if (left instanceof int[] && right instanceof int[]) {
                        if (!Arrays.equals((int[]) left, (int[])right)) {
                            return false;
                        }
                    } else if (left instanceof long[] && right instanceof long[]) {
                        if (!Arrays.equals((long[])left, (long[]) right)) {
                            return false;
                        }
                    } else if (left instanceof float[] && right instanceof float[]) {
                        if (!Arrays.equals((float[])left, (float[]) right)) {
                            return false;
                        }
                    } else if (left instanceof double[] && right instanceof double[]) {
                        if (!Arrays.equals((double[])left, (double[])right)) {
                            return false;
                        }
                    } else if (left instanceof char[] && right instanceof char[]) {
                        if (!Arrays.equals((char[])left, (char[])right)) {
                            return false;
                        }
                    } else if (left instanceof boolean[] && right instanceof boolean[]) {
                        if (!Arrays.equals((boolean[])left, (boolean[])right)) {
                            return false;
                        }
                    } else if (!left.equals(right)) {
                        return false;
                    }
                } else if (left != right) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void copyIntRange(int[] from, int[] to, int dstOffset, int startIndex, int endIndex) {
        System.arraycopy(from, startIndex, to, dstOffset, endIndex - startIndex);
    }

    // startIndex and endIndex are the source range; mask is a flag mask:
    // bit 4 starts the range at 0, bit 8 ends it at the array's length.
    public static void copyObjectRangeWithDefaults(Object[] from, Object[] to, int startIndex, int endIndex, int mask) {
        // Only bits 4 and 8 are read; any other bits have no effect.
        if ((mask & 4) != 0) {
            startIndex = 0;
        }

        if ((mask & 8) != 0) {
            endIndex = from.length;
        }

        // Copies always land at to[0]. Example: mask 8, startIndex 3 and from.length 10 copy
        // from[3..9] into to[0..6].
        copyObjectRange(from, to, 0, startIndex, endIndex);
    }

    public static Object firstElement(Object[] array) {
        // Empty input throws NoSuchElementException rather than an index error.
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else {
            return array[0];
        }
    }
}
