/*
 * Draws its image clipped to a circle with a ring around it, unless useDefaultStyle hands drawing
 * back to ImageView. onDraw paints the drawable into an offscreen layer, masks it with a cached
 * oval bitmap using DST_IN, then strokes the border circle on top. The attribute constructors read
 * border width and colour from the CircularImage attributes; the single-argument constructor keeps
 * the 10 px and #f2f2f2 field defaults.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnetra.luoyang.tianxia.teacherapp.R;

public class CircleImageView extends ImageView {
	/**
	 * DST_IN keeps destination pixels only where the mask is opaque, which is what cuts the image
	 * to the oval.
	 */
	private static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Paint paint;
	private Bitmap maskBitmap;
	private int borderWidth = 10;
	private int borderColor = Color.parseColor("#f2f2f2");
	private boolean useDefaultStyle = false;// 为true时按ImageView默认方式绘制

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularImage);
		borderColor = typedArray.getColor(R.styleable.CircularImage_border_color, borderColor);
		// The default is 2 dp rounded; at density 3.0 that is 6 px.
		borderWidth = typedArray.getDimensionPixelOffset(R.styleable.CircularImage_border_width, (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f));
		typedArray.recycle();
	}

	public void setUseDefaultStyle(boolean useDefaultStyle) {
		this.useDefaultStyle = useDefaultStyle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (useDefaultStyle) {
			super.onDraw(canvas);
			return;
		}
		Drawable drawable = getDrawable();
		// With no drawable or a nine-patch drawable, nothing is drawn in this mode, not even the
		// border.
		if (null != drawable&&!(drawable instanceof NinePatchDrawable)) {
			if (null == paint) {
				paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setAntiAlias(true);
				paint.setXfermode(xfermode);
			}

			int width = this.getWidth();
			int height = this.getHeight();
			// The offscreen layer limits DST_IN to the drawable's pixels; without it the mask
			// would also cut away whatever the parent drew beneath this view.
			int layer =canvas.saveLayer(0, 0, width, height, null,Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			drawable.setBounds(0,0,width,height);
			drawable.draw(canvas);
			
			// The mask is built at the size of the first draw and then reused; a later size change
			// keeps the old mask unless it was recycled.
			if (null == maskBitmap || maskBitmap.isRecycled()) {
				maskBitmap = createMaskBitmap(width, height);
			}
			canvas.drawBitmap(maskBitmap, 0f, 0f, paint);

			canvas.restoreToCount(layer);
			
			drawBorder(canvas, width, height);
		}
	}
	private void drawBorder(Canvas canvas, int width, int height) {// 画圆形边
		if (borderWidth != 0) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setAntiAlias(true);
			p.setColor(borderColor);
			p.setStrokeWidth(borderWidth);
			// The stroke straddles its radius: for width 100 and border 6 the radius is 47, so the
			// ring spans 44 to 50 from the centre and its outer edge touches the view's side.
			canvas.drawCircle(width >> 1, height >> 1, (width - borderWidth) >> 1, p);
		}
	}
	/** create a bitmap with a circle, used for the "dst" image */
	public Bitmap createMaskBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// The oval is inset by borderWidth minus 3, so with border 6 on a 100 px view it spans 3
		// to 97 and its edge runs 3 px under the ring.
		int mBorderThickness=borderWidth-3;
		canvas.drawOval(new RectF(mBorderThickness, mBorderThickness, width - mBorderThickness, height- mBorderThickness), paint);
		return bitmap;
	}
}
