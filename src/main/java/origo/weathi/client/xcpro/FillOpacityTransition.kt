/*
 * Configures the style transition for fill opacity changes, passing the stored duration and delay
 * to the builder in milliseconds.
 */
package origo.weathi.client.xcpro

import com.mapbox.maps.extension.style.types.StyleTransition

internal class FillOpacityTransition(private val dur: Long, private val del: Long):(StyleTransition.Builder) -> Unit {

    override fun invoke(builder: StyleTransition.Builder) = builder.configure()

    private fun StyleTransition.Builder.configure() {
        duration(dur)
        delay(del)
    }
}
