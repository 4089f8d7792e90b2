package cn.galtetor.crps_compose.theme

/**
 * The colour presets of the theme sheet. A preset's stored index is its place in [presets] and
 * never changes; the sheet's grid shows them in [displayOrder].
 */
object ThemePalette {
    class Preset(val name: String, val primary: Long, val secondary: Long)

    /**
     * Each array holds primary then secondary, read by getPreset at 0 and 1.
     */
    private class Entry(val name: String, val light: LongArray, val dark: LongArray)

    /**
     * New presets go at the end, because inserting or reordering would change what saved indexes
     * select.
     */
    private val presets = listOf(
        Entry("Ocean", longArrayOf(0xFF2C5F8AL, 0xFF52606DL), longArrayOf(0xFF9CCAF5L, 0xFFBAC8D6L)),
        Entry("Forest", longArrayOf(0xFF3A6A2EL, 0xFF55624CL), longArrayOf(0xFF9FD48CL, 0xFFBCCBAFL)),
        Entry("Sunset", longArrayOf(0xFF9A4521L, 0xFF77574AL), longArrayOf(0xFFFFB598L, 0xFFE7BDAEL)),
        Entry("Violet", longArrayOf(0xFF6750A4L, 0xFF625B71L), longArrayOf(0xFFD0BCFFL, 0xFFCCC2DCL)),
        Entry("Teal", longArrayOf(0xFF006A60L, 0xFF4A635FL), longArrayOf(0xFF53DBC9L, 0xFFB1CCC6L)),
        Entry("Crimson", longArrayOf(0xFFA4262CL, 0xFF775654L), longArrayOf(0xFFFFB3AEL, 0xFFE7BDB9L)),
    )

    /** Grid position -> stored index: blues and greens first, warm colours last. */
    private val displayOrder = intArrayOf(0, 4, 1, 3, 2, 5)

    val size get() = presets.size

    /**
     * Example: grid position 1 maps to stored index 4, Teal. displayOrder must list each index
     * from 0 until size exactly once.
     */
    fun displayIndexToStored(index: Int) = displayOrder[index]

    fun getPreset(stored: Int, dark: Boolean): Preset {
        val entry = presets[stored]
        val colors = if (dark) entry.dark else entry.light
        return Preset(entry.name, colors[0], colors[1])
    }
}
