/*
 * Reads the raw codeword bytes out of a square QR bit matrix. The constructor accepts only valid
 * sizes. readCodewords decodes format information and version, unmasks the matrix in place, then
 * walks the data region in the zigzag column order and skips function-pattern modules. Format
 * information, and version information decoded from the matrix, are cached in fields. reset clears
 * that cache and sets whether appendBit reads with swapped coordinates, and mirror transposes the
 * matrix itself, so the same matrix can be read again.
 */
package app.qrcode;

import app.barcode.FormatException;
import app.common.BitMatrix;

final class QrMatrixReader {
    private final BitMatrix bitMatrix;
    private Version version;
    private FormatInformation formatInfo;
    private boolean mirrored;

    QrMatrixReader(BitMatrix bitMatrix) throws FormatException {
        int dimension = bitMatrix.getDimension();
        // Requires dimension at least 21 and dimension mod 4 == 1: 25 passes, 24 and 17 fail.
        if (dimension >= 21 && (dimension & 3) == 1) {
            this.bitMatrix = bitMatrix;
        } else {
            throw FormatException.create();
        }
    }

    /**
     * Must be called before a re-read, because readFormatInfo and readVersion otherwise return
     * their cached results.
     */
    void reset(boolean mirror) {
        this.version = null;
        this.formatInfo = null;
        this.mirrored = mirror;
    }

    /**
     * Transposes in place: flipping both cells only when they differ is the same as swapping (x,y)
     * with (y,x), and starting y at x+1 visits each pair once.
     */
    void mirror() {
        for(int x = 0; x < this.bitMatrix.getWidth(); ++x) {
            for(int y = x + 1; y < this.bitMatrix.getDimension(); ++y) {
                if (this.bitMatrix.get(x, y) != this.bitMatrix.get(y, x)) {
                    this.bitMatrix.flip(y, x);
                    this.bitMatrix.flip(x, y);
                }
            }
        }
    }

    /**
     * Flipping is its own inverse, so calling this after readCodewords applies the same mask again
     * and restores the matrix as it was read.
     */
    void removeMask() {
        if (this.formatInfo != null) {
            DataMask dataMask = DataMask.forReference(this.formatInfo.getDataMask());
            int dimension = this.bitMatrix.getDimension();
            dataMask.unmask(this.bitMatrix, dimension);
        }

    }

    byte[] readCodewords() throws FormatException {
        FormatInformation formatInfo = this.readFormatInfo();
        Version version = this.readVersion();
        DataMask dataMask = DataMask.forReference(formatInfo.getDataMask());
        int dimension = this.bitMatrix.getDimension();
        dataMask.unmask(this.bitMatrix, dimension);
        // Set bits mark function-pattern modules, which carry no data and are skipped below.
        BitMatrix functionPattern = version.buildFunctionPattern();
        byte[] result = new byte[version.getTotalCodewords()];
        int dimensionOffset = dimension - 1;
        int columnCount = 1;
        int resultOffset = 0;
        int bitsRead = 0;
        int currentByte = 0;

        // Reads column pairs from right to left, alternating upwards and downwards, skipping the timing column.
        for(int i = dimensionOffset; i > 0; i -= 2) {
            // Column 6 holds the timing pattern; stepping to 5 shifts the later pairs to (5,4),
            // (3,2), (1,0). For dimension 21, i runs 20, 18, …, 8, then 5, 3, 1.
            if (i == 6) {
                --i;
            }

            for(int j = 0; j < dimension; ++j) {
                // columnCount starts at 1, so the first pair is read bottom to top; it is toggled
                // after each pair.
                int y = columnCount != 0 ? dimensionOffset - j : j;

                for(int k = 0; k < 2; ++k) {
                    int xx = i - k;
                    if (!functionPattern.get(xx, y)) {
                        ++bitsRead;
                        // Bits enter at the low end, so the first bit read becomes the byte's most
                        // significant bit.
                        currentByte <<= 1;
                        if (this.bitMatrix.get(xx, y)) {
                            currentByte |= 1;
                        }

                        if (bitsRead == 8) {
                            result[resultOffset++] = (byte)currentByte;
                            bitsRead = 0;
                            currentByte = 0;
                        }
                    }
                }
            }

            columnCount ^= 1;
        }

        // Every codeword slot must be filled exactly, otherwise the matrix is rejected.
        if (resultOffset != version.getTotalCodewords()) {
            throw FormatException.create();
        } else {
            return result;
        }
    }

