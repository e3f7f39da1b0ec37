/*
 * Supplies the stop at 146; values between 136 and 146 blend this with ColorStop136's colour.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop146 = { it: ExpressionBuilder ->
    it.literal(146L)
    it.color(Color.parseColor("#fc5f00"))
}
