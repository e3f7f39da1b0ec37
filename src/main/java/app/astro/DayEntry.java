package app.astro;

import java.util.Date;

/**
 * Defaults before filling: no location (-1), zero score and index, and the creation time as the
 * date.
 */
public class DayEntry {
    public String label;
    public Date date = new Date();
    public int score = 0;
    public int lastIndex = 0;
    public long locationId = -1;
}
