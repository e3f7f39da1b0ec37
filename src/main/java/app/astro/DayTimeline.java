/*
 * Keeps 13 day entries, made once in the constructor, and stamps them with consecutive dates
 * around a given hour.
 */
package app.astro;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayTimeline {
    public List<DayEntry> days = new ArrayList<DayEntry>();
    public long locationId = -1;

    public DayTimeline() {
        for (int i = 0; i < 13; i++) {
            DayEntry item = new DayEntry();
            days.add(item);
        }
    }

    public List<DayEntry> getDays() {
        return days;
    }

    public void fillDates(int year, int month, int day, int hour, float timeZone) {
        Date firstDate = new Date();
        // year and month are plain calendar numbers (month 1 to 12), turned into Date's offsets
        // from 1900 and from 0.
        firstDate.setYear(year - 1900);
        firstDate.setMonth(month - 1);
        firstDate.setDate(day);
        firstDate.setHours(hour);
        firstDate.setMinutes(0);
        firstDate.setSeconds(0);

        Calendar c = Calendar.getInstance();
        c.setTime(firstDate);
        // The day moves back when hour plus zone is below 0 and forward when above 24. For
        // example, hour 1 with zone -3 gives -2, so the previous day is used. Exactly 24 moves
        // nothing.
        if (firstDate.getHours() + timeZone < 0.0) {
            c.add(Calendar.DATE, -1);
            firstDate = c.getTime();
        }
        if (firstDate.getHours() + timeZone > 24.0) {
            c.add(Calendar.DATE, 1);
            firstDate = c.getTime();
        }


        // Dates start two days before the chosen day, so the 13 entries span that day minus 2
        // through plus 10.
        c.add(Calendar.DATE, -2);
        Date d = c.getTime();
        for (int i = 0; i < this.days.size(); i++) {
            DayEntry item = this.days.get(i);
            item.date = d;
            c.add(Calendar.DATE, 1);
            d = c.getTime();
        }
    }
}
