/*
 * Builds a linear color ramp driven by each feature's "value" property and writes it into the
 * interpolate builder passed to invoke. applyColorRamp must emit the interpolation type, then the
 * input, then the stop pairs in ascending order.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression

private object SecondaryColorRamp : Function1<Expression.InterpolatorBuilder, Unit> {
    override fun invoke(interpolatorBuilder: Expression.InterpolatorBuilder) {
        applyColorRamp(interpolatorBuilder)
    }

    private fun applyColorRamp(interpolatorBuilder: Expression.InterpolatorBuilder) {
        interpolatorBuilder.linear()
        interpolatorBuilder.get("value")
        // Each literal is a stop input and the color after it is its output. Color.parseColor
        // reads eight-digit strings alpha first, so these colors are partly transparent. A value
        // of 15 blends the 10 and 20 colors equally, and values below 5 or above 200 keep the end
        // colors.
        interpolatorBuilder.literal(5L)
        interpolatorBuilder.color(Color.parseColor("#20e9e7e7"))
        interpolatorBuilder.literal(10L)
        interpolatorBuilder.color(Color.parseColor("#26a2c5d2"))
        interpolatorBuilder.literal(20L)
        interpolatorBuilder.color(Color.parseColor("#3553bffd"))
        interpolatorBuilder.literal(40L)
        interpolatorBuilder.color(Color.parseColor("#4779fb22"))
        interpolatorBuilder.literal(80L)
        interpolatorBuilder.color(Color.parseColor("#55ff8022"))
        interpolatorBuilder.literal(120L)
        interpolatorBuilder.color(Color.parseColor("#62fd0000"))
        interpolatorBuilder.literal(160L)
        interpolatorBuilder.color(Color.parseColor("#65d50d83"))
        interpolatorBuilder.literal(200L)
        interpolatorBuilder.color(Color.parseColor("#6598003e"))
    }
}
