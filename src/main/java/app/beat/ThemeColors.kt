/*
 * Holds one mutable set of libGDX colors for a theme and fills them from a Theme in apply. apply
 * derives text, border, thumb, rope, outline and the accent, ring and rim ranges from the theme's
 * ARGB ints and flags. A reflection scan in the companion finds the Color-typed fields once, and
 * each instance gathers those objects plus its three fixed arrays into colorPool. copyFrom and mix
 * walk colorPool by index, so they rely on both instances having built it in the same order. apply
 * reuses palette as scratch: it fills it with pooled colors, hands it to averagedSaturationMap,
 * then empties it with clearAndFree before the next use.
 */
package app.beat

import app.beat.ArrayUtils.averagedSaturationMap
import app.beat.ArrayUtils.clearAndFree
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Array as GdxArray
import com.badlogic.gdx.utils.Pools
import com.badlogic.gdx.utils.reflect.ClassReflection
import com.badlogic.gdx.utils.reflect.Field
import com.badlogic.gdx.utils.reflect.ReflectionException
import com.tordevan.audioglow.core.Theme
import lib.core.gdx.utils.ColorTools

internal class ThemeColors {
    companion object {
        /** All fields of this class whose type is a Color, found by reflection */
        private val colorFields: GdxArray<Field> = GdxArray(true, 20)

        init {
            // Runs once, when the companion is first used. A field passes the check only if its
            // type is Color or a supertype of Color, so the Color arrays, palette and colorPool
            // are left out.
            for (field in ClassReflection.getDeclaredFields(ThemeColors::class.java)) {
                if (field.type.isAssignableFrom(Color::class.java)) colorFields.add(field)
            }
        }

        /**
         * Unlike newColor, this allocates a fresh Color rather than taking one from the pool. The
         * int is read as ARGB, so 0xff in the top byte gives alpha 1.
         */
        fun createColor(argb: Int): Color {
            val color = Color()
            Color.argb8888ToColor(color, argb)
            return color
        }

        /**
         * Changes the color in place. After ColorTools.adjust, red, green and blue are scaled by
         * 0.9 and alpha is kept, so a red of 0.5 after the adjust becomes 0.45.
         */
        fun lighten(color: Color) {
            ColorTools.adjust(color, 0.6f)
            color.mul(0.9f, 0.9f, 0.9f, 1f)
        }

        /**
         * Weighted sum of RGB that ignores alpha, with green weighted most. Mid grey 0.5, 0.5, 0.5
         * gives 0.495, because the weights add up to 0.99.
         */
        fun luminance(color: Color): Float =
            color.r * 0.21f + color.g * 0.71f + color.b * 0.07f
    }


    val palette = GdxArray<Color>()
    val baseColor = Color()
    val artistTextColor = Color(Color.WHITE)
    val trackTextColor = Color(Color.WHITE)

    val accentColors = Array(16) { Color() }

    val textColor = Color(Color.BLACK)
    val dividerColor = Color(Color.WHITE)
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
    
    val backgroundColor = createColor(0xff000000.toInt())
    val stringsBaseColor = createColor(0xff004084.toInt())
    val stringsFieldColor = createColor(0xffff0000.toInt())
    val nearRopeColor = createColor(0xffff0000.toInt())
    val midRopeColor = createColor(0xff00ff00.toInt())
    val farRopeColor = createColor(0xff0000ff.toInt())

    val ringColors = Array(16) { Color() }

    val glow = Color(Color.BLACK)

    val rimColors = Array(6) { Color() }

    /** Set up a pooled color array that will automatically include all member color fields in the pool */
    val colorPool = GdxArray<Color>().apply {
        // This property is declared after every Color property, so the reflective reads see
        // objects that are already built. The pooled entries are the field objects themselves, so
        // setting colorPool[i] changes that field.
        for (field in colorFields) {
            try { field.isAccessible = true; add(field.get(this@ThemeColors) as Color) } catch (e: ReflectionException) {}
        }
        // The array entries follow the reflected fields in a fixed order: 16 accents, then 16
        // rings, then 6 rims, which adds 38 entries.
        addAll(*accentColors)
        addAll(*ringColors)
        addAll(*rimColors)
    }

