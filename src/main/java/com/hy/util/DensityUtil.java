/*
 * Density conversion helper that cannot be instantiated.
 */
package com.hy.util;

import android.content.Context;

public final class DensityUtil {
	private DensityUtil() {
	}

	/** dp to pixels, rounded. */
	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before truncating rounds, e.g. 10.5 dp at density 1.5 is 15.75, giving 16.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
	}
}
