/*
 * Builds an opaque linear color ramp on each feature's "value" property inside a supplied
 * interpolate builder, emitting the type, the input and then six ascending stops.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression

private object ValueColorRamp : Function1<Expression.InterpolatorBuilder, Unit> {
    override fun invoke(interpolatorBuilder: Expression.InterpolatorBuilder) {
        applyColorRamp(interpolatorBuilder)
    }

    private fun applyColorRamp(interpolatorBuilder: Expression.InterpolatorBuilder) {
        interpolatorBuilder.linear()
        interpolatorBuilder.get("value")
        // Each literal is a stop input paired with the color after it. A value of 122.5 sits
        // midway between 115 and 130 and gets an even blend of those two colors, while values
        // below 40 or above 190 stay at the end colors.
        interpolatorBuilder.literal(40L)
        interpolatorBuilder.color(Color.parseColor("#c920bd"))
        interpolatorBuilder.literal(80L)
        interpolatorBuilder.color(Color.parseColor("#2a41d7"))
        interpolatorBuilder.literal(115L)
        interpolatorBuilder.color(Color.parseColor("#04bc86"))
        interpolatorBuilder.literal(130L)
        interpolatorBuilder.color(Color.parseColor("#ffae00"))
        interpolatorBuilder.literal(160L)
        interpolatorBuilder.color(Color.parseColor("#e65904"))
        interpolatorBuilder.literal(190L)
        interpolatorBuilder.color(Color.parseColor("#6a3302"))
    }
}
