/*
 * Composes a framed picture for a Foon: the photo, if any, goes inside the inner frame area, the
 * frame asset is drawn over it, and four text fields are bent along arcs of that area.
 * getFramedImage picks the photo-less path when the Foon has no image and returns null on any
 * failure. drawText tries one line at the large size, else splits words over two lines at the
 * small size, then restores the large size for the next field.
 */
package com.pellevel.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.pellevel.model.Foon;
import com.pellevel.utils.Commons;

import java.io.InputStream;

public class FrameGenerator {
	public static final String ENTER="@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@";

	private static final int SIZE_SMALLEST = 27;
	private static final int SIZE_SMALL = 27;
	private static final int SIZE_BIG = 37;
	private static final boolean hudl = false;
	
	public static Bitmap getFramedImage(Context ctx, Foon f){
		try{
			return proccessBitmap(ctx,f,f.getImg()==null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Centres bm on a black w by h canvas; negative padding is clamped to 0, so a larger bitmap
	 * sits at the top-left and is cropped at the right and bottom.
	 */
	private static Bitmap getScaledBitmap(Bitmap bm,int w,int h){
		Bitmap output = Bitmap.createBitmap(w,h,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);


		canvas.drawColor(Color.BLACK);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xFFFFFFFF);
		
		float padX=(w-bm.getWidth())/2;
		padX=padX<0?0:padX;
		float padY=(h-bm.getHeight())/2;
		padY=padY<0?0:padY;
		canvas.drawBitmap(bm, padX, padY, paint);
		return output;
	}


	public static Bitmap proccessBitmap(Context ctx,Foon f, boolean withoutPic)
			throws Exception {
		
		
		final Bitmap frame;
		try (InputStream in = ctx.getAssets().open(f.getFramePath())) {
			frame = BitmapFactory.decodeStream(in);
		}
		final Bitmap output = Bitmap.createBitmap(frame.getWidth(),
				frame.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xFF000000);
		paint.setTextSize(SIZE_BIG);
		paint.setTextAlign(Paint.Align.CENTER);
		
	    paint.setTypeface(Typeface.SANS_SERIF);
		
		
		final RectF oval = Foon.INNER_FRAME;
		
		// With hudl false the photo is inset by the border width on every side.
		final int PADDING=hudl?0:Foon.BORDER_W;
		if(!withoutPic){
			Bitmap bm=f.getImg();
			// Sides only grow: a photo smaller than the inset area is stretched up to it, while a
			// larger one keeps its size and extends past the area.
			float w=Math.max(bm.getWidth(), oval.width()-2*PADDING);
			float h=Math.max(bm.getHeight(), oval.height()-2*PADDING);
			if(w!=bm.getWidth() || h!=bm.getHeight())
				bm=Bitmap.createScaledBitmap(bm, (int)w, (int)h, true);
			canvas.drawBitmap(bm,oval.left+PADDING, oval.top+PADDING, paint);
		}
		// The frame is painted after the photo, so it lies on top of it.
		canvas.drawBitmap(frame, 0, 0, paint);
		
		// Half the circumference for the oval's width; for example, width 300 gives (int)942.0/2 =
		// 471, each short field then gets 471/3-14 = 143 and the message 471-42 = 429.
		int circ = (int) (3.14 * oval.width()) / 2;
		int max = circ / 3 - (hudl?7:14);
		
		// Android arcs start at three o'clock and run clockwise, so starts of 180, 240 and 300
		// with 60-degree sweeps lay the three fields left to right across the top half.
		drawText(ctx,canvas,paint,oval, max, f.getTxtWho1(), 180,60, 0, 60, 0, 40, 0, 70,false);
		drawText(ctx,canvas,paint,oval, max, f.getTxtWhere2(), 240,60, 0, 60, 0, 40, 0, 70,false);
		drawText(ctx,canvas,paint,oval, max, f.getTxtWhen3(), 300,60, 0, 60, 0, 40, 0, 80,false);
		max = circ - (hudl?21:42);
		// A negative sweep from 180 runs counter-clockwise through the bottom, so the message
		// reads left to right along the lower half with a 75-character first line instead of 21.
		drawText(ctx,canvas,paint,oval, max, f.getTxtMsg4(), 180,-180, 0, -40, 0, -60, 0, hudl?-50:-30,true);
		return output;
	}
	
	private static void drawText(Context ctx,Canvas canvas, Paint paint,RectF oval, int max,String text,float startAngle,float sweepAngle, int x, int y, int x1, int y1, int x2, int y2,boolean smallest) {
		Log.e("MAX",paint.measureText(text)+"__"+max);
		final String[] arr=text.split(" ");
		Path circle = new Path();
		circle.addArc(oval, startAngle, sweepAngle);
		
		// One line is kept only if its width at the current large size is under max.
		if (paint.measureText(text) < max)
			canvas.drawTextOnPath(text, circle, x, y, paint);
		 else {
			paint.setTextSize(SIZE_SMALL);
			String txt1 = "", txt2 = "";
			// The character cap applies only to the first line; the second is limited by width
			// alone.
			int maxChar=smallest?75:21;
			// Words fill the first line, then the second; the rest is dropped
			for (int i = 0; i < arr.length; i++) {
				 
				final String temp1= txt1+ (txt1.length()>0?" ":"") + arr[i];
				final String temp2= txt2+ (txt2.length()>0?" ":"") + arr[i];
				
				// Once a word lands on the second line, later words never go back to the first,
				// which keeps word order, and a word fitting neither line stops the loop even if a
				// later one is shorter.
				if (txt2.length()==0 && paint.measureText(temp1) < max && temp1.length()<=maxChar)
					txt1 =temp1;
				else if(paint.measureText(temp2) < max)
					txt2 =temp2;
				else
					break;

			}
			// If the first word alone is too wide, both lines stay empty and nothing visible is
			// drawn.
			if(Commons.isEmpty(txt2))
				canvas.drawTextOnPath(txt1, circle, x, y, paint);
			else{
				canvas.drawTextOnPath(txt1, circle, x1, y1, paint);
				canvas.drawTextOnPath(txt2, circle, x2, y2, paint);
			}
		}
		// Restored in every case, since the fallback branch lowered it for this field only.
		paint.setTextSize(SIZE_BIG);
	}
	
}