    /**
     * Takes a Color from the libGDX pool instead of allocating one. The argument is read as ARGB
     * whatever its name says. apply puts these colors into palette, which clearAndFree empties
     * afterwards.
     */
    fun newColor(rgba8888: Int): Color {
        val color = Pools.obtain(Color::class.java)
        Color.argb8888ToColor(color, rgba8888)
        return color
    }

    /** Simply bulk copy all color values from another instance */
    fun copyFrom(other: ThemeColors) {
        // Reads other.colorPool at this instance's positions. These match because every instance
        // builds colorPool from the same colorFields list and the same array sizes. Only the
        // values are copied, so the Color objects stay distinct.
        for (i in 0 until colorPool.size) {
            colorPool[i].set(other.colorPool[i])
        }
    }

    /** Sets every pooled color to the blend of the two palettes at t (0 gives from, 1 gives to). */
    fun mix(from: ThemeColors, to: ThemeColors, t: Float) {
        // Per entry, set runs before lerp. With t 0.25, an entry whose red is 0 in from and 1 in
        // to ends with red 0.25.
        for (i in 0 until colorPool.size) {
            colorPool[i].set(from.colorPool[i]).lerp(to.colorPool[i], t)
        }
    }

    /** All creative color definitions happen here */
    fun apply(theme: Theme) {
        // The lock covers the whole rebuild, including the use of palette as scratch, so two apply
        // calls on one instance do not interleave.
        synchronized(this) {
            Color.argb8888ToColor(artistTextColor, theme.primaryColor)
            Color.argb8888ToColor(trackTextColor, theme.computeColor())

            /* == Accents == */

            palette.add(newColor(theme.baseColor))
            // The palette starts with the base color, then takes the first lineWidth accents
            // unless invertColors is set. With lineWidth 3 it holds 4 colors; with invertColors it
            // holds 1. theme.accent must hold at least lineWidth entries.
            val accentCount = if (theme.invertColors) 0 else theme.lineWidth
            for (i in 0 until accentCount) {
                palette.add(newColor(theme.accent.get(i)))
            }
            // accentColors gets its 16 values from this palette. clearAndFree has to run before
            // the palette is refilled for the rings below, or these entries would carry into the
            // ring input.
            averagedSaturationMap(palette, accentColors, false)
            clearAndFree(palette)

            Color.argb8888ToColor(textColor, theme.outlineColor)
            dividerColor.set(Color.WHITE)
            Color.argb8888ToColor(fill, theme.outlineColor)
            Color.argb8888ToColor(ink, theme.baseColor)
            // mirror lightens ink and fill in place. border copies ink after this step, so when
            // animate is on or lineWidth is 0 it takes the lightened value.
            if (theme.mirror) {
                lighten(ink)
                lighten(fill)
            }
            if (theme.animate || theme.lineWidth == 0) {
                border.set(ink)
            }
            else {
                val accent = theme.accent
                // With animate off and lineWidth above 0, an empty accent array ends apply with
                // IllegalStateException, after the colors above have already been written.
                if (accent.size == 0) {
                    throw IllegalStateException("Array is empty.")
                }
                Color.argb8888ToColor(border, accent.items[0])
                if (theme.mirror) lighten(border)
            }
            // With showBars, highlight comes from the base color and shadow and both tracks turn
            // white. Otherwise highlight comes from outlineColor, and both tracks copy shadow,
            // which holds the base color.
            if (theme.showBars) {
                Color.argb8888ToColor(highlight, theme.baseColor)
                shadow.set(Color.WHITE)
                trackColor.set(Color.WHITE)
                trackAltColor.set(Color.WHITE)
            } else {
                Color.argb8888ToColor(highlight, theme.outlineColor)
                Color.argb8888ToColor(shadow, theme.baseColor)
                trackColor.set(shadow)
                trackAltColor.set(trackColor)
            }

            // The thumbs use the first two accents. With one accent both thumbs get the same
            // color; with none they get the base color after ColorTools.adjust with 0.7.
            if (theme.lineWidth > 0) {
                Color.argb8888ToColor(thumbColor, theme.accent.get(0))
                if (theme.lineWidth > 1) {
                    Color.argb8888ToColor(thumbAltColor, theme.accent.get(1))
                } else {
                    thumbAltColor.set(thumbColor)
                }
            }
            else {
                Color.argb8888ToColor(thumbColor, theme.baseColor)
                ColorTools.adjust(thumbColor, 0.7f)
                thumbAltColor.set(thumbColor)
            }

            Color.argb8888ToColor(backgroundColor, theme.outlineColor)

            Color.argb8888ToColor(stringsBaseColor, theme.baseColor)
            stringsFieldColor.set(stringsBaseColor)
            nearRopeColor.set(stringsBaseColor)
            // With markers off and lineWidth 0, midRopeColor and farRopeColor keep whatever they
            // held before.
            if (theme.showMarkers) {
                midRopeColor.set(stringsBaseColor)
                farRopeColor.set(stringsBaseColor)
            } else {
                if (theme.lineWidth > 0) {
                    Color.argb8888ToColor(midRopeColor, theme.accent.get(0))
                    // With a single accent, farRopeColor falls back to nearRopeColor, which holds
                    // the base color.
                    if (theme.lineWidth > 1) {
                        Color.argb8888ToColor(farRopeColor, theme.accent.get(1))
                    }
                    else farRopeColor.set(nearRopeColor)
                }
            }

            // The outline starts from outlineColor and is raised to a luminance floor of 0.25.
            Color.argb8888ToColor(baseColor, theme.outlineColor)
            val l = luminance(baseColor)
            when {
                l < 0.25f -> {
                    // Grey, including black, becomes a fixed 0.25 grey. Any other dark color is
                    // scaled so its luminance reaches 0.25: for example, r 0.2, g 0.1, b 0 gives l
                    // 0.113 and a factor of about 2.21. A non-grey color always has l above 0, so
                    // the division never sees zero. mul clamps each component at 1, so a dark
                    // saturated color can still end below the floor.
                    if (baseColor.r == baseColor.g && baseColor.r == baseColor.b) {
                        baseColor.set(0.25f, 0.25f, 0.25f, 1f)
                    } else {
                        baseColor.mul(0.25f / l)
                    }
                }
            }
            // mul(float) also scales alpha, so alpha is reset after the scaling and not before it.
            baseColor.a = 1f // ignore alpha in outline
            outline.set(baseColor)

            /* == Rings == */

            palette.add(newColor(theme.baseColor))
            // Rings include the accents unless glowEnabled is set, and rims include them unless
            // blurEnabled is set. Each pass starts from a fresh base-color palette; the ring pass
            // gives averagedSaturationMap true and the rim pass gives it false.
            val ringAccentCount = if (theme.glowEnabled) 0 else theme.lineWidth
            for (i in 0 until ringAccentCount) {
                palette.add(newColor(theme.accent.get(i)))
            }
            averagedSaturationMap(palette, ringColors, true)
            clearAndFree(palette)
            palette.add(newColor(theme.baseColor))
            val rimAccentCount = if (theme.blurEnabled) 0 else theme.lineWidth
            for (i in 0 until rimAccentCount) {
                palette.add(newColor(theme.accent.get(i)))
            }
            averagedSaturationMap(palette, rimColors, false)
            clearAndFree(palette)
            Color.argb8888ToColor(glow, theme.outlineColor)
        }
    }
}
