/*
 * Supplies the highest stop; linear interpolation clamps every "value" above 196 to this colour.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop196 = { it: ExpressionBuilder ->
    it.literal(196L)
    it.color(Color.parseColor("#65605d"))
}
