package com.tortarel.jht.basemodule.utils.kotlin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The phone, SMS code and password checks of the login, register and password screens. */
public class StringEKtTest {

    private static String results(java.util.function.Predicate<String> check, String... values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) sb.append(check.test(v) ? 'Y' : 'n');
        return sb.toString();
    }

    @Test
    public void phoneCodeAndPasswordChecks() {
        assertEquals("Ynnnn", results(StringEKt::verifyPhoneNumber, "13800138000", "1380013800", "23800138000", "138 0013 8000", null));
        assertEquals("Ynnn", results(StringEKt::verifyMsgCode, "123456", "12345", "1234567", ""));
        // 8+ characters mixing lower, upper, digit and symbol; no phone number, no run of 3, no repeat
        assertEquals("Ynnnnnn", results(StringEKt::verifyPassword,
                "Tg7#kP2$", "Tg7#kP2", "tg7#kp2$", "Tg7xkP2a", "Abc7#kP2", "Tg7#kP22$", "T#13800138000g"));
    }
}
