/*
 * Builds Mapbox style expressions as receiver lambdas for an expression builder: a colour ramp
 * over the feature's "value", a zoom-stepped label, and knot and altitude labels. Each label joins
 * numberFormat calls on values from getWindBarbSizeExpr, getHighLevelExpression or
 * getWindArrowSizeExpr with unit text. Every format reads its locale and fraction digits from its
 * own one-literal blocks, so editing one label leaves the others unchanged.
 */
package origo.weathi.client.xcpro

import android.graphics.Color
import com.mapbox.maps.extension.style.expressions.generated.Expression.ExpressionBuilder
import com.mapbox.maps.extension.style.expressions.generated.Expression.InterpolatorBuilder
import com.mapbox.maps.extension.style.expressions.generated.Expression.NumberFormatBuilder

/**
 * Used for zoom 5 up to, but not including, zoom 8.
 */
private val ZoomStop5Label: ExpressionBuilder.() -> Unit = {
    concat(ZoomStop5Concat)
}

// Linear colour ramp over the feature's "value" property.
val ValueColorRamp2: InterpolatorBuilder.() -> Unit = {
    linear()
    get("value")
    literal(170L)
    color(Color.parseColor("#276dee"))
    literal(175L)
    color(Color.parseColor("#0184fe"))
    literal(180L)
    color(Color.parseColor("#0d97c5"))
    literal(190L)
    color(Color.parseColor("#04b999"))
    literal(197L)
    color(Color.parseColor("#52d801"))
    literal(201L)
    color(Color.parseColor("#d0dc10"))
    literal(207L)
    color(Color.parseColor("#fca000"))
    literal(211L)
    color(Color.parseColor("#ea6a01"))
    literal(215L)
    color(Color.parseColor("#ed5104"))
    literal(219L)
    color(Color.parseColor("#bf4b04"))
    literal(255L)
    color(Color.parseColor("#ae500b"))
}

/**
 * Formats the zoom-8 label's first number, using the ZoomStop8First blocks below.
 */
private val ZoomStop8FirstFormat: NumberFormatBuilder.() -> Unit = {
    locale(ZoomStop8FirstLocaleEnUs)
    minFractionDigits(ZoomStop8FirstMinFraction)
    maxFractionDigits(ZoomStop8FirstMaxFraction)
}

/**
 * Formats the zoom-8 label's second number, from getHighLevelExpression, with its own
 * ZoomStop8Second blocks.
 */
private val ZoomStop8SecondFormat: NumberFormatBuilder.() -> Unit = {
    locale(ZoomStop8SecondLocaleEnUs)
    minFractionDigits(ZoomStop8SecondMinFraction)
    maxFractionDigits(ZoomStop8SecondMaxFraction)
}

/**
 * Both numbers get exactly one fraction digit and share one " kt" suffix. For example, 12 and 7.26
 * give "12.0/7.3 kt".
 */
private val ZoomStop8Concat: ExpressionBuilder.() -> Unit = {
    numberFormat(getWindBarbSizeExpr(), ZoomStop8FirstFormat)
    literal("/")
    numberFormat(getHighLevelExpression(), ZoomStop8SecondFormat)
    literal(" kt")
}

/**
 * A step expression uses the highest stop at or below the current zoom. So zoom 7.9 still shows
 * the zoom-5 label, and zoom 8 and above show this one.
 */
private val ZoomStop8Label: ExpressionBuilder.() -> Unit = {
    concat(ZoomStop8Concat)
}

/**
 * Used only by KnotsLabelFormat.
 */
private val KnotsLabelLocaleEnUs: ExpressionBuilder.() -> Unit = {
    literal("en-US")
}


/**
 * Same one-digit format as the labels, with " m" instead of " kt". For example, 3 gives "3.0 m".
 */
