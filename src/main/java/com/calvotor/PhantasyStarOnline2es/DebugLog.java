package com.calvotor.PhantasyStarOnline2es;

import android.util.Log;

/**
 * Log出力のON/OFFを一元管理するクラス
 */
public class DebugLog {

	/** ログ出力する場合true */
	public static boolean log = false;

	/**
	 * デバッグログ出力処理
	 *
	 * @param tag デバッグタグ
	 * @param msg ログメッセージ
	 */
	public static void d(String tag, String msg) {
		// Every call is dropped unless log is true; the flag is static, so one setting covers the
		// whole process.
		if (log == false) {
			return;
		}
		Log.d(tag, msg);
	}

	/**
	 * デバッグログ出力処理(例外スタックトレースログ出力)
	 *
	 * @param tag デバッグタグ
	 * @param msg ログメッセージ
	 * @param tr 例外オプジェクト
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (log == false) {
			return;
		}
		Log.d(tag, msg, tr);
	}
}
