/*
 * Checks a password against a fixed chain of rules and returns either the first failing rule's
 * message or VALIDAET_PWD_RESULT. volidatePwd runs the checks in this order: non-empty, at least 8
 * characters, no embedded 11-digit number starting with 1 (via PhoneUtil), all four character
 * classes, no 3-character run from rule_sequences, and no two equal adjacent characters. The
 * sequence helpers share the static rule_sequences table and lowercase their input first, so
 * uppercase runs are caught too.
 */
package com.tortarel.JustErp.lib.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordUtil {

    /**
     * Success marker: every other return value of volidatePwd is an error message, so callers
     * compare against this constant.
     */
    public static final String VALIDAET_PWD_RESULT = "OK";


    /**
     * 密码至少大于7位
     * 密码必须包含数字、字母大写、字母小写、特殊符号
     * 密码不能包含手机号
     * 不能出现字母及其大小写及键盘顺序
     * 排除连续重复出现的数字或字母或符号
     */
    public static String volidatePwd(String pwd) {
        // The first failing check wins, so a 7-character password gets the length message even if
        // it also has no digit.
        if (StringUtil.isEmpty(pwd)) {
            return "密码不能为空";
        } else if (pwd.length() < 8) {
            return "密码至少8位";
        } else if (PhoneUtil.checkIncludePhone(pwd)) {
            return "密码不能包含手机号";
        } else if (!rexCheckPassword(pwd)) {
            return "密码必须同时包含字母大小写、数字、特殊符号";
        } else if (checkPwdContinuous(pwd)) {
            return "连续字母或数字或者符号不能超过2位";
        } else if (isPasswordContinuous(pwd)) {
            return "不能出现连续重复的数字或字母或符号";
        } else {
            return VALIDAET_PWD_RESULT;
        }
    }

    //密码是同时包含字母大小写、数字、特殊字符
    public static boolean rexCheckPassword(String pwd) {
        boolean hasLower = false;
        boolean hasUpper = false;
        boolean hasDigit = false;
        boolean hasSymbol = false;

        // matches() must cover the whole string, so the surrounding .* turns each test into a
        // contains check; since . does not cross line terminators, a password with a line break
        // fails all four tests.
        if(pwd.matches(".*[a-z]{1,}.*")){
            hasLower = true;
        }
        if(pwd.matches(".*[A-Z]{1,}.*")){
            hasUpper = true;
        }
        if(pwd.matches(".*\\d{1,}.*")){
            hasDigit = true;
        }
        // Anything that is not an ASCII letter or digit counts as a symbol, including spaces and
        // non-ASCII characters.
        if(pwd.matches(".*[^0-9a-zA-Z]{1,}.*")){
            hasSymbol = true;
        }

        return hasLower && hasUpper && hasDigit && hasSymbol ;
    }
    /**
     * 根据正则表达式，分割密码获得连续的字母或者数字或者特殊字符
     */
    private static boolean checkPwdContinuousOurRange(String pwd) {
        // Splits the lowercased text into maximal runs of digits, letters or other characters and
        // reports true as soon as a run longer than 2 lies inside one of the sequences.
        pwd = pwd.toLowerCase();
        boolean match = false;
        String regex="([0-9]+)|([a-z]+)|([A-Z]+)|([^0-9a-zA-Z]+)";
        Pattern pattern = Pattern.compile(regex);
        if (pattern == null)
            return match;
        Matcher matcher = pattern.matcher(pwd);
        if (matcher == null)
            return match;
        while (matcher.find()) {
            String segment = matcher.group();
            for (String s : rule_sequences) {
                if (s.contains(segment) && segment.length()>2) {
                    match = true;
                    break;
                }
            }
            if (match)
                break;
        }
        return match;
    }


    // 连续字符序列（包括键盘顺序）
    private static String[] rule_sequences = new String[]{
            "01234567890",
            "09876543210",
            "abcdefghijklmnopqrstuvwxyz",
            "qwaszxerdfcvtyghbnuijkm",
            "qwertyuiopasdfghjklzxcvbnm!@#$%^&*",
            "*&^%$#@!mnbvcxzlkjhgfdsapoiuytrewq"
    };

    /**
     * 判断密码是否包含连续的字母或者数字（包括键盘顺序）
     */
    private static boolean checkPwdContinuous(String input) {
        // Lowercasing lets "QWE" or "Abc" match the lowercase sequences; the shifted digit-row
        // symbols in the keyboard strings are not changed by it.
        input = input.toLowerCase();
        int length = input.length();
        for (int i = 0; i < length; i++) {
            if (length - i < 3)  // 余下的字符串长度如果少于 3，返回判断，减少不必要的计算
                return false;
            // Slides a 3-character window; for "pass123!" the window "123" at index 4 occurs in
            // the digit sequence, so the method returns true.
            String segment = input.substring(i, i + 3);
            for (String s : rule_sequences) {
                if (s.contains(segment)&&segment.length()>2)    //如果有则判定为不符合条件
                    return true;
            }
        }
        return false;
    }


    /**
     * Returns true at the first pair of equal adjacent characters; for example "Qz7#Kp!!" passes
     * every earlier rule but fails here on "!!".
     */
    private static boolean isPasswordContinuous(String passStr) {
        String[] passwordChars = passStr.split("");
        int isPositiveContinuous = 0;
        int isReverseContinuous = 0;
        for(int i=0;i<passwordChars.length-1;i++){
            if(isPositiveContinuous(passwordChars[i],passwordChars[i+1])){
                isPositiveContinuous++;
            }else{
                isPositiveContinuous = 0;
            }
            if(isReverseContinuous(passwordChars[i],passwordChars[i+1])){
                isReverseContinuous++;
            }else{
                isReverseContinuous = 0;
            }
            if(isPositiveContinuous>0||isReverseContinuous>0){
                return true;
            }
        }
        // Reached only when no adjacent pair matched, so this yields false.
        return isPositiveContinuous>0||isReverseContinuous>0;
    }

    private static boolean isPositiveContinuous(String dec1, String dec2) {
        // A one-character string's hashCode equals its char value, so a zero difference means both
        // characters are the same; isReverseContinuous applies the identical test.
        return dec2.hashCode()-dec1.hashCode() ==0?true:false;
    }

    private static boolean isReverseContinuous(String dec1, String dec2) {
        return dec2.hashCode()-dec1.hashCode() ==0?true:false;
    }


}