val AltitudeUnitLabel: ExpressionBuilder.() -> Unit = {
    numberFormat(getWindArrowSizeExpr()) {
        // This inline format reads only the Altitude blocks, independent of the knot labels.
        locale(AltitudeLocaleEnUs)
        minFractionDigits(AltitudeMinFraction)
        maxFractionDigits(AltitudeMaxFraction)
    }
    literal(" m")
}

/**
 * These blocks read each other only when run, so their order in this file does not matter.
 */
private val AltitudeLocaleEnUs: ExpressionBuilder.() -> Unit = {
    literal("en-US")
}

// Empty label below zoom 5, one value from zoom 5, both values from zoom 8.
val ZoomStepLabel: ExpressionBuilder.() -> Unit = {
    zoom()
    literal("")
    stop(5.0, ZoomStop5Label)
    stop(8.0, ZoomStop8Label)
}

/**
 * Formats the same value as ZoomStop8FirstFormat; change both to keep the zoom-5 and zoom-8
 * numbers alike.
 */
private val ZoomStop5NumberFormat: NumberFormatBuilder.() -> Unit = {
    locale(ZoomStop5LocaleEnUs)
    minFractionDigits(ZoomStop5MinFraction)
    maxFractionDigits(ZoomStop5MaxFraction)
}

/**
 * The fixed en-US locale keeps "." as the decimal separator whatever the device locale.
 */
private val ZoomStop5LocaleEnUs: ExpressionBuilder.() -> Unit = {
    literal("en-US")
}

/**
 * Zoom-5 stop text: 4.04 gives "4.0 kt".
 */
private val ZoomStop5Concat: ExpressionBuilder.() -> Unit = {
    numberFormat(getWindBarbSizeExpr(), ZoomStop5NumberFormat)
    literal(" kt")
}

/**
 * Minimum and maximum are both 1, so every value shows exactly one digit after the point. For
 * example, 5 becomes "5.0" and 5.27 becomes "5.3".
 */
private val ZoomStop5MinFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * A maximum of 2 would show 5.27 as "5.27" but 5.2 still as "5.2".
 */
private val ZoomStop5MaxFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * With the maximum also 1, 3 shows as "3.0".
 */
private val KnotsLabelMinFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * 8.46 is rounded to "8.5".
 */
private val KnotsLabelMaxFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * Its settings match ZoomStop5NumberFormat but are separate; editing one makes the two labels
 * differ.
 */
private val KnotsLabelFormat: NumberFormatBuilder.() -> Unit = {
    locale(KnotsLabelLocaleEnUs)
    minFractionDigits(KnotsLabelMinFraction)
    maxFractionDigits(KnotsLabelMaxFraction)
}

/**
 * Produces the same text as the zoom-5 label, such as "12.0 kt" for 12.
 */
val KnotsLabel: ExpressionBuilder.() -> Unit = {
    numberFormat(getWindBarbSizeExpr(), KnotsLabelFormat)
    literal(" kt")
}

/**
 * Keep equal to ZoomStop8FirstLocaleEnUs so both halves of "a/b kt" use one separator.
 */
private val ZoomStop8SecondLocaleEnUs: ExpressionBuilder.() -> Unit = {
    literal("en-US")
}

/**
 * With both altitude settings at 1, 12.34 shows as "12.3 m".
 */
private val AltitudeMinFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * 2.96 rounds to "3.0 m".
 */
private val AltitudeMaxFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * A whole 7 shows as "7.0".
 */
private val ZoomStop8SecondMinFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * 0.04 is rounded down to "0.0".
 */
private val ZoomStop8SecondMaxFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * Used only by ZoomStop8FirstFormat.
 */
private val ZoomStop8FirstLocaleEnUs: ExpressionBuilder.() -> Unit = {
    literal("en-US")
}

/**
 * Minimum digits of the first zoom-8 number.
 */
private val ZoomStop8FirstMinFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}

/**
 * 19.96 rounds up to "20.0".
 */
private val ZoomStop8FirstMaxFraction: ExpressionBuilder.() -> Unit = {
    literal(1L)
}
