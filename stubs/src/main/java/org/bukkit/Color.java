// Stand-in for the Paper server API, written from SimpleTpa's callers (no Paper source copied).
package org.bukkit;

/** An RGB color. */
public final class Color {

    public static final Color WHITE = fromRGB(255, 255, 255);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** A color from components in 0..255. */
    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) < 0 || red > 255 || green > 255 || blue > 255) {
            throw new IllegalArgumentException("Color components must be 0..255");
        }
        return new Color(red, green, blue);
    }
}
