/*
 * Shows a photo scaled, rotated and moved so that a detected face sits under a fixed marker image,
 * and lets the user adjust it by touch. The constructor runs face detection on the bitmap, then
 * uses the first face's eye distance and midpoint to set the starting scale and image center.
 * One-finger drags move imageCenterX/imageCenterY, and two-finger gestures feed the pinch scale
 * and the rotation angle; onDraw reads all three each frame. getBitmapFromView captures the view
 * without the marker, while getBitmap redraws the face-aligned image at the current scale with no
 * rotation.
 */
package com.evvemex.switchf.swap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CoordinatesView extends View implements View.OnTouchListener {
	
	
	/**
	 * Zoom applied around the image center; set in the constructor from the eye distance and
	 * multiplied by each pinch step.
	 */
	float scaleFactor=1.f;
	int viewWidth, viewHeight;
	Bitmap originalBitmap, image;
	float drawingPointX, drawingPointY;
	Context context;
	/**
	 * Set only while getBitmapFromView renders, so the captured bitmap leaves out the marker.
	 */
	boolean hideMarker;
	
	Marker marker;
	
	/**
	 * Fixed reference sizes in pixels; referenceEyeDistance is the divisor that turns one third of
	 * the screen width into markerSize.
	 */
	float referenceHeight=140, referenceWidth=363, referenceEyeDistance=223, imageCenterX, imageCenterY, markerSize , markerHeight=144, markerWidth=144;
	float lastTouchX, lastTouchY;
	
	protected Bitmap getImage() {
		return image;
	}
	protected void setImage(Bitmap editBitmap) {
		this.image = editBitmap;
	}
	ScaleGestureDetector scaleDetector;
	float currentAngle, lastAngle, rotationAngle=0.0f;
	/**
	 * Per-face midpoints and eye distances from detectFaces; index 0 is the face used for
	 * alignment, and the arrays always hold at least one entry.
	 */
	float faceCenterX[], faceCenterY[], eyeDistances[];
	int faceCount = 0, measureCount;

	public CoordinatesView(Context context, Bitmap originalBitmap) {
		super(context);
		this.context = context;

		this.image =originalBitmap;
		
		// Sizes come from the whole display rather than the view, so the context must be an
		// Activity or the cast fails.
		DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        

        viewWidth = displaymetrics.widthPixels;
        viewHeight = displaymetrics.heightPixels ;
		 
		// Must run before the eyeDistances and faceCenter reads below, since detectFaces creates
		// those arrays.
		detectFaces(originalBitmap);
		
		this.originalBitmap = originalBitmap;
		
		
		Log.i("tag","originalbitmap "+originalBitmap);
	    
		// For example, a 1080 px wide display gives 1080 × 0.33 / 223 ≈ 1.598.
		markerSize=(viewWidth*0.33f)/referenceEyeDistance;
		
		
		Log.i("cor","after coordinate size h"+viewWidth+" w "+viewHeight+" human w "+originalBitmap.getWidth()+" human h "+originalBitmap.getHeight()+ " eyedis "+eyeDistances[0] );
		
	
		
		
		ScaleListener scaleListener = new ScaleListener();
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
		
		this.setOnTouchListener(this);
		
		// Works out to viewWidth × 0.33 / eye distance, so the face's eyes span one third of the
		// screen; with 1080 px and an eye distance of 100 px that is 3.564.
		scaleFactor=(markerSize*referenceEyeDistance)/eyeDistances[0];
		
		// The marker area is the full width and 80% of the display height, matching the height of
		// both captured bitmaps.
		marker=new Marker(context, markerSize, viewWidth, (int)(viewHeight*.8f));
		// The bitmap is drawn with its top-left at the center minus half its size, so this center
		// puts the face midpoint exactly on the marker center before scaling and rotation.
		imageCenterX=(marker.getCenterX()-faceCenterX[0])+originalBitmap.getWidth()*0.5f;
		imageCenterY=(marker.centerY-faceCenterY[0])+originalBitmap.getHeight()*0.5f;

	}
	


	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Log.i("tag","inside draw originalbitmap "+originalBitmap);
		
		if (originalBitmap != null) {
		
			canvas.save();
			// Scale then rotate about the same center, so zooming and turning keep the image
			// center fixed on screen.
			canvas.scale(scaleFactor, scaleFactor, imageCenterX, imageCenterY);
			canvas.rotate(rotationAngle, imageCenterX, imageCenterY);
			canvas.drawBitmap(originalBitmap, imageCenterX-originalBitmap.getWidth()*0.5f, imageCenterY-originalBitmap.getHeight()*0.5f, null);
			canvas.restore();
			// The marker is drawn after restore, so it stays centered in its area and is not
			// affected by the image's scale or rotation.
			if(!hideMarker)
			canvas.drawBitmap(marker.bitmap, (marker.areaWidth*0.5f -marker.bitmap.getWidth()*0.5f),
					(marker.areaHeight*0.5f-marker.bitmap.getHeight()*0.5f), null);
		}
	}

	final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(ScaleGestureDetector detector) {
            // Steps multiply, so two pinches of 1.1 and 0.9 leave the scale at 0.99 of its
            // previous value.
            scaleFactor *= detector.getScaleFactor();
           
            invalidate();
            return true;
        }
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// One finger pans; any other pointer count goes to the pinch detector and the rotation
		// tracking.
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN: {
				
				
				final float touchX = event.getX();
				final float touchY = event.getY();
				boolean insideTouch=false;
				
				// Hit box of the scaled image around its center, ignoring rotation; e.g. a 400 px
				// wide bitmap at scale 2 centered at 540 spans 140 to 940.
				double left=imageCenterX-(originalBitmap.getWidth()*scaleFactor)/2;
				double right=imageCenterX+(originalBitmap.getWidth()*scaleFactor)/2;
				double top=imageCenterY-(originalBitmap.getHeight()*scaleFactor)/2;
				double bottom=imageCenterY+(originalBitmap.getHeight()*scaleFactor)/2;
				Log.i("istouch","imagecenterX "+imageCenterX+" imagecenterY "+imageCenterY);
				if( left<=touchX && touchX<=right && top<=touchY &&touchY<=bottom){
					insideTouch=true;
					Log.i("istouch","touch true");
					lastTouchX = touchX;
					lastTouchY = touchY;
				}else{
					insideTouch=false;
					Log.i("istouch","touch false");
				}
				// Returning false for a touch outside the image leaves the gesture unclaimed by
				// this listener.
				return insideTouch;
			}

			case MotionEvent.ACTION_MOVE: {

				final float x = event.getX();
				final float deltaX = lastTouchX - x;
				
				// The finger movement is divided by scaleFactor before it shifts the center.
				imageCenterX-=deltaX/scaleFactor;
				lastTouchX = x;
				
			

					final float y = event.getY();
					float deltaY = lastTouchY - y;
					
					imageCenterY-=deltaY/scaleFactor;
					
					

					lastTouchY = y;

					Log.d("kbc","imagecenterY "+imageCenterY);

					invalidate();	// run the draw method again

					return true;
			}
			}
		}
		else{
			// Every multi-touch event goes to the scale detector first, so pinch scaling and
			// rotation are updated from the same move.
			scaleDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				
				lastAngle=0.0f;
				return true;
			}
			case MotionEvent.ACTION_MOVE: {

				// Angle in degrees of the line from the second pointer to the first, in the range
				// −180 to 180.
				final double radians = Math.atan2(event.getY(0) - event.getY(1),
						event.getX(0) - event.getX(1));
				currentAngle = (float) Math.toDegrees(radians);
				float deltaAngle=currentAngle-lastAngle;
				

				setAngle(deltaAngle);		// update the rotation angle

				// Stored even when setAngle rejects the delta, so the next move measures from this
				// angle instead of the old one.
				lastAngle = currentAngle;

				Log.d("angle","new "+currentAngle+" pre "+lastAngle +" dA "+deltaAngle);
				invalidate();	// run the draw method again
				return true;
				}
			}
			
		}
		
		
		return false;
		
	}

	/**
	 * Adds the change to the total rotation, but drops any single step larger than 20 degrees
	 * either way.
	 */
	public void setAngle(float deltaAngle) {
		
			// Large jumps are discarded, such as the first move after lastAngle is reset to 0, or
			// the angle wrapping from 179 to −179 (a 358 degree step).
			if(deltaAngle>20.0f || deltaAngle<-20.0f){
				
			}
			else{
				rotationAngle += deltaAngle;
			}
		

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = getWidth();
		int desiredHeight = getHeight();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) == 0 ? desiredWidth : MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) == 0 ? desiredHeight : MeasureSpec.getSize(heightMeasureSpec);
        
        // measureCount makes the layout details log only on the first measure pass.
        if(measureCount==0){
        	Log.i("kbc", "initial imagecenterX "+imageCenterX +" imagecenterY "+imageCenterY);
    		Log.i("kbc"," coordx "+faceCenterX[0]+" coordY1[0] "+faceCenterY[0]+"image w "+originalBitmap.getWidth()+"image h "+originalBitmap.getHeight()+" marker midx "+ marker.getCenterX() +" marker mid y "+ marker.centerY);
    		measureCount++;
        }
		Log.i("onmeas", "onmeasure called w"+widthSize+" h "+heightSize);
		
		// The sizes worked out above are only logged; the measured size comes from the default
		// View handling.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		
	}
	protected float getScaleFactor() {
		return scaleFactor;
	}

	protected float getAngle() {
		return rotationAngle;
	}

	/**
	 * Horizontal offset from the marker area's center to the image center; positive when the image
	 * sits left of it.
	 */
	protected float getDisX() {
		return (marker.areaWidth*0.5f -imageCenterX);
	}
	
	protected float getCenterX() {
		return (imageCenterX);
	}
	protected float getCenterY() {
		return (imageCenterY);
	}
	protected float getDisY() {
		return (marker.areaHeight*0.5f-imageCenterY);
	}

	public void detectFaces(Bitmap editBitmap) {
				// FaceDetector returns at most this many faces.
				int NUMBER_OF_FACES = 10;
				faceCount = 0;
				Log.i("tag", " editBitmap null "+editBitmap);
				
				int height = editBitmap.getHeight();
				int width = editBitmap.getWidth();
				
				
				
				Log.d("check","toGrayscale before "+width);
				
				// the face detector needs an even bitmap width
				if(width%2!=0)
					width--;
				
				Log.d("check","toGrayscale after "+width);
				
				// android.media.FaceDetector only accepts RGB_565 bitmaps, so the source is
				// redrawn into one, with zero saturation making it grayscale.
				Bitmap bmpFaceDetect = Bitmap.createBitmap(width, height,
						Bitmap.Config.RGB_565);
				Canvas c = new Canvas(bmpFaceDetect);
				Paint paint = new Paint();
				ColorMatrix cm = new ColorMatrix();
				cm.setSaturation(0);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
				paint.setColorFilter(f);
				c.drawBitmap(editBitmap, 0, 0, paint);
				Log.i("size","bit w "+editBitmap.getWidth()+"bit h "+editBitmap.getHeight()+" bmpfd w "+bmpFaceDetect.getWidth()+" bmpfd h "+bmpFaceDetect.getHeight());
				FaceDetector.Face[] faces = new FaceDetector.Face[NUMBER_OF_FACES];
				FaceDetector faceDetector = new FaceDetector(bmpFaceDetect.getWidth(),
				bmpFaceDetect.getHeight(), NUMBER_OF_FACES);
				// faceCount is how many entries of faces were filled, so only indices below it are
				// read.
				faceCount = faceDetector.findFaces(bmpFaceDetect, faces);
				faceCenterX = new float[faceCount];
				faceCenterY = new float[faceCount];
				eyeDistances = new float[faceCount];
				
				
				
				System.gc();
				Log.d("FaceSwap", "No. of facedetected " + faceCount);
				if (faceCount != 0) {
					for (int i = 0; i < faceCount; i++) {
						FaceDetector.Face face = faces[i];
						PointF midPoint = new PointF();
						face.getMidPoint(midPoint);
						eyeDistances[i] = face.eyesDistance();
						faceCenterX[i] = midPoint.x;
						faceCenterY[i] = midPoint.y;
						
					}
				}
				// Fallback puts the face at the horizontal middle and a quarter of the way down,
				// with an eye distance of one third of the screen width, so scaleFactor starts at
				// about the marker scale.
				if(faceCount==0) {
					// no face found: fall back to a default face position
					faceCenterX = new float[1];
					faceCenterY = new float[1];
					eyeDistances = new float[1];
					eyeDistances[0]=viewWidth*0.33f;
					faceCenterX[0]=viewWidth*0.5f;
					faceCenterY[0]=viewHeight*0.25f;

					Log.i("tag", " eyedistance "+eyeDistances[0] +" coordx1 "+faceCenterX[0]+" coordy "+faceCenterY[0]+" w "+viewWidth);
				}
				
				invalidate();
				 
	}
	protected float getDrawingPointX() {
		return drawingPointX;
	}
	protected float getDrawingPointY() {
		return drawingPointY;
	}
	protected void setDrawingPointX(float drawingPointX) {
		this.drawingPointX=drawingPointX;
	}
	protected void setDrawingPointY(float drawingPointY) {
		this.drawingPointY=drawingPointY;
	}
	
	
	
