/*
 * Lays out a zoom step for opacity: 0.0 below zoom 7, then 0.55, 0.65, 0.8 and 0.9 at zooms 7
 * through 10. For example, zoom 8.5 gives 0.65.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal object ZoomStepOpacity : (ExpressionBuilder) -> Unit {

    override fun invoke(builder: ExpressionBuilder) {
        builder.zoom()
        builder.literal(0.0)

        builder.stop(7.0, OpacityStop055)

        builder.stop(8.0, OpacityStop065)

        builder.stop(9.0, OpacityStop080)

        builder.stop(10.0, OpacityStop090)
    }
}
