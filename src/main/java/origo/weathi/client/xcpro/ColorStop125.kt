/*
 * Supplies the stop at 125; only one unit below ColorStop126, so the colour changes almost
 * abruptly there.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder

internal val ColorStop125 = { it: ExpressionBuilder ->
    it.literal(125L)
    it.color(Color.parseColor("#0dcedf"))
}
