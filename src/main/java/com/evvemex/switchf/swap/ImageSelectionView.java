/*
 * Draws a chosen image inside a decorative frame bitmap. The image is rescaled so its width is the
 * frame width divided by 1.4642; e.g. an 820 px frame gives about 560 px. Each draw clears an
 * offscreen buffer the size of the frame and places the image there at an offset of frame width /
 * 5.8571 and frame height / 7.4186. The buffer is then drawn with the frame on top of it. setImage
 * applies the same rescale to a replacement image.
 */
package com.evvemex.switchf.swap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

public class ImageSelectionView extends View {
	
	int offsetX, offsetY;
	float referenceFrameWidth =5.8571f;
	float referenceFrameHeight =7.4186f;
	float referenceImageScale=1.4642f;
	float aspectFactor=1.6528f;
	
	
	Bitmap selectedImage, frameBitmap;
	
	Bitmap compositeBitmap;
	Canvas compositeCanvas;
	
	public ImageSelectionView(Context context,Bitmap selectedImage) {
		
		super(context);
		
		this.selectedImage=selectedImage;
		offsetX=0;
		offsetY=0;
		frameBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.frame);
		 				
		
		
		compositeBitmap=Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		compositeCanvas = new Canvas(compositeBitmap);
		
		
		float scale=(frameBitmap.getWidth()*1.f)/referenceImageScale/(selectedImage.getWidth()*1.f);
		this.selectedImage=Bitmap.createScaledBitmap(selectedImage, (int) (selectedImage.getWidth()*scale), (int)(selectedImage.getHeight()*scale), true);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The buffer is cleared first so the previous image does not show around a newly set one.
		compositeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		float imageLeft=frameBitmap.getWidth()*1.f/(referenceFrameWidth*1.f);
		float imageTop=frameBitmap.getHeight()*1.f/(referenceFrameHeight*1.f);
		compositeCanvas.drawBitmap(selectedImage, imageLeft, imageTop, null);
		canvas.drawBitmap(compositeBitmap, 0,0,null);
		// The frame is drawn last so it covers the image's edges.
		canvas.drawBitmap(frameBitmap, 0,0,null);
		
		
		
		
		
	}
	
	
	protected Bitmap getImage(){
		return selectedImage;
	}
	
	protected void setImage(Bitmap editedBitmap){
		float scale=(frameBitmap.getWidth()*1.f)/referenceImageScale/(editedBitmap.getWidth()*1.f);
		selectedImage=Bitmap.createScaledBitmap(editedBitmap, (int) (editedBitmap.getWidth()*scale), (int)(editedBitmap.getHeight()*scale), true);
		
		invalidate();
	}

	/**
	 * Frees resources held by this class.
	 */
	final void recycle() {
		// All three bitmaps are released together, only when the selected image still exists;
		// onDraw must not run afterwards.
		if (this.selectedImage != null) {
			this.selectedImage.recycle();
			this.selectedImage = null;
			if(compositeBitmap!=null)
				compositeBitmap.recycle();
			compositeBitmap = null;
			if(frameBitmap!=null)
				frameBitmap.recycle();
			frameBitmap = null;
		}
		
	}
}
