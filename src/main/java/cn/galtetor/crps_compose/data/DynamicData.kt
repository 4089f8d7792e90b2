package cn.galtetor.crps_compose.data

import org.json.JSONObject

/**
 * One live reading, from a `{"type":"dynamic",...}` message. sw is PMBus STATUS_WORD; si, sn, st
 * and sf are the STATUS_IOUT, _INPUT, _TEMPERATURE and _FANS bytes, null when the device sent none.
 */
class DynamicData(
    val vin: Float, val iin: Float, val pin: Float,
    val vout: Float, val iout: Float, val pout: Float,
    val t1: Float, val t2: Float, val fan: Int, val run: Long,
    val sw: Int, val si: Int?, val sn: Int?, val st: Int?, val sf: Int?,
) {
    /** STATUS_WORD bit 6 (OFF) clear. */
    fun isPowerOn() = (sw and 0x40) == 0

    companion object {
        /**
         * A missing or non-numeric value throws JSONException, so one bad field drops the whole
         * reading.
         */
        private fun JSONObject.float(key: String) = getDouble(key).toFloat()
        /**
         * Only the four status bytes may be absent, giving null rather than zero.
         */
        private fun JSONObject.status(key: String) = if (has(key)) getInt(key) else null

        fun from(o: JSONObject) = DynamicData(
            o.float("vin"), o.float("iin"), o.float("pin"), o.float("vout"), o.float("iout"),
            o.float("pout"), o.float("t1"), o.float("t2"), o.getInt("fan"), o.getLong("run"),
            o.getInt("sw"), o.status("si"), o.status("sn"), o.status("st"), o.status("sf"),
        )
    }
}
