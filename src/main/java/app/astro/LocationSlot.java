/*
 * Pairs a Location with a page number and a day index, all set by the constructor.
 */
package app.astro;

public class LocationSlot {
    public int page;
    public int dayIndex;
    public Location location;

    public LocationSlot(Location location, int page, int dayIndex) {
        this.location = location;
        this.page = page;
        this.dayIndex = dayIndex;
    }
}
