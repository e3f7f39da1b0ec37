// Stand-in for the Mapbox Maps SDK (com.mapbox.maps.extension.style), a renderer not served here.
package com.mapbox.maps.extension.style

import com.mapbox.maps.extension.style.layers.Layer

interface StyleContract {
    /** A whole style: base style URI plus the sources and layers to add, in order. */
    interface StyleExtension {
        val style: String
        val sources: List<StyleSourceExtension>
        val layers: List<Layer>
    }

    interface StyleSourceExtension {
        val sourceId: String
    }
}

class StyleExtensionImpl(
    override val style: String,
    override val sources: List<StyleContract.StyleSourceExtension>,
    override val layers: List<Layer>,
) : StyleContract.StyleExtension {
    /**
     * Only sources and layers can be added here; the SDK builder also takes images, terrain and
     * light.
     */
    class Builder(private val style: String) {
        private val sources = mutableListOf<StyleContract.StyleSourceExtension>()
        private val layers = mutableListOf<Layer>()

        operator fun StyleContract.StyleSourceExtension.unaryPlus() {
            sources.add(this)
        }

        operator fun Layer.unaryPlus() {
            layers.add(this)
        }

        fun build(): StyleContract.StyleExtension = StyleExtensionImpl(style, sources, layers)
    }
}

fun style(styleUri: String, block: StyleExtensionImpl.Builder.() -> Unit): StyleContract.StyleExtension =
    StyleExtensionImpl.Builder(styleUri).apply(block).build()
