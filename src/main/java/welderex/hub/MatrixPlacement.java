package welderex.hub;

import java.util.Arrays;

/**
 * Symbol Character Placement Program.
 */
public class MatrixPlacement {

	private final CharSequence codewords;
	private final int width;
	private final int height;
	private final byte[] bits; // A total of width * height bits

	public MatrixPlacement(CharSequence codewords, int width, int height) {
		this.codewords = codewords;
		this.width = width;
		this.height = height;
		bits = new byte[width * height];
		Arrays.fill(bits, (byte) -1); // -1 = not set, 0 = unset, 1 = set
	}

	/**
	 * Combines the codeword modules into characters and places them into the module matrix
	 */
	public final void placeModules() {
		// start
		int chr = 0;
		// Placement starts at row 4, column 0. chr counts codewords in order, so codewords needs a
		// char for every placed codeword, or charAt throws.
		int row = 4;
		int col = 0;

		do {
			// check corner cases
			if (row == height && col == 0) {
				// Each corner pattern uses one whole codeword. The corners are checked before
				// every pair of diagonal sweeps.
				placeCorner1(chr++);

			}
			if (row == height - 2 && col == 0 && width % 4 != 0) {
				placeCorner2(chr++);
			}
			if (row == height - 2 && col == 0 && width % 8 == 4) {
				placeCorner3(chr++);
			}
			if (row == height + 4 && col == 2 && width % 8 == 0) {
				placeCorner4(chr++);
			}
			// go up/right
			do {
				if (row < height && col >= 0 && !isSet(col, row)) {
					placeUtah(row, col, chr++);
				}
				// Positions outside the matrix are skipped but still advance the diagonal.
				row -= 2;
				col += 2;
			} while (row >= 0 && col < width);
			// Steps to the start of the next diagonal, which runs the other way.
			row += 1;
			col += 3;

			// go down/left
			do {
				if (row >= 0 && col < width && !isSet(col, row)) {
					placeUtah(row, col, chr++);
				}
				row += 2;
				col -= 2;
			} while (row < height && col >= 0);
			row += 3;
			col += 1;
		} while (row < height || col < width);

		// Lower right corner: set both remaining modules if still unset
		if (!isSet(width - 1, height - 1)) {
			setBit(width - 1, height - 1, true);
			setBit(width - 2, height - 2, true);
		}
	}

	private boolean isSet(int x, int y) {
		// A module is taken once it holds 0 or 1; only -1 means free.
		return (bits[y * width + x]) >= 0;
	}

	private void setBit(int x, int y, boolean bit) {
		bits[y * width + x] = (byte) (bit ? 1 : 0);
	}

	public final boolean getBit(int x, int y) {
		// Modules never placed (-1) read as false.
		return bits[y * width + x] == 1;
	}

	/**
	 * Places the 8 bits of a codeword in the standard "utah" shape, with the most significant
	 * bit at (row - 2, col - 2) and the least significant bit at (row, col).
	 */
	private void placeUtah(int row, int col, int chr) {
		placeBit(row - 2, col - 2, chr, 1);
		placeBit(row - 2, col - 1, chr, 2);
		placeBit(row - 1, col - 2, chr, 3);
		placeBit(row - 1, col - 1, chr, 4);
		placeBit(row - 1, col, chr, 5);
		placeBit(row, col - 2, chr, 6);
		placeBit(row, col - 1, chr, 7);
		placeBit(row, col, chr, 8);
	}

	/**
	 * Places the 8 bits of a codeword for corner case 1.
	 */
	private void placeCorner1(int chr) {
		placeBit(height - 1, 0, chr, 1);
		placeBit(height - 1, 1, chr, 2);
		placeBit(height - 1, 2, chr, 3);
		placeBit(0, width - 2, chr, 4);
		placeBit(0, width - 1, chr, 5);
		placeBit(1, width - 1, chr, 6);
		placeBit(2, width - 1, chr, 7);
		placeBit(3, width - 1, chr, 8);
	}

	/**
	 * Places the 8 bits of a codeword for corner case 2.
	 */
	private void placeCorner2(int chr) {
		placeBit(height - 3, 0, chr, 1);
		placeBit(height - 2, 0, chr, 2);
		placeBit(height - 1, 0, chr, 3);
		placeBit(0, width - 4, chr, 4);
		placeBit(0, width - 3, chr, 5);
		placeBit(0, width - 2, chr, 6);
		placeBit(0, width - 1, chr, 7);
		placeBit(1, width - 1, chr, 8);
	}

	/**
	 * Places the 8 bits of a codeword for corner case 3.
	 */
	private void placeCorner3(int chr) {
		placeBit(height - 3, 0, chr, 1);
		placeBit(height - 2, 0, chr, 2);
		placeBit(height - 1, 0, chr, 3);
		placeBit(0, width - 2, chr, 4);
		placeBit(0, width - 1, chr, 5);
		placeBit(1, width - 1, chr, 6);
		placeBit(2, width - 1, chr, 7);
		placeBit(3, width - 1, chr, 8);
	}

	/**
	 * Places the 8 bits of a codeword for corner case 4.
	 */
	private void placeCorner4(int chr) {
		placeBit(height - 1, 0, chr, 1);
		placeBit(height - 1, width - 1, chr, 2);
		placeBit(0, width - 3, chr, 3);
		placeBit(0, width - 2, chr, 4);
		placeBit(0, width - 1, chr, 5);
		placeBit(1, width - 3, chr, 6);
		placeBit(1, width - 2, chr, 7);
		placeBit(1, width - 1, chr, 8);
	}

	/**
	 * Places an individual bit at a given position, wrapping negative positions around
	 */
	private void placeBit(int row, int col, int data, int bit) {
		if (row < 0) {
			row += height;
			// Wraps to the other edge with a shift. Example: height 10 gives (10 + 4) % 8 = 6, so
			// the column moves by 4 - 6 = -2.
			col += 4 - (height + 4) % 8;
		}
		if (col < 0) {
			col += width;
			row += 4 - (width + 4) % 8;
		}
		// bit 1 is the most significant: the mask is 0x80 for bit 1 and 0x01 for bit 8. Only the
		// low 8 bits of each char are used.
		setBit(col, row, ((codewords.charAt(data) & (1 << (8 - bit))) != 0));
	}
}
