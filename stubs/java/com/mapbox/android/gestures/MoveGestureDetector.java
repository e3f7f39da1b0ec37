// Stand-in for the Mapbox Maps SDK (com.mapbox.android.gestures), a renderer not served here.
package com.mapbox.android.gestures;

/** The move gesture a pan reports; the app only receives it. */
public class MoveGestureDetector {
}
