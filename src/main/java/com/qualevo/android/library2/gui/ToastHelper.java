package com.qualevo.android.library2.gui;

import android.content.Context;
import android.widget.Toast;

/**
 * Convenience method to present toasts to the user
 */
public final class ToastHelper {

	/**
	 * Show a toast message
	 * @param context the context
	 * @param message the message to present
	 * @param duration the time to present the toast
	 * @return the toast object presented
	 */
	public static Toast showToast(Context context, String message, final int duration) {

		// Create the toast and show it
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
		// Returned so the caller can cancel it before it times out.
		return toast;
	}

}
