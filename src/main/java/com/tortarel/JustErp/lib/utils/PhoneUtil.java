/*
 * Detects or extracts 11-digit numbers starting with 1 inside arbitrary text. Both public methods
 * go through checkIsContainePhone, which drops every non-digit, slides an 11-digit window over
 * what remains and tests each window against PHONE_NUM. Type 1 returns a Boolean at the first hit,
 * and type 2 returns a de-duplicated list of all hits.
 */
package com.tortarel.JustErp.lib.utils;

import com.qiniu.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {

    //联通
    private static final String PHONE_UNICOM = "^1(3[0-2]|5[256]|8[56])\\d{8}$";
    //电信
    private static final String PHONE_TELECOM = "^1((33|53|99|8[019])[0-9]|349)\\d{7}$";
    //移动
    private static final String PHONE_MOBILE = "^1(34[0-8]|(3[5-9]|5[017-9]|8[2378])\\d)\\d{7}$";
    //所有手机号
    private static final String PHONE_ALL = "^1(3[0-9]|5[0-35-9]|8[025-9])\\d{8}$";
    /**
     * 包含手机号 过滤
     * */
    private static final String PHONE_NUM = "([1]{1})([0-9]{10})";
    /**
     * 是否包含手机号 判断
     * */
    public static boolean checkIncludePhone(String includeStr){
        // The Object result is unboxed to boolean; includeStr must be non-null because it is
        // trimmed first.
        return  (boolean) checkIsContainePhone(includeStr,1);
    }
    /**
     * 获取手机号
     * */
    public static List<String> checkGetPhone(String includeStr){
        // Blank input gives null here, while input with fewer than 11 digits gives an empty list.
        if(StringUtils.isBlank(includeStr)){
            return  null;
        }
       return (List<String>) checkIsContainePhone(includeStr,2);
    }
    /**
    * @ type 1 判断 2 获取
    * */
    private static Object checkIsContainePhone(String includeStr,int type) {
        includeStr = includeStr.trim();
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(includeStr);
        // Removing separators first joins digits across other characters, so "1a3800 138000"
        // becomes "13800138000" and counts as a match.
        includeStr = m.replaceAll("");
        List<String>  phoneRet =new ArrayList<>();
        if (includeStr.length() < 11 ) {
            return type==1?false: phoneRet;
        }

        List<String> phoneList = new ArrayList();
        char[] s = includeStr.toCharArray();
        // Windows starting within the last 10 digits come out shorter than 11 and are skipped; 12
        // digits give exactly two windows, at 0 and 1.
        for (int i = 0; i < s.length; i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < 11; j++) {
                if(i+j<s.length){
                    sb.append(s[i + j]);
                }

            }
            if (sb.length() == 11) {
                phoneList.add(sb.toString());
            }
        }
        List<String> rexeList = new ArrayList();
        rexeList.add(PHONE_NUM);
        for (String subStr : phoneList) {
            for (String regex : rexeList) {
                boolean isMatch = Pattern.compile(regex).matcher(subStr).matches();
                if (isMatch) {
                    if(type==1){
                        return  true;
                    }else {
                        phoneRet.add(subStr);
                    }

                }
            }
        }
        // The HashSet removes duplicates but does not keep the order in which the numbers were
        // found.
        return type==1?false:new ArrayList<>(new HashSet<>(phoneRet));
    }

}
