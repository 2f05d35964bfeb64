/*
 * Chooses black or white for content drawn on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/** White for text or icons on a dark colour, black on a light one (by perceived brightness). */
	public static int getContrastColor(int color) {
		// Weighted sum over 1000, giving 0 to 255: #FFEB3B gives (255·299 + 235·587 + 59·114) /
		// 1000 = 220, so black.
		int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		return brightness >= 128 ? Color.BLACK : Color.WHITE;
	}
}
