/*
 * Interpolates a width linearly by zoom, from 3 at zoom 1 to 70 at zoom 11.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder

internal object ZoomInterpolationWidth : (InterpolatorBuilder) -> Unit {

    override fun invoke(builder: InterpolatorBuilder) = builder.buildInterpolation()

    private fun InterpolatorBuilder.buildInterpolation() {
        linear()
        zoom()

        // Example: at zoom 6, the result is 3 + 0.5 × 67 = 36.5.
        stop(ZoomStopNarrow)
        stop(ZoomStopWide)
    }
}
