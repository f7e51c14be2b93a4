/*
 * Decodes the digits of an EAN-8 row: four digits, the middle guard, then four more digits. Each
 * digit is appended to result, and the offset just past the last digit is returned.
 * UpcEanBaseReader supplies the start range, digit matching and guard search; this class fixes the
 * digit layout and reports the EAN_8 format.
 */
package welderex.hub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * <p>Implements decoding of the EAN-8 format.</p>
 */
public final class Ean8Reader extends UpcEanBaseReader {

    /**
     * One counters array is reused for every row to avoid allocating each time, so an instance
     * shouldn't decode on two threads at once.
     */
    private final int[] decodeMiddleCounters;

    public Ean8Reader() {
        decodeMiddleCounters = new int[4];
    }

    @Override
    protected int decodeMiddle(BitArray row,
                               int[] startRange,
                               StringBuilder result) throws NotFoundException {
        int[] counters = decodeMiddleCounters;
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;
        int end = row.getSize();
        int rowOffset = startRange[1];

        for (int x = 0; x < 4 && rowOffset < end; x++) {
            // decodeDigit fills counters with the bar and space widths of the digit it matched.
            int bestMatch = decodeDigit(row, counters, rowOffset, UpcEanBaseReader.DIGIT_PATTERNS);
            result.append((char) ('0' + bestMatch));
            // Adding those widths moves rowOffset to the start of the next digit. The loop stops
            // early if the row ends, giving fewer than four digits.
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        int[] middleRange = findGuardPattern(row, rowOffset, true, UpcEanBaseReader.MIDDLE_PATTERN);
        // middleRange[1] is where the guard ends and the right-hand digits begin.
        rowOffset = middleRange[1];

        for (int x = 0; x < 4 && rowOffset < end; x++) {
            int bestMatch = decodeDigit(row, counters, rowOffset, UpcEanBaseReader.DIGIT_PATTERNS);
            result.append((char) ('0' + bestMatch));
            for (int counter : counters) {
                rowOffset += counter;
            }
        }

        return rowOffset;
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.EAN_8;
    }
}
