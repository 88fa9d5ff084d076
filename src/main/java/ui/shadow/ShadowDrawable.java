/*
 * Paints a soft shadow as a layerless LayerDrawable, then draws getContent over it. draw sizes the
 * shadow from the canvas clip, fills bounds, centerX, centerY and cornerRadius, and only then
 * calls drawCorners and drawStraightEdges, which read that shared state. Each shape fades from the
 * colour to its fully transparent form.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;

public class ShadowDrawable extends LayerDrawable{

	public float sizeRatio;
	public int shadowSize;
	public int cornerRadius;
	public int maxRadius;

	public final Rect clipBounds = new Rect();
	public final Rect bounds = new Rect();

	/**
	 * Path, rects and paint are reused on every draw rather than allocated.
	 */
	public Path path = new Path();
	public RectF cornerRect = new RectF();
	public RectF edgeRect = new RectF();
	public Paint paint = new Paint();

	public int[] colors;
	public float[] stops;
	public float gradientStart = 0.2f;

	public int insetX;
	public float centerX, centerY;
	
	public boolean invalidated = false;

	public ShadowDrawable(int color, int radius){
		this();
		maxRadius = radius;
		// The second stop keeps the RGB but clears alpha, so the fade ends transparent; stops hold
		// full colour for the first 20% of each gradient.
		colors = new int[]{color, color & 0x00FFFFFF};
		stops = new float[]{gradientStart, 1f};
	}

	public ShadowDrawable(){
		super(new Drawable[0]);
	}
	
	@Override
	public boolean isProjected () {
		return true;
	}

	public final void drawStraightEdges(Canvas canvas){
		// Side strips only when space remains between the top and bottom corners; each gradient
		// runs from the inner edge outward.
		if (bounds.height() - cornerRadius*2 > 0f){
			//LEFT EDGE
			edgeRect.left = bounds.left;
			edgeRect.right = bounds.left + cornerRadius;
			edgeRect.top = bounds.top + cornerRadius;
			edgeRect.bottom = bounds.bottom - cornerRadius;
			paint.setShader(new LinearGradient(edgeRect.right, 0f, edgeRect.left, 0f, colors, stops, Shader.TileMode.CLAMP));
			canvas.drawRect(edgeRect, paint);
			//RIGHT EDGE
			RectFUtils.flipHorizontal(edgeRect, centerX);
			paint.setShader(new LinearGradient(edgeRect.left, 0f, edgeRect.right, 0f, colors, stops, Shader.TileMode.CLAMP));
			canvas.drawRect(edgeRect, paint);	
		}
		//BOTTOM EDGE
		edgeRect.left = bounds.left + cornerRadius;
		edgeRect.right = bounds.right - cornerRadius;
		edgeRect.top = bounds.bottom - cornerRadius;
		edgeRect.bottom = bounds.bottom;
		paint.setShader(new LinearGradient(0f, edgeRect.top, 0f, edgeRect.bottom, colors, stops, Shader.TileMode.CLAMP));
		canvas.drawRect(edgeRect, paint);
	}

	public final void drawCorners(Canvas canvas){
		cornerRect.left = bounds.left;
		cornerRect.right = bounds.left + cornerRadius*2;
		cornerRect.top = bounds.top;
		cornerRect.bottom = bounds.top + cornerRadius*2;
		// Starts top-left, then flips horizontally, vertically, horizontally, visiting top-right,
		// bottom-right and bottom-left. Angles 180, 270, 360, 450 pick the matching outer quarter
		// of each oval.
		for(int i = 0;i<4;i++){
			if(i != 0){
				if(i % 2 == 0){
					RectFUtils.flipVertical(cornerRect, centerY);					
				}else{
					RectFUtils.flipHorizontal(cornerRect, centerX);
				}
			}
			int angle = i * 90 + 180;
			path.reset();
			// Drawing from the centre makes a filled wedge that the radial gradient fades outward.
			path.moveTo(cornerRect.centerX(), cornerRect.centerY());
			path.arcTo(cornerRect, angle, 90f, false);
			path.close();
			paint.setShader(new RadialGradient(cornerRect.centerX(), cornerRect.centerY(), cornerRadius, colors, stops, Shader.TileMode.CLAMP));
			canvas.drawPath(path, paint);
		}
	}
	
	@Override
	public void draw (@NonNull Canvas canvas){
		canvas.getClipBounds(clipBounds);
		// Clip height 100 gives shadowSize 24, sizeRatio 1.24; with maxRadius 20 the radius is 24,
		// raised to 28 (24 × 1.2, truncated); insetX is 14, bounds height 124.
		shadowSize = (int) (clipBounds.height()/5f + 4f);
		sizeRatio = (float) (clipBounds.height() + shadowSize) / clipBounds.height();
		// The radius is capped at half the clip height for this draw only; maxRadius keeps its value.
		cornerRadius = (int) (sizeRatio*Math.min(maxRadius, clipBounds.height() /2));
		cornerRadius = Math.max(cornerRadius, (int)(shadowSize * 1.2));
		insetX = (int) (shadowSize * sizeRatio /2f);
		bounds.left = clipBounds.left - insetX;
		bounds.top = clipBounds.top;
		bounds.right = clipBounds.right + insetX;
		bounds.bottom = clipBounds.bottom + shadowSize;
		
		// Keeps the top and bottom corners from overlapping.
		cornerRadius = Math.min(cornerRadius, bounds.height() / 2);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		centerX = bounds.exactCenterX();
		centerY = bounds.exactCenterY();
		drawCorners(canvas);
		drawStraightEdges(canvas);
		getContent().draw(canvas);
		// Requests one redraw after the first draw; without the flag every draw would schedule
		// another.
		if (!invalidated){
			invalidateSelf();
			invalidated = true;
		}
	}

	// Supplied by subclasses: the drawable painted over the shadow.
	public Drawable getContent(){
		throw null;
	}
}
