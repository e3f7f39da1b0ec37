/*
 * Supplies the stop at 85; values from 50 to 85 blend from ColorStop50's colour to this.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop85 = { it: ExpressionBuilder ->
    it.literal(85L)
    it.color(Color.parseColor("#f15af1"))
}
