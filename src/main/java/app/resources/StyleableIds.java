/*
 * Fixed mode and state codes, plus attribute id arrays grouped by widget kind.
 */
package app.resources;

/**
 * Wrapper for the styleable resources (the attributes).
 */
public final class StyleableIds {

    /**
     * Modes run 0 to 2 and states 0 to 1, so modeNone equals stateOff and modeFirst equals
     * stateOn. A bare int cannot tell them apart.
     */
    public static final int modeNone = 0x0;
    public static final int modeFirst = 0x1;
    public static final int modeSecond = 0x2;
    public static final int stateOff = 0x0;
    public static final int stateOn = 0x1;

    /**
     * Each array is in ascending order, as Android's obtainStyledAttributes expects. Results are
     * read back by position, so reordering or inserting an id shifts every index.
     */
    public static final int[] attrsLayout = {
            0x10101a5, 0x101031f, 0x1010647, 0x7f03002b, 0x7f030238
    };

    public static final int[] attrsSpinner = {
            0x7f0301da, 0x7f0301db, 0x7f0301dc, 0x7f0301dd,
            0x7f0301de, 0x7f0301df, 0x7f0301e0
    };

    public static final int[] attrsPreference = {
            0x1010532, 0x1010533, 0x101053f, 0x101056f, 0x1010570, 0x7f0301d8,
            0x7f0301e1, 0x7f0301e2, 0x7f0301e3, 0x7f0304ce
    };

    public static final int[] attrsCompound = {
            0x1010003, 0x10100d0, 0x10100d1
    };

    /**
     * This holds the first and last ids of attrsCompound.
     */
    public static final int[] attrsGrid = {
            0x1010003, 0x10100d1
    };

    public static final int[] attrsSeekBar = {
            0x101019d, 0x101019e, 0x10101a1, 0x10101a2, 0x10101a3, 0x10101a4,
            0x1010201, 0x101020b, 0x1010510, 0x1010511, 0x1010512, 0x1010513
    };

    public static final int[] attrsTextView = {
            0x10101a5, 0x1010514
    };
}
