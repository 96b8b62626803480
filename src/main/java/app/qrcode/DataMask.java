package app.qrcode;

import app.common.BitMatrix;

/**
 * <p>Encapsulates data masks for the data bits in a QR code. Implementations
 * of this class can un-mask a raw BitMatrix. They unmask the entire BitMatrix,
 * including areas used for finder patterns, timing patterns, etc.</p>
 */
abstract class DataMask {

    /**
     * The index is the 3-bit mask reference from the format information, so the order 000 to 111
     * must stay as is.
     */
    private static final DataMask[] MASKS = {
            new MaskPattern000(),
            new MaskPattern001(),
            new MaskPattern010(),
            new MaskPattern011(),
            new MaskPattern100(),
            new MaskPattern101(),
            new MaskPattern110(),
            new MaskPattern111()
    };

    private DataMask() {
    }

    /**
     * @param reference a value between 0 and 7 indicating one of the eight possible
     *  data mask patterns a QR Code may use
     * @return {@link DataMask} encapsulating the data mask pattern
     */
    static DataMask forReference(int reference) {
        // Any reference outside 0..7 throws instead of indexing the array.
        if (reference < 0 || reference > 7) {
            throw new IllegalArgumentException();
        }
        return MASKS[reference];
    }

    /**
     * Implementations of this method reverse the data masking process applied to a QR Code and
     * make its bits ready to read.
     *
     * @param bits representation of QR Code bits
     * @param dimension dimension of the QR Code, represented by bits, being unmasked
     */
    final void unmask(BitMatrix bits, int dimension) {
        // Each mask is its own inverse, so unmasking twice restores the matrix. Function patterns
        // are flipped as well and have to be skipped by the reader.
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (isMasked(i, j)) {
                    // The argument order is swapped here: isMasked takes the row first, flip takes
                    // the column first.
                    bits.flip(j, i);
                }
            }
        }
    }

    /**
     * @param i row position
     * @param j column position
     * @return true iff bit should be flipped
     */
    abstract boolean isMasked(int i, int j);

    /**
     * 000: mask bits for which (x + y) mod 2 == 0
     */
    private static final class MaskPattern000 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return (i + j) % 2 == 0;
        }
    }

    /**
     * 001: mask bits for which x mod 2 == 0
     */
    private static final class MaskPattern001 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return i % 2 == 0;
        }
    }

    /**
     * 010: mask bits for which y mod 3 == 0
     */
    private static final class MaskPattern010 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return j % 3 == 0;
        }
    }

    /**
     * 011: mask bits for which (x + y) mod 3 == 0
     */
    private static final class MaskPattern011 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            return (i + j) % 3 == 0;
        }
    }

    /**
     * 100: mask bits for which (x/2 + y/3) mod 2 == 0
     */
    private static final class MaskPattern100 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            // Integer division: i=5, j=7 gives 2 + 2 = 4, which is even, so that module is masked.
            return ((i / 2) + (j / 3)) % 2 == 0;
        }
    }

    /**
     * 101: mask bits for which xy mod 2 + xy mod 3 == 0
     */
    private static final class MaskPattern101 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            // A product of 6 gives 0 + 0 and is masked. A product of 4 gives 0 + 1 and is not.
            int temp = i * j;
            return (temp % 2) + (temp % 3) == 0;
        }
    }

    /**
     * 110: mask bits for which (xy mod 2 + xy mod 3) mod 2 == 0
     */
    private static final class MaskPattern110 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            int temp = i * j;
            return (((temp % 2) + (temp % 3)) % 2) == 0;
        }
    }

    /**
     * 111: mask bits for which ((x+y)mod 2 + xy mod 3) mod 2 == 0
     */
    private static final class MaskPattern111 extends DataMask {
        @Override
        boolean isMasked(int i, int j) {
            // i=1, j=2 gives (3 mod 2 = 1) + (2 mod 3 = 2) = 3, which is odd, so that module is
            // not masked.
            return ((((i + j) % 2) + ((i * j) % 3)) % 2) == 0;
        }
    }

}
