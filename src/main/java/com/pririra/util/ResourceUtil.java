package com.pririra.util;

import android.content.Context;

/**
 * Looks up the app's resources by type and name.
 */
public final class ResourceUtil {
	private ResourceUtil() {
	}

	/**
	 * @return the resource id, or 0 when there is none
	 */
	public static int getIdentifier(Context context, String type, String name) {
		if (context == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
