/**
 * implementation of the CRC32 checksum algorithm
 */
public final class Crc32 {

    // running checksum
    private int crc = 0xFFFFFFFF;   // get the complement of 0
    // precalculated checksum table
    private static final int table[];
    private static final byte[] bitPositions = {
        0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26 // standard crc bit positions
    };
    

    static {

        // init static data
        table = new int[256];

        // build the reflected polynomial
        int poly = 0;
        for (int i = 0; i < 14; i++) {
            // Bit p of the polynomial is stored at bit 31 - p, giving the reflected form that the
            // right-shifting table loop needs.
            poly |= 1 << (31 - bitPositions[i]);
        }
        
        // table contains the checksum of every possible byte value
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                // The mask makes the shift unsigned, as >>> would.
                int shifted = ((c >> 1) & 0x7fffffff);
                c = (c & 1) != 0 ? (poly ^ shifted) : shifted;
            }
         table[n] = c;
        }
    }

    /**
     * crc starts as all ones and the result is complemented.
     */
    public final int getValue() {
        return ~crc;
    }

    public final void update(byte b) {
        // The 0x00ffffff mask makes the shift unsigned; & 0xFF keeps the index in range after b is
        // sign-extended.
        crc = ((crc >> 8) & 0x00ffffff) ^ table[(crc ^ b) & 0xFF];
    }

    public final void update(byte b[], int offset, int count) {
        for (int i = 0; i < count; i++) {
            update(b[i + offset]);
        }
    }

}
