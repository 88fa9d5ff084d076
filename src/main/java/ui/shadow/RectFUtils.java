/*
 * Mirrors a rectangle across a vertical or horizontal line, in place.
 */
package ui.shadow;

import android.graphics.RectF;

public class RectFUtils {
	public static void flipHorizontal(RectF rect, float axis){
		float left = rect.left;
		float right = rect.right;
		// The old right becomes the new left so left stays at most right; axis 10, left 2, right 4
		// gives 16 to 18.
		rect.left = 2f*axis - right;
		rect.right = 2f*axis - left;
	}

	public static void flipVertical(RectF rect, float axis){
		float top = rect.top;
		float bottom = rect.bottom;
		rect.top = 2f*axis - bottom;
		rect.bottom = 2f*axis - top;
	}
}