    /**
     * The first 15 bits come from around the top-left finder (6, then 3, then 6), skipping index 6
     * where timing runs. The second copy of 7 plus 8 bits comes from the other two corners. Both
     * copies go to decodeFormatInformation.
     */
    FormatInformation readFormatInfo() throws FormatException {
        if (this.formatInfo != null) {
            return this.formatInfo;
        } else {
            int formatInfoBits1 = 0;

            int formatInfoBits2;
            for(formatInfoBits2 = 0; formatInfoBits2 < 6; ++formatInfoBits2) {
                formatInfoBits1 = this.appendBit(formatInfoBits2, 8, formatInfoBits1);
            }

            formatInfoBits1 = this.appendBit(8, 7, this.appendBit(8, 8, this.appendBit(7, 8, formatInfoBits1)));

            for(formatInfoBits2 = 5; formatInfoBits2 >= 0; --formatInfoBits2) {
                formatInfoBits1 = this.appendBit(8, formatInfoBits2, formatInfoBits1);
            }

            formatInfoBits2 = this.bitMatrix.getDimension();
            int formatInfoBits3 = 0;
            int i = formatInfoBits2 - 7;

            for(int jj = formatInfoBits2 - 1; jj >= i; --jj) {
                formatInfoBits3 = this.appendBit(8, jj, formatInfoBits3);
            }

            for(int ii = formatInfoBits2 - 8; ii < formatInfoBits2; ++ii) {
                formatInfoBits3 = this.appendBit(ii, 8, formatInfoBits3);
            }

            this.formatInfo = FormatInformation.decodeFormatInformation(formatInfoBits1, formatInfoBits3);
            if (this.formatInfo != null) {
                return this.formatInfo;
            } else {
                throw FormatException.create();
            }
        }
    }

    Version readVersion() throws FormatException {
        if (this.version != null) {
            return this.version;
        } else {
            int dimension = this.bitMatrix.getDimension();
            // Size gives the version: 41 gives (41-17)/4=6, taken from the size alone and not
            // cached; 45 gives 7, so the version bits must be read.
            int provisionalVersion = (dimension - 17) / 4;
            if (provisionalVersion <= 6) {
                return Version.getVersionForNumber(provisionalVersion);
            } else {
                int versionBits = 0;
                // Reads a 6 by 3 block of 18 bits next to one finder; the second attempt reads the
                // transposed block.
                int ijMin = dimension - 11;

                for(int i = 5; i >= 0; --i) {
                    for(int j = dimension - 9; j >= ijMin; --j) {
                        versionBits = this.appendBit(j, i, versionBits);
                    }
                }

                Version theParsedVersion = Version.decodeVersionInformation(versionBits);
                if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
                    this.version = theParsedVersion;
                    return this.version;
                } else {
                    versionBits = 0;

                    for(int i = 5; i >= 0; --i) {
                        for(int j = dimension - 9; j >= ijMin; --j) {
                            versionBits = this.appendBit(i, j, versionBits);
                        }
                    }

                    theParsedVersion = Version.decodeVersionInformation(versionBits);
                    if (theParsedVersion != null && theParsedVersion.getDimensionForVersion() == dimension) {
                        this.version = theParsedVersion;
                        return this.version;
                    } else {
                        throw FormatException.create();
                    }
                }
            }
        }
    }

    /**
     * Shifts the module's bit in as the new least significant bit; when mirrored, the coordinates
     * are swapped before reading.
     */
    private int appendBit(int i, int j, int bitOffset) {
        boolean bit;
        if (this.mirrored) {
            bit = this.bitMatrix.get(j, i);
        } else {
            bit = this.bitMatrix.get(i, j);
        }

        return bit ? bitOffset << 1 | 1 : bitOffset << 1;
    }
}
