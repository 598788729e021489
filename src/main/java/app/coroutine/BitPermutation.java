/*
 * Rearranges an int's bits with fixed masks and shifts. Some bits are kept as they are, some are
 * shifted right one place, and a left-shifted copy is ANDed with the input.
 */
package app.coroutine;

public abstract class BitPermutation {
    public static final int permuteBits(int value) {
        int isolateSecondBits = value & 0x12492492;
        int updatedValue = value & 0xC9249249;
        updatedValue |= (value & 0x24924924) >> 1;
        updatedValue |= isolateSecondBits;
        return updatedValue | ((isolateSecondBits << 1) & value);
    }
}
