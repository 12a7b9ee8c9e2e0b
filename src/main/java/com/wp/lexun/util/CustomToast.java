/*
 * Shows a short toast from either a string resource id or literal text; the two overloads differ
 * only in that argument.
 */
package com.wp.lexun.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class CustomToast {

	public static void showShortText(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShortText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
