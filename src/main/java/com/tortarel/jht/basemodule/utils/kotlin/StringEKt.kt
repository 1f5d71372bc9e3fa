/*
 * Null-tolerant String helpers that parse numbers, format them for display, group phone digits and
 * validate input, returning 0, "" or false rather than throwing on null, empty or unparsable text.
 * The digit-count formatNumber only builds a DecimalFormat pattern and delegates to the
 * pattern-based overload, which does the parsing and rounding.
 */
@file:JvmName("StringEKt")

package com.tortarel.jht.basemodule.utils.kotlin

import com.tortarel.JustErp.lib.utils.PasswordUtil
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * 文件描述：String 的扩展 function
 */

/**
 * 取整型值
 * @return 取不到，或者为空时，返回0，否则返回实际 Int 类型的值
 */
fun String?.parseInt(): Int {
    if (this == null || this.isEmpty()) {
        return 0
    }
    // Text that toInt rejects, such as "1.5" or "3000000000" (beyond Int range), lands in the
    // catch and yields 0.
    return try {
        this.toInt()
    } catch (e: Exception) {
        0
    }
}

/**
 * 取浮点型值
 * @return 取不到，或者为空时，返回0，否则返回实际 Double 类型的值
 */
fun String?.parseDouble(): Double {
    if (this == null || this.isEmpty()) {
        return 0.0
    }
    return try {
        // Scientific notation parses, so "1e3" gives 1000.0; anything unparsable yields 0.0.
        this.toDouble()
    } catch (e: Exception) {
        0.0
    }
}

/**
 * 格式化数字，不够位数则补0
 * @param dot 小数点后留几位
 * @param isShowEnd0 末尾是否展示0
 * @param roundingMode 取舍模式默认 四舍五入
 * @return 转换成功 -> 格式化后的数字，失败 -> 0
 */
@JvmOverloads
fun String?.formatNumber(
    dot: Int,
    isShowEnd0: Boolean = false,
    roundingMode: RoundingMode = RoundingMode.HALF_UP
): String {
    val format = StringBuilder("0")
    // The pattern comes from dot: dot=2 gives "0.##", or "0.00" with isShowEnd0; dot 0 or below
    // leaves "0". No grouping separator is added, unlike the other overload's default.
    repeat(dot) {
        if (it == 0) {
            format.append(".")
        }
        if (isShowEnd0) {
            format.append("0")
        } else {
            format.append("#")
        }
    }
    return formatNumber(format.toString(), roundingMode)
}

/**
 * @param formatStr 格式化模版
 * @param roundingMode 取舍模式
 * @return 转换成功 -> 格式化后的数字，失败 -> 0
 */
@JvmOverloads
fun String?.formatNumber(
    formatStr: String = "#,##0.####",
    roundingMode: RoundingMode = RoundingMode.HALF_UP
): String {
    // An invalid pattern throws here, outside the try, so the exception reaches the caller.
    val decimal = DecimalFormat(formatStr)
    decimal.roundingMode = roundingMode
    if (this == null || this.isEmpty()) {
        return decimal.format(0L)
    }
    return try {
        val numberD = this.toDouble()
        // With the default pattern, "1234567.8" gives "1,234,567.8"; unparsable text formats 0
        // through the same pattern.
        decimal.format(numberD)
    } catch (e: Exception) {
        decimal.format(0L)
    }
}

/**
 * 格式化手机号，输入手机号，返回格式化后的手机号(默认 [空格] 分割)
 * @param inputRule 自定义分割符
 * @return 格式化后的电话号
 */
@JvmOverloads
fun String?.formatPhoneNumber(inputRule: String = " "): String {
    if (this == null || this.isEmpty()) {
        return ""
    }
    val content = StringBuilder()
    // Step to the next group start: 3 for the first group, then 4 from index 3 on.
    var space = 3
    var index = 0
    while (index < this.length) {
        if (index == 3) {
            space = 4
        }
        when {
            index == 0 && this.length > 3 -> {
                content.append(substring(0, 3))
            }
            index == 3 && this.length > 7 -> {
                content.append(substring(3, 7))
            }
            else -> {
                content.append(substring(index, length))
            }
        }
        // Ends when 1 to 4 characters were left for this group (4 only if length > 4), so no
        // separator trails: "13812345678" appends "138", "1234", then "5678" at index 7 and
        // breaks, giving "138 1234 5678"; "13812" gives "138 12".
        if (this.length - 1 == index || this.length - 2 == index
            || this.length - 3 == index || this.length > 4 && this.length - 4 == index
        ) {
            break
        }
        content.append(inputRule)
        index += space
    }
    return content.toString()
}

/**
 * 校验手机号格式
 * @return 格式不合法返回false，合法返回true
 */
fun String?.verifyPhoneNumber(): Boolean {
    if (this == null || this.isEmpty()) {
        return false
    }
    // The whole string must be 11 ASCII digits starting with 1.
    return "1\\d{10}".toRegex().matches(this)
}

/**
 * 校验验证码格式
 */
fun String?.verifyMsgCode(): Boolean {
    if (this == null || this.isEmpty()) {
        return false
    }
    // Only the length counts; any six characters pass.
    return this.length == 6
}

/**
 * 校验密码长度
 * @return true => 长度不少于8位，false => 长度不够8位
 */
fun String?.verifyPasswordLength(): Boolean {
    return (this != null && this.isNotEmpty() && this.length >= 8)
}

/**
 * 校验密码格式是否合格
 *
 * @return true => PasswordUtil 校验结果为 OK
 */
fun String?.verifyPassword(): Boolean {
    // True only if volidatePwd returns exactly "OK"; the receiver, null included, is passed
    // through unchanged.
    return "OK" == PasswordUtil.volidatePwd(this)
}
