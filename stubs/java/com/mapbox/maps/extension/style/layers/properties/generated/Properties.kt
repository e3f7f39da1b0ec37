// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style.layers.properties.generated), a renderer not served here.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class Visibility { VISIBLE, NONE }

/**
 * Only LINE here; the SDK's SymbolPlacement also has POINT and LINE_CENTER, and its
 * LineTranslateAnchor also has MAP.
 */
enum class SymbolPlacement { LINE }

enum class LineTranslateAnchor { VIEWPORT }
