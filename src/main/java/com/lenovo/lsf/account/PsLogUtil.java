/*
 * Logging stub: the debug level is fixed at 2 and messages are discarded.
 */
package com.lenovo.lsf.account;

import android.content.Context;

class PsLogUtil {

	public static int getDebugLevel(Context context)
	{
		return 2;
	}
	
	public static void appendMessage(Context context, String message, String depth)
	{
	}
}
