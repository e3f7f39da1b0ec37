/*
 * Three fixed image resource ids named for the sun, moon and star icons.
 */
package app.resources;

/**
 * Resource ID constants.
 */
public final class ImageIds {
    public static final int sunIcon = 2131230948;
    public static final int moonIcon = 2131231380;
    public static final int starIcon = 2131231521;
}
