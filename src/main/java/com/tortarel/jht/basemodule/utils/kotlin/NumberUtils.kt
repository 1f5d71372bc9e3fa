/*
 * Does decimal arithmetic on numeric strings with BigDecimal, so results avoid binary
 * floating-point error. Each method treats null or empty input as 0 and returns a plain string
 * with trailing zeros stripped, so add("1.50", "2") gives "3.5". Any other non-numeric text makes
 * BigDecimal throw NumberFormatException. The shorter div overloads fill in a scale of 2 and
 * HALF_UP rounding, then forward to the full div.
 */
package com.tortarel.jht.basemodule.utils.kotlin

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 数字结算工具类，默认使用 HALF_UP结果保留2位
 */
object NumberUtils {

    @JvmStatic
    fun abs(v1: String?): String {

        return BigDecimal(if(v1.isNullOrEmpty()) "0" else v1).abs().stripTrailingZeros().toPlainString()
    }

    @JvmStatic
    fun compareTo(v1: String?, v2: String?): Int {

        return BigDecimal(if(v1.isNullOrEmpty()) "0" else v1).compareTo(BigDecimal(if(v2.isNullOrEmpty()) "0" else v2))
    }

    @JvmStatic
    fun add(v1: String?, vararg v2: String?): String {

        var tmpData = BigDecimal(if(v1.isNullOrEmpty()) "0" else v1)
            for (tmp in v2) {
                tmpData = tmpData.add(BigDecimal(if(tmp.isNullOrEmpty()) "0" else tmp))
            }
            return tmpData.stripTrailingZeros().toPlainString()
    }

    @JvmStatic
    fun sub(v1: String?, vararg v2: String?): String {

        var tmpData = BigDecimal(if(v1.isNullOrEmpty())  "0" else v1)
            for (tmp in v2) {
                tmpData = tmpData.subtract(BigDecimal(if(tmp.isNullOrEmpty()) "0" else tmp))
            }
            return tmpData.stripTrailingZeros().toPlainString()
    }

    @JvmStatic
    fun mul(v1: String?, vararg v2: String?):String
    {

        var tmpData = BigDecimal(if(v1.isNullOrEmpty()) "0" else v1)
            for(tmp in v2)
            {
                tmpData = tmpData.multiply(BigDecimal(if(tmp.isNullOrEmpty()) "0" else tmp))
            }
            return tmpData.stripTrailingZeros().toPlainString()
    }

    @JvmStatic
    fun div(v1: String?, scale: Int=2, roundingMode: RoundingMode=RoundingMode.HALF_UP, vararg v2: String):String
    {
        var scale1=if(scale<0) 2 else scale
        if(v2.isEmpty())
        {
            // At least one divisor is required, so an empty vararg throws instead of returning v1.
            throw IllegalArgumentException("除数不能没传")
        }
        var tmpData = BigDecimal(if(v1.isNullOrEmpty()) "0" else v1)
        for(tmp in v2)
        {
            // Rounding is applied after each divisor, not once at the end: div("10", 2, HALF_UP,
            // "3", "3") gives 10/3 = 3.33, then 3.33/3 = 1.11.
            tmpData= tmpData.divide(BigDecimal(if(tmp == "0" || tmp.trim().isEmpty()) "1" else tmp),scale1,roundingMode)
        }
        return tmpData.stripTrailingZeros().toPlainString()
    }

    @JvmStatic
    @JvmOverloads
    fun div(s: String?, i: Int, vararg v2: String):String
    {
        return div(s,i, RoundingMode.HALF_UP,*v2)
    }

    @JvmStatic
    @JvmOverloads
    fun div(s: String?, vararg v2: String):String
    {
        return div(s,2, RoundingMode.HALF_UP,*v2)
    }

}
