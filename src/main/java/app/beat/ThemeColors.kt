package app.beat

import a.c.a.s.a_2
import a.c.a.s.n0.c_2
import a.c.a.s.n0.d_2
import a.c.a.s.z
import app.graphics.ColorUtils
import com.badlogic.gdx.graphics.Color
import com.tordevan.audioglow.core.Theme
import d.b.p.l

internal class ThemeColors {
    companion object {
        /** All fields of this class whose type is a Color, found by reflection */
        private val colorFields: a_2<c_2> = a_2(true, 20)

        /**
         * Runs once per class load. Every instance shares this field list, so the pools of all
         * instances line up index by index.
         */
        init {
            for (field in l.a(ThemeColors::class.java)) {
                if (field.b().isAssignableFrom(Color::class.java)) colorFields.add(field)
            }
        }

        fun createColor(argb: Int): Color {
            val color = Color()
            Color.a(color, argb)
            return color
        }

        fun lighten(color: Color) {
            ColorUtils.adjust(color, 0.6f)
            color.a(0.9f, 0.9f, 0.9f, 1f)
        }

        fun luminance(color: Color): Float =
            color.r * 0.21f + color.g * 0.71f + color.b * 0.07f
    }


    val palette = a_2<Color>()
    val baseColor = Color()
    val topBar = Color(Color.e)
    val surfaceColor = Color(Color.e)

    val accentColors = Array(16) { Color() }

    val textColor = Color(Color.i)
    val dividerColor = Color(Color.e)
    val highlight = createColor(0xff004084.toInt())
    val shadow = createColor(0xffd5fbaa.toInt())
    val trackColor = createColor(0xff28fa00.toInt())
    val thumbColor = createColor(0xff0092ff.toInt())
    val thumbAltColor = createColor(0xff0092ff.toInt())
    val trackAltColor = createColor(0xffcb0000.toInt())

    val ink = createColor(0xff28fa00.toInt())
    val border = createColor(0xff28fa00.toInt())
    val fill = createColor(0xff000000.toInt())
    val outline = createColor(0xff000000.toInt())
    
    val blackColor = createColor(0xff000000.toInt())
    val tealColor = createColor(0xff004084.toInt())
    val redColor = createColor(0xffff0000.toInt())
    val warnRed = createColor(0xffff0000.toInt())
    val greenColor = createColor(0xff00ff00.toInt())
    val blueColor = createColor(0xff0000ff.toInt())

    val ringColors = Array(16) { Color() }

    val glow = Color(Color.i)

    val rimColors = Array(6) { Color() }

    /** Set up a pooled color array that will automatically include all member color fields in the pool */
    val colorPool = a_2<Color>().apply {
        for (field in colorFields) {
            try { add(field.a(this@ThemeColors) as Color) } catch (e: d_2) {}
        }
        // The arrays come after the reflected fields, in this order: accents, then rings, then
        // rims.
        a(*accentColors)
        a(*ringColors)
        a(*rimColors)
    }

    fun newColor(rgba8888: Int): Color {
        val color = z.b(Color::class.java)
        Color.a(color, rgba8888)
        return color
    }

    /** Simply bulk copy all color values from another instance */
    fun copyFrom(other: ThemeColors) {
        // Copies by index and relies on both pools being built in the same order.
        for (i in 0 until colorPool.f) {
            colorPool[i].a(other.colorPool[i])
        }
    }

