package cn.galtetor.crps_compose.util

import java.util.Locale

/** Text of the live readings, bound to the screens through the *Label classes. */
object NumberFormatter {
    /**
     * Locale.US keeps the dot separator, so 12.2 gives "12.20 V".
     */
    fun voltage(v: Float) = String.format(Locale.US, "%.2f V", v)
    fun current(a: Float) = String.format(Locale.US, "%.2f A", a)
    fun power(w: Float) = String.format(Locale.US, "%.1f W", w)
}
