package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

// Label text by zoom level: empty below zoom 5, then one label from zoom 5 and another from zoom 8.
internal val SpeedStep = { it: ExpressionBuilder ->
    it.zoom()
    it.literal("")
    it.stop(5.0, SpeedStopLowZoom)
    it.stop(8.0, SpeedStop)
}
