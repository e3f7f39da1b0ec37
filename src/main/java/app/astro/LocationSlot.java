package app.astro;

/**
 * Holds a reference to the Location, not a copy, so changes to it show here.
 */
public class LocationSlot {
    public int index;
    public int offset;
    public Location location;

    public LocationSlot(Location location, int index, int offset) {
        this.location = location;
        this.index = index;
        this.offset = offset;
    }
}
