package com.mivinex.call.theme.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 管理位图的类
 */
public class BitmapManage {
	/**
	 * Values for the kind argument of getThumbnailBitmapNotFromSoft; any other value is treated
	 * like FULL_SCREEN_KIND.
	 */
	public static final int MINI_KIND = 1;//mini格式
	public static final int FULL_SCREEN_KIND = 2;//全屏分辨率格式
	public static final int MICRO_KIND = 3;//微缩图格式
	public static final int SELF_KIND = 4;//自定义格式
	
	/**
	 * 
	* @Title: readStream2Byte 
	* @Description: 读取流数据到一byte[]形式并返回
	* @param inStream
	* @return
	* @throws Exception
	* @return byte[]    返回类型 
	 */
	public static byte[] readStream2Byte(InputStream inStream) throws Exception{  
		// Reads to end of stream and closes the input stream too, so the caller must not reuse it.
		byte[] buffer = new byte[1024];  
		int len = -1;  
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		while ((len = inStream.read(buffer)) != -1) {  
			outStream.write(buffer, 0, len);  
		}  
		byte[] data = outStream.toByteArray();
		outStream.close();  
		inStream.close();  
		return data;  
	}  
	
	/**
	 * 
	* @Title: setBitmapToView 
	* @Description: 把位图设置到一个View上面
	* @param bitmap 位图
	* @param view 可以是imageView或者Viewgroup
	* @return boolean
	 */
	public static boolean setBitmapToView(Bitmap bitmap, View view){
		// Returns false for a null bitmap or a view that is neither an ImageView nor a ViewGroup.
		// A ViewGroup gets the bitmap as its background, not as content.
		if(bitmap != null){
			if(view instanceof ImageView){
				((ImageView) view).setImageBitmap(bitmap);
				return true;
			}else if(view instanceof ViewGroup){
				view.setBackgroundDrawable(DrawableManage.bitmap2Drawable(bitmap));
				return true;
			}
		}
		return false;
	}
	/**
	 * 
	* @Title: getThumbnailBitmapNotFromSoft 
	* @Description: 
	* 获取一个压缩素材位图
	* 
	* @param context
	* @param path  位图的绝对路径
	* @param kind  图片最终想要的格式
	* @param nWidth   自定义模式下，最终图片的宽度
	* @param nHeight  自定义模式下，最终图片的高度
	* @return Bitmap
	 */
	public static Bitmap getThumbnailBitmapNotFromSoft(Context context, String path, int kind, int nWidth, int nHeight) {
		int nImageViewW = 240; // 图片的预设最大宽度
		int nImageViewH = 240; // 图片的预设最大高度
		Bitmap bitmap = null;
		//选择格式化位图的大小
		switch(kind){
		case MINI_KIND:
			nImageViewW = 240;
			nImageViewH = 240;
			break;
		case FULL_SCREEN_KIND:
			nImageViewW = DimensioningUtil.getDeviceWidth(context);
			nImageViewH = DimensioningUtil.getDeviceHeight(context);
			break;
		case MICRO_KIND:
			nImageViewW = 200;
			nImageViewH = 128;
			break;
		// nWidth and nHeight are used only here and must be positive; a zero would divide by zero
		// further down, outside any try block.
		case SELF_KIND:
			nImageViewW = nWidth;
			nImageViewH = nHeight;
			break;
		default:
			nImageViewW = DimensioningUtil.getDeviceWidth(context);
			nImageViewH = DimensioningUtil.getDeviceHeight(context);
			break;
		}
		
		Matrix matrix = new Matrix();  
//		先我们把图片去生成位图对象，前提是先把各个属性值设置好。
//		当设置inJustDecodeBounds的值为true，系统则不会真正加载这
//		张图片，而只是返回这张图片的大小。之后在根据这个大小按照
//		一定的比例来缩放图片
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;  
		// With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
		// outHeight.
		Bitmap currentImage = BitmapFactory.decodeFile(path, opts);
		//获取图像的旋转角度
		int degree = getExifOrientation(path);
		//如果原图大小大于预定值， 则缩小尺寸
		if (opts.outHeight > nImageViewH && opts.outWidth > nImageViewW) {  
            opts.inJustDecodeBounds = false;  
            // Integer division, at least 1 here. If the larger factor already fits both sides
            // inside the target, the smaller one is used; otherwise the larger. Example: 3000x4000
            // into 720x1280 gives factors 4 and 3; 4 leaves width 750 over 720, so 4 is used.
            int inWSampleSize = opts.outWidth / nImageViewW;  
            int inHSampleSize = opts.outHeight / nImageViewH;  
            if(inHSampleSize > inWSampleSize){
            	if((opts.outHeight / inHSampleSize - nImageViewH)<=0 && (opts.outWidth / inHSampleSize - nImageViewW)<=0 ){
            		opts.inSampleSize = inWSampleSize;
                }else{
                	opts.inSampleSize = inHSampleSize;
                }
            }else{
            	if((opts.outHeight / inWSampleSize - nImageViewH)<=0 && (opts.outWidth / inWSampleSize - nImageViewW)<=0 ){
            		opts.inSampleSize = inHSampleSize;
                }else{
                	 opts.inSampleSize = inWSampleSize;
                }
            }
            try{
            	//缩小图片尺寸后，生成位图对象
                currentImage = getBitmap(new File(path), opts);
				// The real decode has updated outWidth and outHeight to the sampled size, so this
				// tests the decoded bitmap and createBitmap below covers all of it.
				if(opts.outHeight > nImageViewH && opts.outWidth > nImageViewW){  
					float wScale = (float) nImageViewW / opts.outWidth,  
					hScale = (float) nImageViewH / opts.outHeight,  
					scale = 0;
					//根据宽高比例选取缩放系数
					if(wScale < 1f && hScale < 1f){
						// Both scales are below 1 here; the larger is taken so one side reaches
						// its target and the other stays at or above it. Example: 1000x1500 into
						// 720x1280 gives 0.853, about 853x1280.
						if(hScale > wScale)  
							scale = hScale;  
						else  
							scale = wScale;  
					}else if(wScale >= 1f && hScale >= 1f){
						if(hScale > wScale)  
							scale = wScale;  
						else  
							scale = hScale;  
					}else if(hScale > wScale){
						scale = wScale;  
					}else{
						scale = hScale;  
					}
					//进行收缩
					matrix.postScale(scale, scale); 
					try{ 
						if(degree != 0){
							matrix.postRotate(degree);  
	                    } 
						bitmap = Bitmap.createBitmap
		                (currentImage, 0, 0, opts.outWidth,  opts.outHeight, matrix, true); 
						// The source is dropped once the transformed copy exists; only bitmap is
						// returned.
						if (currentImage != null && !currentImage.isRecycled()) {  
							currentImage.recycle();  
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					if(degree != 0){
						matrix.setRotate(degree);  
						bitmap = Bitmap.createBitmap
		                (currentImage, 0, 0, opts.outWidth,  opts.outHeight, matrix, true);
						if (currentImage != null && !currentImage.isRecycled()) {  
							currentImage.recycle();  
						}
					}else{
						// Already within the target and not rotated, so the decoded bitmap is
						// returned as is.
						bitmap = currentImage;
					}
				}
			 }catch(Exception e){
		         e.printStackTrace();
		     }
		}else{
			opts.inJustDecodeBounds = false;
			currentImage = getBitmap(new File(path), opts); 
			if(degree != 0){
				matrix.setRotate(degree);  
				bitmap = Bitmap.createBitmap
                (currentImage, 0, 0, opts.outWidth,  opts.outHeight, matrix, true); 
				if (currentImage != null && !currentImage.isRecycled()) {  
					currentImage.recycle();  
				}
            }else{
				bitmap = currentImage;
			}
		}
		// Null if the file is missing, cannot be decoded, or transforming fails.
		return bitmap;
	} 
	
	/**
	 * format image buffer to bitmap
	 * @param in
	 * @return
	 */
	public static synchronized Bitmap getBitmap(File in, BitmapFactory.Options opts) {
		Bitmap bm = null;
		if(opts == null){
			opts = new BitmapFactory.Options();
		}
		// The caller's Options object is changed in place, even when null is returned below.
		opts.inDither = false; // Disable Dithering mode
		opts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opts.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		opts.inTempStorage = new byte[32 * 1024]; 
		// Null when the file is missing, cannot be opened or cannot be decoded; the stream is
		// always closed.
		if (in == null || !in.exists()) return null;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		try {
			bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opts);
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}
	
	/**
	 * format image buffer to bitmap
	 * @param in
	 * @return 
	 */
	public static synchronized Bitmap getBitmap(InputStream in){
		Bitmap bm = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false; // Disable Dithering mode
			opts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
			opts.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
			opts.inTempStorage = new byte[32 * 1024]; 
			if (in == null) return null;
			bm = BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bm;
	}
	
	/**
	 * by drawableName Get Bitmap from the drawable path
	 * @param drawableName
	 * @return
	 */
	public static Bitmap getBitmap(Context context, String drawableName){
		
		String path = DrawableManage.getInstance(context).getDrawablePath(drawableName);
		return getBitmap(new File(path), null);
	}

	
	/**
	 * Decode bitmap from resources
	 * @param res
	 * @param id
	 * @return
	 */
	public static Bitmap getBitmap(Resources res, int id) {
		Bitmap bm = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false; // Disable Dithering mode
		opts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
		opts.inInputShareable = true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		opts.inTempStorage = new byte[32 * 1024]; 
		// A non-positive id or null Resources gives null without decoding.
		if (id <= 0 || res == null) {
			return null;
		}
		try{
			bm = BitmapFactory.decodeResource(res, id, opts);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	
	
	@SuppressLint("NewApi") 
	public static int getExifOrientation(String filepath) { 
        // Stays 0 when the file has no readable EXIF data, no orientation tag, or a flip or
        // transpose value; only the three pure rotations are mapped.
        int degree = 0; 
        ExifInterface exif = null; 
        try { 
                exif = new ExifInterface(filepath); 
        } catch (IOException ex) { 
        } 
        if (exif != null) { 
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
                if (orientation != -1) { 
                        switch(orientation) { 
                        case ExifInterface.ORIENTATION_UNDEFINED: 
                        	break;
                        case ExifInterface.ORIENTATION_ROTATE_90: 
                        	degree = 90; 
                        	break;
                        case ExifInterface.ORIENTATION_ROTATE_180: 
                        	degree = 180; 
                        	break;
                        case ExifInterface.ORIENTATION_ROTATE_270: 
                        	degree = 270; 
                        	break; 
                        } 

                } 
        } 
        return degree; 
} 
}
