/*
 * Converts between dp and pixels from the screen's densityDpi, rescales bitmaps against a 240 dpi
 * base, and reads screen size and status bar height. The bitmap paths decode through BitmapManage
 * and give null when no bitmap comes out.
 */
package com.mivinex.call.theme.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class DimensioningUtil {
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * 
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context context, float dipValue) {
		// densityDpi over 160 gives pixels per dp. At 480 dpi, 8 dp becomes 8 * 3 = 24 px, and the
		// int cast cuts off any fraction.
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		return (int) (dipValue * (scale / 160));
	}


	/**
	 * Unlike dip2px, the divisor depends on the density bucket: below 160 dpi it is 320, below 240
	 * it is 280, and otherwise 160. A value of 10 gives 3 at 120 dpi, 7 at 200 dpi and 20 at 320
	 * dpi.
	 */
	public static int DimensionZoom(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		int baseX;
		if(scale < 160){
			baseX = 320;
		}else if(scale < 240){
			baseX = 280;
		}else{
			baseX = 160;
		}
		return (int) (dipValue * (scale / baseX));
	}

	/**
	 * 根据手机的分辨率从 px 的单位 转成为 dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		// This is the inverse of dip2px: 24 px at 480 dpi gives 8, and results are truncated
		// toward zero.
		return (int) (pxValue * 160 / scale);
	}
	
	public static Bitmap getZoomBitmapFormAssets(Context context, String fileName){

		InputStream file;
		Bitmap zoomBitmap = null;
		try {
			// BitmapManage.getBitmap closes the stream after decoding. A failed open is caught, so
			// the method returns null.
			file = context.getResources().getAssets().open(fileName);
			final Bitmap srcBit = BitmapManage.getBitmap(file);
			zoomBitmap = getZoomBitmap(context, srcBit);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zoomBitmap;
	}
	
	
	
	/**
	 * 根据手机分辨率缩放图片
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Bitmap getZoomBitmap(Context context, String fileName){
		String path = DrawableManage.getInstance(context).getDrawablePath(fileName);
		final Bitmap srcBit = BitmapManage.getBitmap(new File(path), null);
		return getZoomBitmap(context, srcBit);
	}
	
	public static Bitmap getZoomBitmap(Context context, Bitmap srcBit){
		
		if(srcBit == null){
			return null;
		}
		
		final int width = srcBit.getWidth();
		final int height = srcBit.getHeight();
		
		final float baseScale = 240;  //基准 densityDpi
		
		// At 480 dpi the scale is 2, so a 100x50 source becomes 200x100. Below 240 dpi, images
		// shrink.
		final float scale = context.getResources().getDisplayMetrics().densityDpi / baseScale;
		
		Matrix matrix = new Matrix();
		
		matrix.postScale(scale, scale);
		
		return Bitmap.createBitmap(srcBit, 0, 0, width, height, matrix, true);
	}
	
	/**
	 *
	* @Title: getDeviceHeight
	* @Description: 获取屏幕高度
	* @param context
	* @return int
	 */
	public static int getDeviceHeight(Context context){

		   WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		   return wm.getDefaultDisplay().getHeight();
	}

	/**
	 *
	* @Title: getDeviceWidth
	* @Description: 获取屏幕宽度
	* @param context
	* @return int    返回类型
	 */
	public static int getDeviceWidth(Context context){
		 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 return wm.getDefaultDisplay().getWidth();

	}


	/**
	 *
	* @Title: getDeviceRatio
	* @Description: 获取屏幕高宽比
	* @param context
	* @return float    返回类型
	 */
	public static float getDeviceRatio(Context context){
		// Height is divided by width in float, so 1920 by 1080 gives about 1.78.
		return (float) getDeviceHeight(context) / getDeviceWidth(context);

	}


	public static int getStatusBarHeight(Context context){
		int statusBarHeight = 0;
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		try {
			// Reflection reads the status_bar_height resource id from the platform's internal
			// dimen class, and the id is resolved to pixels. Any failure leaves the result at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
}