    /** All creative color definitions happen here */
    fun apply(theme: Theme) {
        // palette is shared scratch space, and the lock keeps two apply calls from mixing their
        // entries.
        synchronized(this) {
            Color.a(topBar, theme.primaryColor)
            Color.a(surfaceColor, theme.computeColor())

            /* == Accents == */

            palette.add(newColor(theme.baseColor))
            // With invertColors set, only the base color is averaged. Otherwise accent must hold
            // at least lineWidth entries.
            val count = if (theme.invertColors) 0 else theme.lineWidth
            for (i in 0 until count) {
                palette.add(newColor(theme.accent.c(i)))
            }
            averagedSaturationMap(palette, accentColors, preserveBaseHue = false)
            clearAndFree(palette)

            Color.a(textColor, theme.outlineColor)
            dividerColor.a(Color.e)
            Color.a(fill, theme.outlineColor)
            Color.a(ink, theme.baseColor)
            if (theme.mirror) {
                lighten(ink)
                lighten(fill)
            }
            // An empty accent list with a nonzero lineWidth throws instead of picking a border
            // color.
            if (theme.animate || theme.lineWidth == 0) {
                border.a(ink)
            }
            else {
                val accent = theme.accent
                if (accent.b == 0) {
                    throw IllegalStateException("Array is empty.")
                }
                Color.a(border, accent.a_4[0])
                if (theme.mirror) lighten(border)
            }
            if (theme.showBars) {
                Color.a(highlight, theme.baseColor)
                shadow.a(Color.e)
                trackColor.a(Color.e)
                trackAltColor.a(Color.e)
            } else {
                Color.a(highlight, theme.outlineColor)
                Color.a(shadow, theme.baseColor)
                trackColor.a(shadow)
                trackAltColor.a(trackColor)
            }

            // Two or more accents give distinct thumbs, and one accent sets both thumbs to it.
            // With no accents, both use the base color adjusted by 0.7.
            if (theme.lineWidth > 0) {
                Color.a(thumbColor, theme.accent.c(0))
                if (theme.lineWidth > 1) {
                    Color.a(thumbAltColor, theme.accent.c(1))
                } else {
                    thumbAltColor.a(thumbColor)
                }
            }
            else {
                Color.a(thumbColor, theme.baseColor)
                ColorUtils.adjust(thumbColor, 0.7f)
                thumbAltColor.a(thumbColor)
            }

            Color.a(blackColor, theme.outlineColor)

            Color.a(tealColor, theme.baseColor)
            redColor.a(tealColor)
            warnRed.a(tealColor)
            // With markers off and lineWidth 0, greenColor and blueColor keep whatever they held
            // before.
            if (theme.showMarkers) {
                greenColor.a(tealColor)
                blueColor.a(tealColor)
            } else {
                if (theme.lineWidth > 0) {
                    Color.a(greenColor, theme.accent.c(0))
                    // With a single accent, blueColor falls back to warnRed, which holds the base
                    // color.
                    if (theme.lineWidth > 1) {
                        Color.a(blueColor, theme.accent.c(1))
                    }
                    else blueColor.a(warnRed)
                }
            }

            Color.a(baseColor, theme.outlineColor)
            // Weighted luma of the outline color. For example, pure white gives 0.21 + 0.71 + 0.07
            // = 0.99.
            val l = luminance(baseColor)
            when {
                // Dark outlines are raised. Greys get 0.25 per channel, and other colors get the
                // factor 0.25 / l, so l = 0.1 gives 2.5.
                l < 0.25f -> {
                    if (baseColor.r == baseColor.g && baseColor.r == baseColor.b) {
                        baseColor.b(0.25f, 0.25f, 0.25f, 1f)
                    } else {
                        baseColor.a(0.25f / l)
                    }
                }
            }
            baseColor.a = 1f // ignore alpha in outline
            outline.a(baseColor)

            /* == Rings == */

            palette.add(newColor(theme.baseColor))
            // Rings keep the base hue and drop the accents when glowEnabled is set. Rims drop them
            // when blurEnabled is set.
            val count2 = if (theme.glowEnabled) 0 else theme.lineWidth
            for (i in 0 until count2) {
                palette.add(newColor(theme.accent.c(i)))
            }
            averagedSaturationMap(palette, ringColors, preserveBaseHue = true)
            clearAndFree(palette)
            palette.add(newColor(theme.baseColor))
            val count3 = if (theme.blurEnabled) 0 else theme.lineWidth
            for (i in 0 until count3) {
                palette.add(newColor(theme.accent.c(i)))
            }
            averagedSaturationMap(palette, rimColors, preserveBaseHue = false)
            clearAndFree(palette)
            Color.a(glow, theme.outlineColor)
        }
    }
}
