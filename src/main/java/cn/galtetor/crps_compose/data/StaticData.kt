/*
 * Holds one static message from the power supply: seven identity strings and four numeric ratings.
 * from keeps the strings exactly as sent, and only the Display getters trim them and turn blank
 * ones into null.
 */
package cn.galtetor.crps_compose.data

import org.json.JSONObject

/** The power supply's identity and ratings, from a `{"type":"static",...}` message. */
class StaticData(
    val mid: String, val mm: String, val prev: String, val msn: String, val mloc: String,
    val mdate: String, val mrev: String,
    val rpmax: Float, val rimax: Float, val rt1: Float, val rt2: Float,
) {
    /**
     * Each getter trims its field and gives null when nothing is left, e.g. "  AB12 " gives "AB12"
     * and "   " gives null.
     */
    val midDisplay get() = display(mid)
    val mmDisplay get() = display(mm)
    val prevDisplay get() = display(prev)
    val msnDisplay get() = display(msn)
    val mlocDisplay get() = display(mloc)
    val mdateDisplay get() = display(mdate)
    val mrevDisplay get() = display(mrev)

    companion object {
        private fun display(s: String) = s.trim().ifEmpty { null }

        // Every key is required; a missing one makes org.json throw JSONException, which
        // BleManager.onMessage catches.
        fun from(o: JSONObject) = StaticData(
            o.getString("mid"), o.getString("mm"), o.getString("prev"), o.getString("msn"),
            o.getString("mloc"), o.getString("mdate"), o.getString("mrev"),
            o.getDouble("rpmax").toFloat(), o.getDouble("rimax").toFloat(),
            o.getDouble("rt1").toFloat(), o.getDouble("rt2").toFloat(),
        )
    }
}