public Bitmap getBitmapFromView() {
		
		// draw(canvas) below calls onDraw synchronously, so the flag is seen in this capture and
		// cleared right after.
		hideMarker=true;
		invalidate();
        //Define a bitmap with the same size as the view
		
		Bitmap returnedBitmap = Bitmap.createBitmap(this.getWidth(), (int)(viewHeight*.8f), Bitmap.Config.ARGB_8888);
       //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
       //Get the view's background
        
        Drawable bgDrawable =this.getBackground();
        if (bgDrawable!=null)
         //has background drawable, then draw it on the canvas
        	bgDrawable.draw(canvas);
        else
         //does not have background drawable, then draw white background on the canvas
        	canvas.drawColor(Color.WHITE);
       // draw the view on the canvas
        this.draw(canvas);
       
        // Copies the marker's point so callers can read it through getDrawingPointX.
        drawingPointX=marker.pointX;

        
        hideMarker=false;
        //return the bitmap
        return returnedBitmap;
    }

public Bitmap getBitmap() {
	
	invalidate();
	Bitmap returnedBitmap=Bitmap.createBitmap(viewWidth, (int)(viewHeight*.8f), Bitmap.Config.ARGB_8888);
	Canvas c= new Canvas(returnedBitmap);
	
	
	c.save();
	
	// Puts the center back at the constructor's face-aligned position, undoing any drag.
	imageCenterX=(marker.getCenterX()-faceCenterX[0])+originalBitmap.getWidth()*0.5f;
	imageCenterY=(marker.centerY-faceCenterY[0])+originalBitmap.getHeight()*0.5f;
	
	// Scales about the horizontal center and the marker's center row, so the face row stays on the
	// marker while the image grows or shrinks.
	c.scale(scaleFactor, scaleFactor, viewWidth*0.5f ,marker.centerY);
	// The bitmap is centered horizontally, and its top is placed so that row faceCenterY[0] lands
	// on marker.centerY.
	c.drawBitmap(originalBitmap,returnedBitmap.getWidth()*0.5f - originalBitmap.getWidth()*0.5f ,marker.centerY-(faceCenterY[0]),null);
	
	
	c.restore();
	
	return returnedBitmap;
}
/**
 * Frees resources held by this class.
 */
final void recycle() {
	// After this onDraw's null check skips all drawing; the guard also keeps a second call from
	// touching the already-released marker bitmap.
	if (this.originalBitmap != null) {
		this.originalBitmap.recycle();
		this.originalBitmap = null;
		this.image.recycle();
		this.image = null;
		marker.bitmap.recycle();
		marker.bitmap = null;
	}
	
}
}
