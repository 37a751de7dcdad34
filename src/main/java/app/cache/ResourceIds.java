package app.cache;

/**
 * Resource ids of a styleable attribute array.
 */
public final class ResourceIds {
    /**
     * Indexes into the styleable attribute array and the array itself.
     */
    public static final class Styleable {
        /** Index of the first attribute. */
        public static final int INDEX_FIRST = 0;

        /** Index of the second attribute. */
        public static final int INDEX_SECOND = 1;

        /** Index of the third attribute. */
        public static final int INDEX_THIRD = 2;

        /** Attribute resource ids, in the order of the array. */
        public static final int[] IDS = new int[] {
                2130771970,
                2130771971,
                2130771973
        };
    }
}
