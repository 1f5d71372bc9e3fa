/*
 * Checks the expected results of the static money, date and text helpers. Money results are
 * compared as strings, so the checks cover rounding, scale and separators. Some date checks use
 * fixed days, and others are worked out from today so they hold on any run date.
 */
package com.tortarel.JustErp.lib.logic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortarel.JustErp.lib.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The CurrencyUtil, DateUtil and StringUtil rules the money and date screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoneyAndDateRulesTest {

    @Test
    public void moneyIsDecimalExactAndShownRoundedHalfUp() {
        // Exact decimal addition gives 0.3, where doubles would give 0.30000000000000004.
        assertEquals("0.3", CurrencyUtil.addBigDecimal("0.1", "0.2"));
        assertEquals("0.01", CurrencyUtil.subtractBigDecimal("100", "99.99"));
        assertEquals("37.5", CurrencyUtil.multiplyBigDecimal("12.5", "3"));
        assertEquals("3.33", CurrencyUtil.div("10", "3", 2));
        // Dividing by zero yields "0.00" rather than an exception.
        assertEquals("0.00", CurrencyUtil.div("10", "0", 2));
        // The thousands separator and the ¥ sign are dropped before adding: 1234.5 + 0.5 = 1235.0,
        // which keeps one decimal.
        assertEquals("1235.0", CurrencyUtil.addBigDecimal("1,234.5", "¥0.5"));
        assertEquals("5", CurrencyUtil.addBigDecimal("", "5"));

        // Rounds half up to 2 places: 2.675 gives 2.68, and -0.005 gives -0.01, away from zero.
        assertEquals("2.68", CurrencyUtil.getCurrencyFormat(2.675));
        assertEquals("-0.01", CurrencyUtil.getCurrencyFormat("-0.005"));
        assertEquals("75.00", CurrencyUtil.getCurrencyFormat("75"));
        assertEquals("12,345.60", CurrencyUtil.getCurrencyFormat2("12345.6"));
        assertEquals("¥12.50", CurrencyUtil.getCurrencyFormatCn("12.5"));
        assertEquals("1.2346", CurrencyUtil.getPurchasePriceFormat("1.23456"));
        // Trailing zeros are dropped: "10.00" becomes "10" and "3.0000" becomes "3".
        assertEquals("10", CurrencyUtil.getScalePrice("10.00"));
        assertEquals("3", CurrencyUtil.getScaleQty("3.0000"));
        assertEquals("12.50", StringUtil.getCurrencyFormat(12.5f));
    }

    @Test
    public void datesCompareCountAndReformat() {
        // True when the first date is later. A date with a time on the same day also counts as
        // later, and an empty first date gives false.
        assertTrue(DateUtil.compareDate("2024-03-02", "2024-02-27"));
        assertTrue(DateUtil.compareDate("2024-03-02 10:00", "2024-03-02"));
        assertFalse(DateUtil.compareDate("2024-02-27", "2024-03-02"));
        assertFalse(DateUtil.compareDate("", "2024-03-02"));
        // 2024 is a leap year, so 27 Feb to 2 Mar runs through the 28th, 29th and 1st: 4 days.
        assertEquals(4, DateUtil.getDiscrepantDays("2024-02-27", "2024-03-02"));
        assertEquals("2021-05-06 10:20", DateUtil.transForm("2021-05-06T10:20:30", "yyyy-MM-dd HH:mm"));
        assertEquals("05-06", DateUtil.transForm("2021-05-06", "MM-dd"));
        assertEquals("abc", DateUtil.transForm("abc", DateUtil.YMD));
        // Two hours after 23:30 on 29 Feb crosses into 1 March.
        assertEquals("2024-03-01 01:30", DateUtil.getNextHour("2024-02-29 23:30", "yyyy-MM-dd HH:mm", 2));

        String first = DateUtil.getNextMonthFirstDay(DateUtil.YMD, 0), last = DateUtil.getNextMonthEndDay(DateUtil.YMD, 0);
        // First to last day of the current month is the month's length minus one, for example 30
        // in a 31-day month.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) - 1, DateUtil.getDiscrepantDays(first, last));
        assertEquals(1, DateUtil.getDiscrepantDays(last, DateUtil.getNextMonthFirstDay(DateUtil.YMD, 1)));
        String monday = DateUtil.getNextMonday(DateUtil.YMD, 0), today = DateUtil.getNextDay(DateUtil.YMD, 0);
        // Weeks run Monday to Sunday, six days apart, and today falls within the current one.
        assertEquals(6, DateUtil.getDiscrepantDays(monday, DateUtil.getNextSunday(DateUtil.YMD, 0)));
        assertTrue(DateUtil.compareDate(today, monday) && DateUtil.getDiscrepantDays(monday, today) < 7);
        assertEquals(-1, DateUtil.getDiscrepantDays(today, DateUtil.getNextDay(DateUtil.YMD, -1)));
    }

    @Test
    public void typedTextBecomesNumbersAndAddresses() {
        // Fractions are truncated (12.9 gives 12), spaces are trimmed, and text that isn't a
        // number gives 0.
        assertEquals(12, StringUtil.toInt("12.9"));
        assertEquals(7, StringUtil.toInt(" 7 "));
        assertEquals(0, StringUtil.toInt("abc"));
        assertEquals(0f, StringUtil.toFloat(""), 0);
        assertEquals(-1.5, StringUtil.toDouble("-1.5"), 0);
        assertTrue(StringUtil.isEmpty("  "));
        assertTrue(StringUtil.isMobile("13800138000"));
        // A mobile number starting 12 is rejected, while one starting 13 passes.
        assertFalse(StringUtil.isMobile("12800138000"));
        assertEquals("http://127.0.0.1:8080", StringUtil.urlPlusHttp("127.0.0.1:8080"));
        // The scheme is removed regardless of case.
        assertEquals("127.0.0.1:8080", StringUtil.urlClearHttp("HTTP://127.0.0.1:8080"));
        assertEquals(StringUtil.TEXT_FORMAT.JSON_ARRAY, StringUtil.getJsonType("[1]"));
        assertEquals(StringUtil.TEXT_FORMAT.TEXT, StringUtil.getJsonType("done"));
    }
}
