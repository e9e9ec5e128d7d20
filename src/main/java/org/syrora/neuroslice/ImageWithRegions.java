package org.syrora.neuroslice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image whose regions are given by an index image of the same picture: a pixel's red value is
 * the number of the region it belongs to, and red 255 is no region. The index may have another
 * size than the picture; coordinates are scaled between the two.
 */
public class ImageWithRegions extends ImageView
{
	static final int NO_REGION = 255;
	static final int MASK_COLOR = Color.argb(128, 255, 255, 0);
	
	Bitmap index;
	IndexedImageListener listener;
	boolean showAllAreas = false;
	
	int highlightArea = -1;
	/** One translucent mask per region number, the size of the index; null where no region. */
	Bitmap [] masks = new Bitmap[0];
	
	public ImageWithRegions(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Reads the index once and builds a mask for each region number found in it.
	 */
	public void createRegions()
	{
		int w = index.getWidth();
		int h = index.getHeight();
		int [] pixels = new int[w * h];
		index.getPixels(pixels, 0, w, 0, 0, w, h);
		
		int [][] regionPixels = new int[NO_REGION][];
		int count = 0;
		for (int i = 0; i < pixels.length; i++)
		{
			int region = Color.red(pixels[i]);
			if (region == NO_REGION)
				continue;
			if (regionPixels[region] == null)
				regionPixels[region] = new int[w * h];
			regionPixels[region][i] = MASK_COLOR;
			count = Math.max(count, region + 1);
		}
		
		Bitmap [] newMasks = new Bitmap[count];
		for (int region = 0; region < count; region++)
			if (regionPixels[region] != null)
				newMasks[region] = Bitmap.createBitmap(regionPixels[region], w, h, Bitmap.Config.ARGB_8888);
		masks = newMasks;
		postInvalidate();
	}
	
	public void setHighlightArea(int area)
	{
		highlightArea = area;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Drawable picture = getDrawable();
		if (picture == null || index == null)
			return;
		
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(getImageMatrix());
		canvas.scale((float) picture.getIntrinsicWidth() / index.getWidth(),
				(float) picture.getIntrinsicHeight() / index.getHeight());
		for (int region = 0; region < masks.length; region++)
			if (isShown(region))
				canvas.drawBitmap(masks[region], 0, 0, null);
		canvas.restore();
	}
	
	/**
	 * Whether the region is drawn over the picture: all of them while showAllAreas is set, else
	 * the highlighted one, where the index has it.
	 */
	boolean isShown(int region)
	{
		return region >= 0 && region < masks.length && masks[region] != null
				&& (showAllAreas || region == highlightArea);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		if (listener != null)
			listener.indexedImageEvent(regionAt(event.getX(), event.getY()));
		return true;
	}
	
	/**
	 * The region under a point of the view, or -1 outside the picture or where no region is.
	 */
	int regionAt(float x, float y)
	{
		// The listener is set only once the picture, the index and the regions are in place.
		Drawable picture = getDrawable();
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		float [] point = { x - getPaddingLeft(), y - getPaddingTop() };
		inverse.mapPoints(point);
		
		int ix = (int) Math.floor(point[0] * index.getWidth() / picture.getIntrinsicWidth());
		int iy = (int) Math.floor(point[1] * index.getHeight() / picture.getIntrinsicHeight());
		if (ix < 0 || iy < 0 || ix >= index.getWidth() || iy >= index.getHeight())
			return -1;
		int region = Color.red(index.getPixel(ix, iy));
		return region == NO_REGION ? -1 : region;
	}
}
