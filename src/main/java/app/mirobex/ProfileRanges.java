/*
 * Keeps one eagerly created, shared holder of integer pairs, which setRanges replaces as a whole.
 */
package app.mirobex;

import java.util.Arrays;

public class ProfileRanges {

    public static ProfileRanges instance = new ProfileRanges();
    public Range2[] ranges;

    public static ProfileRanges getInstance() {
        return instance;
    }

    /**
     * Copies the array itself but shares its Range2 objects with the caller; a null argument
     * throws.
     */
    public void setRanges(Range2[] ranges) {
        this.ranges = Arrays.copyOf(ranges, ranges.length);
    }

    public static class Range2 {
        public int x = -1;
        public int y = -1;

        public Range2(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
