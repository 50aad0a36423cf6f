/*
 * Lets the user pick a rectangle on an image and cuts it out. The image is drawn centered, with a
 * dashed frame and four edge handles over it. onTouch decides on each down whether a handle or the
 * frame's inside was hit. Later moves then shift one edge or the whole frame, always staying
 * inside the image and never letting an edge come within 40 px of its opposite. onDraw copies the
 * float edges into cropRect, which the hit tests and cropImage read. cropImage cuts that rectangle
 * out of the source, scales it to fit, and switches onDraw to showing the result.
 */
package com.evvemex.switchf.swap;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CropView extends View implements View.OnTouchListener {

	Bitmap sourceImage, handleBitmap, croppedBitmap;
	Paint borderPaint = new Paint();

	Rect cropRect;
	/**
	 * Live frame edges in view pixels, changed by drags; cropRect gets them as ints only at the
	 * next onDraw.
	 */
	float cropLeft, cropTop, cropRight, cropBottom;
	/**
	 * Screen bounds of the centered source image, used to keep the frame inside it.
	 */
	int imageLeft, imageRight, imageTop, imageBottom;
	/**
	 * Which handle the current drag holds, one of the *_POINT_TOUCH values; read only while
	 * dragging is true.
	 */
	int activePoint;
	/**
	 * cropping switches onDraw to the cropped result.
	 */
	boolean dragging, cropping, needsClear;
	int lastTouchX, lastTouchY, viewHeight, viewWidth;
	float deltaX, deltaY;
	public static final int LEFT_POINT_TOUCH = 1;
	public static final int TOP_POINT_TOUCH = 2;
	public static final int RIGHT_POINT_TOUCH = 3;
	public static final int BOTTOM_POINT_TOUCH = 4;

	public CropView(Context context, int w, int h, Bitmap image) {
		super(context);

		Log.i("test", "image in oncreate " + image);
		this.sourceImage = image;
		this.handleBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.radio);

		viewHeight = h;
		viewWidth = w;

		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(8);
		borderPaint.setPathEffect(new DashPathEffect(new float[] { 20, 20, 20 },
				0)); // dash and gap lengths
		cropRect = new Rect();

		// The frame starts at half the image size, centered; e.g. w = 1080 and an 800 px wide
		// image give 340 to 740, inside image bounds 140 to 940.
		cropLeft = (int) (w * 0.5f - image.getWidth() * .25f);
		cropTop = (int) (h * 0.5f - image.getHeight() * .25f);
		cropRight = (int) (w * 0.5f + image.getWidth() * .25f);
		cropBottom = (int) (h * 0.5f + image.getHeight() * .25f);

		imageLeft = (int) (w * 0.5f - image.getWidth() * .5f);
		imageTop = (int) (h * 0.5f - image.getHeight() * .5f);
		imageRight = (int) (w * 0.5f + image.getWidth() * .5f);
		imageBottom = (int) (h * 0.5f + image.getHeight() * .5f);

		this.setOnTouchListener(this);
		invalidate();

	}


	void setImage(Bitmap image) {
		this.sourceImage = image;
	}


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		canvas.drawColor(Color.TRANSPARENT);
		if(!cropping){
			canvas.drawBitmap(sourceImage, viewWidth * 0.5f
					- sourceImage.getWidth() * 0.5f, viewHeight * 0.5f
					- sourceImage.getHeight() * 0.5f, null);

			// cropRect is refreshed only here, so the touch tests and cropImage use the frame as
			// it was last drawn.
			cropRect.set((int) cropLeft, (int) cropTop, (int) cropRight,
					(int) cropBottom);

			// Handles sit at the midpoints of the top, right, bottom and left edges, each centered
			// on that edge; the handle's width is used for both axes.
			canvas.drawBitmap(handleBitmap,
					cropRect.left + cropRect.width() / 2 - handleBitmap.getWidth()
							/ 2, cropRect.top - handleBitmap.getWidth() / 2, null);
			canvas.drawBitmap(handleBitmap, cropRect.right
					- handleBitmap.getWidth() / 2, cropRect.top
					+ cropRect.height() / 2 - handleBitmap.getWidth() / 2, null);
			canvas.drawBitmap(handleBitmap,
					cropRect.left + cropRect.width() / 2 - handleBitmap.getWidth()
							/ 2, cropRect.bottom - handleBitmap.getWidth() / 2, null);
			canvas.drawBitmap(handleBitmap, cropRect.left - handleBitmap.getWidth()
					/ 2, cropRect.height() / 2 + cropRect.top - handleBitmap.getWidth() / 2, null);
			canvas.drawRect(cropRect, borderPaint);// draw crop frame here

			if (needsClear) {
				// CLEAR mode wipes everything drawn so far in this pass, then the flag resets.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// to clear the
				// previous canvas
				// drawing
				needsClear = false;
			}
		}
		else{
			canvas.drawBitmap(croppedBitmap, viewWidth * 0.5f
					- croppedBitmap.getWidth() * 0.5f, viewHeight * 0.5f
					- croppedBitmap.getHeight() * 0.5f, null);
			 
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {

			Log.i("onto", "just on ondown view x is " + (int) event.getX()+" left is "+cropRect.left);
			// Each handle's hit box is its bitmap square plus 20 px of slack on every side; the
			// checks run left, right, top, bottom, and the first match wins.
			if (((int) event.getX() > cropRect.left - handleBitmap.getWidth()
					/ 2 - 20)
					&& ((int) event.getX() < cropRect.left
							+ handleBitmap.getWidth() / 2 + 20)
					&& ((int) event.getY() > cropRect.top + cropRect.height()
							/ 2 - handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getY() < cropRect.top + cropRect.height()
							/ 2 + handleBitmap.getWidth() / 2 + 20)) {
				Log.i("onto", "left point touch");
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				dragging = true;
				activePoint = LEFT_POINT_TOUCH;
				handled = true;
			} else if (((int) event.getX() > cropRect.right
					- handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getX() < cropRect.right
							+ handleBitmap.getWidth() / 2 + 20)
					&& ((int) event.getY() > cropRect.top + cropRect.height()
							/ 2 - handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getY() < cropRect.top + cropRect.height()
							/ 2 + handleBitmap.getWidth() / 2 + 20)) {
				Log.i("onto", "right point touch");
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				dragging = true;
				activePoint = RIGHT_POINT_TOUCH;
				handled = true;
			} else if (((int) event.getX() > cropRect.left + cropRect.width()
					* .5f - handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getX() < cropRect.left + cropRect.width()
							* .5f + handleBitmap.getWidth() / 2 + 20)
					&& ((int) event.getY() > cropRect.top
							- handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getY() < cropRect.top
							+ handleBitmap.getWidth() / 2 + 20)) {
				Log.i("onto", "top point touch");
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				dragging = true;
				activePoint = TOP_POINT_TOUCH;
				handled = true;
			} else if (((int) event.getX() > cropRect.left + cropRect.width()
					* .5f - handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getX() < cropRect.left + cropRect.width()
							* .5f + handleBitmap.getWidth() / 2 + 20)
					&& ((int) event.getY() > cropRect.bottom
							- handleBitmap.getWidth() / 2 - 20)
					&& ((int) event.getY() < cropRect.bottom
							+ handleBitmap.getWidth() / 2 + 20)) {
				Log.i("onto", "bottom point touch");
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				dragging = true;
				activePoint = BOTTOM_POINT_TOUCH;
				handled = true;
			} else if (((int) event.getX() > cropRect.left)
					&& ((int) event.getX() < cropRect.right)
					&& ((int) event.getY() > cropRect.top)
					&& ((int) event.getY() < cropRect.bottom)) {
				lastTouchX = (int) event.getX();
				lastTouchY = (int) event.getY();
				handled = true;
			} else {
				handled = false;
			}
			break;
		}

		case MotionEvent.ACTION_UP: {

			dragging = false;
			deltaX = 0;
			deltaY = 0;
			// Resetting dragging here makes the next gesture choose a new handle or frame move on
			// its own down.
			handled = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			// lastTouchX/lastTouchY are updated at the end of every move, so each delta is only
			// the step since the previous event.
			deltaX = event.getX() - lastTouchX;
			deltaY = event.getY() - lastTouchY;

			Log.i("onto", "onmove x is " + event.getX() + " y " + event.getY()
					+ " initx  " + lastTouchX + " inity " + lastTouchY
					+ " dx is " + deltaX + " dy " + deltaY);
			// With no handle held, the frame moves only while the finger is inside the image, and
			// only along an axis where both its edges stay within the image bounds.
			if (!dragging) {
				if (event.getX() >= imageLeft && event.getX() <= imageRight
						&& event.getY() >= imageTop
						&& event.getY() <= imageBottom) {
					Log.i("onto", "inside touch");
					// Each axis is checked on its own: a step that would push either edge out of
					// the image is dropped for that axis only, not clamped.
					if ((cropLeft + deltaX >= imageLeft
							&& cropRight + deltaX <= imageRight)) {
						cropLeft += deltaX;
						cropRight += deltaX;
					}
					if ((cropTop + deltaY >= imageTop
							&& cropBottom + deltaY <= imageBottom)) {
						Log.i("see", "rect top " + (cropTop + deltaY)
								+ " image top " + imageTop);
						cropTop += deltaY;
						cropBottom += deltaY;
					}

				}

			} else {
				switch (activePoint) {

				case LEFT_POINT_TOUCH:
					// A step is rejected whole if it would bring the edge within 40 px of the
					// opposite edge; e.g. left 400, right 450, deltaX −15 gives 435, which is not
					// above 440, so the right edge stays.
					if (cropLeft + deltaX < cropRight - 40) {
						if (cropLeft + deltaX >= imageLeft) {
							cropLeft += deltaX;

						}
					}
					break;
				case RIGHT_POINT_TOUCH:
					if (cropRight + deltaX > cropLeft + 40) {
						if (cropRight + deltaX <= imageRight) {
							cropRight += deltaX;
						}
					}
					break;
				case TOP_POINT_TOUCH:
					if (cropTop + deltaY < cropBottom - 40) {
						if (cropTop + deltaY >= imageTop) {
							cropTop += deltaY;
						}
					}
					break;
				case BOTTOM_POINT_TOUCH:
					if (cropBottom + deltaY > cropTop + 40) {
						if (cropBottom + deltaY <= imageBottom) {
							cropBottom += deltaY;
						}
					}
					break;
				}
			}

			lastTouchX = (int) event.getX();
			lastTouchY = (int) event.getY();
			invalidate();
			handled = true;
			break;
		}

		default:
			handled = false;
		}
		return handled;
	}

	public final Bitmap cropImage() {
		
		cropping=true;
		Log.i("tag ",
				"before width  " + sourceImage.getWidth() + " hei "
						+ sourceImage.getHeight());
		// Fits the crop into the full view width and 80% of the view height without distortion.
		float scaleFactorWidth = (viewWidth * 1.f)
				/ (float) (cropRect.right - cropRect.left);
		float scaleFactorHeight = (viewHeight * .8f)
				/ (float) (cropRect.bottom - cropRect.top);

		// The smaller factor wins; e.g. a 400 × 300 crop on a 1080 × 1920 view gives 2.7 against
		// 5.12, so the result is 1080 × 810.
		float scaleFactor = Math.min(scaleFactorWidth, scaleFactorHeight);
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scaleFactor, scaleFactor);
		// Subtracting the image's on-screen origin turns view coordinates into pixel coordinates
		// in sourceImage.
		croppedBitmap = Bitmap.createBitmap(sourceImage, cropRect.left
				- imageLeft, cropRect.top - imageTop, cropRect.right
				- cropRect.left, cropRect.bottom - cropRect.top, scaleMatrix,
				true);

		System.gc();
		invalidate();
		return croppedBitmap;
	}

}
