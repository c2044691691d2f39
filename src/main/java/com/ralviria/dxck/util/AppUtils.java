/*
 * Static helpers with no shared state: regular-expression checks for phone numbers, passwords,
 * verification codes and character rules; a connectivity check; reading a stream into text;
 * showing and hiding the soft keyboard; building a database path; and formatting a millisecond
 * duration. Each check compiles its Pattern on every call. A null argument to any check throws
 * NullPointerException, because the check reads the string directly.
 */
package com.ralviria.dxck.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序的工具类
 * 
 */
public class AppUtils {

	/**
	 * 判断一个字符串是否为空
	 * 
	 * @param string
	 *            所要判断的字符串
	 * @return 是空串则返回true，否则反之
	 */
	public static boolean isEmpty(String string) {
		return TextUtils.isEmpty(string);
	}

	/**
	 * 判断手机号码是否正确
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean checkPhoneNumber(String phone) {

		// Accepts exactly 11 digits: a three-digit prefix of 13x, 15x, 177 or 18x followed by 8
		// more digits. For example, "13812345678" passes and "14712345678" fails. CASE_INSENSITIVE
		// has no effect on digits.
		Pattern p = Pattern.compile(
				"^((13[0-9])|(15[0-9])|(177)|(18[0-9]))\\d{8}$",
				Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(phone);

		return m.matches();
	}
	
	
	/**
	 * 判断密码是否符合规则
	 * @return
	 * 
	 * */
	public static boolean checkPwd(String pwd){
		  // Accepts 6 to 16 ASCII letters or digits and nothing else. For example, "abc123"
		  // passes, while "abc12" (too short) and "abc_123" (underscore) fail.
		  String regexStr="[0-9a-zA-Z]{6,16}";
		  Pattern p = Pattern.compile(regexStr);
		  Matcher m=p.matcher(pwd);
		return m.matches();	
	}

	/**
	 * 长度至少8位则返回true
	 * 
	 * @param string
	 * @return
	 */
	public static boolean checkLength(String string) {
		// Counts UTF-16 chars, so "abcdefgh" (8) passes and "abcdefg" (7) fails.
		if (string.length() >= 8) {

			return true;
		}

		return false;
	}

	/**
	 * 若有不是数字或字母的标点特殊字符则返回true
	 * 
	 * @param string
	 * @return
	 */
	public static boolean checkFalseChar(String string) {
		// Each character is tested alone. It is acceptable if it is a letter or digit, or one of ,
		// . ~ ! @ # % * ( ) ?. The method returns true at the first character that is neither. For
		// example, "ab$c" stops at '$', and a space also triggers it. An empty string returns
		// false.
		Pattern pstr1 = Pattern.compile("[0-9a-zA-Z]+");
		Pattern pstr2 = Pattern
				.compile("[\\,\\.\\~\\!\\@\\#\\%\\*\\(\\)\\?]");

		char[] charArray = string.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			Matcher mstr1 = pstr1.matcher(String.valueOf(charArray[i]));
			Matcher mstr2 = pstr2.matcher(String.valueOf(charArray[i]));
			if (!mstr1.matches()) {
				if (!mstr2.matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 全为数字或全为字母（8-20位）则返回true
	 * 
	 * @param string
	 * @return
	 */
	public static boolean checkAllChar(String string) {
		// Both patterns must match the whole string. "12345678" and "abcdefgh" return true.
		// "abcd1234" (mixed), "1234567" (7 chars) and a 21-digit string return false.
		Pattern pnum = Pattern.compile("[0-9]{8,20}");
		Pattern pstr = Pattern.compile("[a-zA-Z]{8,20}");
		Matcher mnum = pnum.matcher(string);
		Matcher mstr = pstr.matcher(string);

		if (mnum.matches() || mstr.matches()) {
			return true;
		}

		return false;
	}

	/**
	 * 判断验证码是否正确
	 * 
	 * @param code
	 * @return
	 */
	public static boolean checkVerificationCode(String code) {
		// Exactly six ASCII digits. "123456" passes, while "12345" and "12345a" fail.
		String regexStr = "[0-9]{6}";
		Pattern p = Pattern.compile(regexStr);
		Matcher m = p.matcher(code);

		return m.matches();
	}

	/** 检查网络是否连接 */
	public static boolean isNetWorkAccess(Context context) {
		boolean ret = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			// This is null when there is no active network, which leaves ret false. Otherwise the
			// network must report both isConnected and state CONNECTED.
			NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

			if ((activeNetworkInfo != null) && activeNetworkInfo.isConnected()) {

				if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
					ret = true;
				}
			}
		}

		return ret;
	}
	
	/**
	 * inputSteam转为字符传类型
	 * @param is 输入流
	 * @return 读取失败时返回null
	 * */
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset. readLine strips "\n" or "\r\n" and each line
		// gets "\n" back, so non-empty output always ends with "\n". The stream is closed in
		// finally on success and on failure.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;  //读取中途失败时不返回残缺内容
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * 隐藏软键盘
	 * @param context 上下文
	 * @param edittext 点击的输入框
	 * */
	public static void hideSoftInput(Context context,EditText edittext){
		InputMethodManager imm =(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard with no conditions, using the window of the given EditText.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
	/**
	 * 显示软键盘
	 * @param context 上下文
	 * @param edittext 点击的输入框
	 * */
	public static void showSoftInput (Context context ,EditText edittext){
		InputMethodManager imm =(InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
     * 获取数据库路径
     */
    public static String getDBPath(Context context) {
        // Only builds the path under the app's private data directory; it does not open or create
        // the file.
        String dbPath = context.getApplicationInfo().dataDir
                + "/databases/school.db";
        return dbPath;
    }

	/**
	 * 把毫秒转成时分秒
	 * @param ms 毫秒
	 */
	public static String getTime(long ms) {
        // Integer division drops sub-second remainders, and hours are not wrapped at 24. For
        // example, 3,723,500 ms gives 3723 s, which is 01:02:03. "%02d" is a minimum width, so 100
        // hours prints as "100".
        long totalSeconds = ms/1000;
        int seconds = (int) (totalSeconds%60);
        int minutes = (int) ((totalSeconds / 60)%60);
        int hours = (int) (totalSeconds / 3600);
        String secondsString = String.format("%02d",  seconds);
        String minutesString = String.format("%02d",  minutes);
        String hoursString = String.format("%02d",   hours);
        return  hoursString + ":" + minutesString + ":" + secondsString;
    }
}
