/*
 * Splits a URL at '?' into its page and query parts and turns the query into a key/value map.
 * URLRequest builds on TruncateUrlPage, and each helper trims and lowercases the whole input
 * first, so keys and values come back lowercased.
 */
package net.jaltador.small;

import java.util.HashMap;

public class CRequest {

	/**
	 * 解析URL的页面 如：http://www.baidu.com/aaa.html
	 */
	public static String UrlPage(String str) {
		String lowerUrl = str.trim().toLowerCase();

		String[] parts;
		// Splitting happens at every '?', so "a?b?c" gives three parts and TruncateUrlPage returns
		// only "b".
		parts = lowerUrl.split("[?]");

		if (lowerUrl.length() > 0) {
			if (parts.length >= 1) {
				if (parts[0] != null) {
					return parts[0];
				}
			}
		}

		return null;
	}

	/**
	 * 解析URL的参数 如：name=value&age=8
	 */
	public static String TruncateUrlPage(String str) {

		String strURL = null;
		String lowerUrl = str.trim().toLowerCase();

		String[] parts = lowerUrl.split("[?]");
		if (lowerUrl.length() > 1) {
			if (parts.length > 1) {
				if (parts[1] != null) {
					strURL = parts[1];
				}
			}
		}

		return strURL;
	}

	/**
	 * 解析URL参数
	 */
	public static HashMap<String, String> URLRequest(String URL) {

		HashMap<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = TruncateUrlPage(URL);

		if (strUrlParam == null) {
			return mapRequest;
		}

		// 解析出键值
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;

			// For example, "x=1=2" stores x to "1", while "flag" and "flag=" both store flag to ""
			// because split drops trailing empty parts. An empty segment from "&&" is skipped, and
			// a repeated key keeps its last value.
			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				if (!arrSplitEqual[0].isEmpty()) {
					// 只有参数没有值
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}

		return mapRequest;
	}
}
