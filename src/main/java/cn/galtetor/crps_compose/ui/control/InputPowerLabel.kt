/*
 * Turns a Float into text through NumberFormatter.power on the bound receiver. The receiver is
 * checked only by the cast in invoke, not at construction.
 */
package cn.galtetor.crps_compose.ui.control

import cn.galtetor.crps_compose.util.NumberFormatter
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("INCONSISTENT_TYPE_PARAMETER_VALUES")
internal class InputPowerLabel(receiver: Any) : FunctionReferenceImpl(
        1, receiver, NumberFormatter::class.java, "power",
        "power(F)Ljava/lang/String;", 0
    ), Function1<Float, String> {
        override fun invoke(p1: Float): String {
            return (receiver as NumberFormatter).power(p1)
        }
    }
