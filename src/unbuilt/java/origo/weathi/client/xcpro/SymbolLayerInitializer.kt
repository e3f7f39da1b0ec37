/*
 * Builds a Mapbox symbol layer's style by running SymbolLayerInitializer.instance against a
 * SymbolLayerDsl. The nested interpolator singletons each turn into a linear, zoom-driven
 * interpolate expression. Their stop singletons each append one zoom and value pair. No object
 * holds state, so every shared instance can be reused across layers.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility

/* Configures the symbol layer: icon, title text and zoom-dependent size and opacity */

class SymbolLayerInitializer private constructor() : Function1<SymbolLayerDsl, Unit> {
  /**
   * Text size is 0 through zoom 6, then 1 at 6.01, then grows linearly to 13 at zoom 9. It stays
   * 13 past the last stop, since Mapbox clamps to the end values. At zoom 7.5 the size is 1 + (7.5
   * − 6.01) / (9 − 6.01) × 12 ≈ 7.
   */
  class TextSizeInterpolator private constructor() : Function1<Expression.InterpolatorBuilder, Unit> {
    class TextSizeStop0 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      /**
       * Each stop appends two literals in order: the zoom level first, then the output value for
       * that zoom.
       */
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(0.0)
        builder.literal(0.0)
      }
      
      companion object {
        val instance = TextSizeStop0()
      }
    }
    
    class TextSizeStop6 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(6.0)
        builder.literal(0.0)
      }
      
      companion object {
        val instance = TextSizeStop6()
      }
    }
    
    /**
     * The 0.01 gap after the zoom-6 stop makes labels switch from hidden to size 1 almost at once,
     * instead of growing slowly from zero.
     */
    class TextSizeShowStart private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(6.01)
        builder.literal(1.0)
      }
      
      companion object {
        val instance = TextSizeShowStart()
      }
    }
    
    class TextSizeStop9To13 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(9.0)
        builder.literal(13.0)
      }
      
      companion object {
        val instance = TextSizeStop9To13()
      }
    }
    
    /**
     * Arguments are appended in call order, so the interpolation type and the zoom input must come
     * before the stops. Stop zooms must strictly ascend, or Mapbox rejects the expression.
     */
    override fun invoke(builder: Expression.InterpolatorBuilder) {
      builder.linear()
      builder.zoom()
      builder.stop(TextSizeStop0.instance)
      builder.stop(TextSizeStop6.instance)
      builder.stop(TextSizeShowStart.instance)
      builder.stop(TextSizeStop9To13.instance)
    }
    
    companion object {
      val instance = TextSizeInterpolator()
    }
  }
  
  /**
   * Opacity is 0 through zoom 6 and reaches 1 at zoom 6.01. For example, zoom 6.005 gives 0.5. It
   * then holds 1 up to zoom 12 and beyond.
   */
  class TextOpacityInterpolator private constructor() : Function1<Expression.InterpolatorBuilder, Unit> {
    class TextOpacityStop0 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(0.0)
        builder.literal(0.0)
      }
      
      companion object {
        val instance = TextOpacityStop0()
      }
    }
    
    class TextOpacityStop6 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(6.0)
        builder.literal(0.0)
      }
      
      companion object {
        val instance = TextOpacityStop6()
      }
    }
    
    class TextOpacityFadeInStart private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(6.01)
        builder.literal(1.0)
      }
      
      companion object {
        val instance = TextOpacityFadeInStart()
      }
    }
    
    /**
     * The output here equals the previous stop's value of 1, so this stop leaves opacity unchanged
     * between zoom 6.01 and 12.
     */
    class TextOpacityStop12 private constructor() : Function1<Expression.ExpressionBuilder, Unit> {
      override fun invoke(builder: Expression.ExpressionBuilder) {
        builder.literal(12.0)
        builder.literal(1.0)
      }
      
      companion object {
        val instance = TextOpacityStop12()
      }
    }
    
    override fun invoke(builder: Expression.InterpolatorBuilder) {
      builder.linear()
      builder.zoom()
      builder.stop(TextOpacityStop0.instance)
      builder.stop(TextOpacityStop6.instance)
      builder.stop(TextOpacityFadeInStart.instance)
      builder.stop(TextOpacityStop12.instance)
    }
    
    companion object {
      val instance = TextOpacityInterpolator()
    }
  }
  
  /**
   * Both overlap flags are true, so icons and labels are drawn even when they collide and are
   * never dropped by collision checks. The offsets push icon and text downward from the bottom
   * anchor. The icon offset is in pixels and the text offset in ems.
   */
  override fun invoke(symbolLayer: SymbolLayerDsl) {
    symbolLayer.iconAnchor(IconAnchor.BOTTOM)
    symbolLayer.iconImage(WeatherMapFragment.getOverlayExpression())
    symbolLayer.iconSize(Expression.interpolate(IconSizeInterpolator.instance))
    symbolLayer.iconOpacity(Expression.interpolate(IconOpacityInterpolator.instance))
    symbolLayer.iconOffset(listOf(0.0, 12.0))
    symbolLayer.iconAllowOverlap(true)
    // As an ARGB colour int, -1 has every bit set, which gives opaque white.
    symbolLayer.textColor(-1)
    // The label text comes from each feature's "title" property. Features without that property
    // show no text.
    symbolLayer.textField(Expression.get("title"))
    symbolLayer.textOffset(listOf(0.0, 2.1))
    symbolLayer.textAllowOverlap(true)
    symbolLayer.textSize(Expression.interpolate(TextSizeInterpolator.instance))
    symbolLayer.textOpacity(Expression.interpolate(TextOpacityInterpolator.instance))
    symbolLayer.visibility(Visibility.VISIBLE)
  }
  
  companion object {
    /**
     * This is a single shared instance, because the initializer keeps no per-call state.
     */
    val instance = SymbolLayerInitializer()
  }
}
