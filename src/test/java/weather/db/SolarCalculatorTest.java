/*
 * Checks SolarCalculator against one known sunrise and sunset. It builds the calculator for a date
 * at time zero and a place in radians, with west longitude negative, and runs calculate. The
 * results are formatted for UTC-4 as HH:MM text, which minutes turns back into numbers compared
 * with two minutes of tolerance.
 */
package weather.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sun times the sun page shows, against a published almanac value. */
public class SolarCalculatorTest {

    /**
     * New York City (40.7128 N, 74.0060 W) on 21 June 2024, EDT (UTC-4): sunrise 05:25, sunset 20:31,
     * as the US Naval Observatory and timeanddate.com tables give them (to the minute).
     */
    @Test
    public void sunriseAndSunsetOfNewYorkAtTheJuneSolsticeMatchTheAlmanac() {
        SolarCalculator sun = new SolarCalculator(2024, 6, 21, 0, 0, 0, Math.toRadians(-74.0060), Math.toRadians(40.7128));
        sun.calculate();
        assertEquals(5 * 60 + 25, minutes(SolarCalculator.formatTime(sun.sunrise, -4)), 2);
        assertEquals(20 * 60 + 31, minutes(SolarCalculator.formatTime(sun.sunset, -4)), 2);
    }

    static int minutes(String hhmm) {
        // Reads HH:MM as minutes since midnight, so 05:25 gives 5*60+25 = 325; it expects
        // two-digit hours with the separator at index 2.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }
}
