package app.astro;

import java.util.Date;

/**
 * Defaults before filling: no stamp (-1), zero indices, and the creation time as the date.
 */
public class DayEntry {
    public String label;
    public Date date = new Date();
    public int firstIndex = 0;
    public int lastIndex = 0;
    public long stamp = -1;
}
