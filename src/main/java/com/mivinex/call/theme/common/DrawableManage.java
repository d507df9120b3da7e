/*
 * Loads theme images and colours for the call screen as Drawables, from files under a resource
 * root or from the app's assets, and falls back to a solid cyan ColorDrawable when a picture
 * cannot be made. One shared instance from getInstance holds the root path and the preview flag.
 * getDrawablePath turns a file name into a full path from them, and the file-based loaders build
 * their paths through it.
 */
package com.mivinex.call.theme.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class DrawableManage extends View{
	
	private final String TAG = DrawableManage.class.getName();

	
	/**
	 * Created on the first getInstance call with that call's Context; later calls return it and
	 * ignore their argument, so the root and preview settings are shared by every caller.
	 */
	private static DrawableManage instance;
	private Context mContext;
	private String mBasePath;
	private boolean mPreview = false;
	private DrawableManage(Context context) {
		super(context);
		mContext = context;
	}

	/** 获取单例对象 */
	public static DrawableManage getInstance(Context context) {
		if (instance == null)
			instance = new DrawableManage(context);
		return instance;
	}

	/**
	 * 获取资源文件流 </br>
	 * radio/name.xxxx
	 * 
	 * @param resName
	 * @return
	 */
	public InputStream getAssetsStream(String resName) {
		// Returns null when the asset cannot be opened; a returned stream is left open for the
		// caller to close.
		InputStream inputStream = null;
		try {
			inputStream = mContext.getAssets().open(resName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 获取状态Drawable </br>
	 * radio/name.xxxx
	 * 
	 * @param normal
	 * @param selected
	 * @param pressed
	 * @return
	 */
	public Drawable getStateDrawable(String normal, String selected,
			String pressed) {

		Drawable normalDrawable = null;
		Drawable selectedDrawable = null;
		Drawable pressedDrawable = null;
		try {
			// createFromPath yields null for a missing or undecodable file, and that null is used
			// as the drawable for its states.
			normalDrawable = Drawable.createFromPath(getDrawablePath(normal));
			selectedDrawable = Drawable.createFromPath(getDrawablePath(selected));
			pressedDrawable = Drawable.createFromPath(getDrawablePath(pressed));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getStateDrawable(normalDrawable, selectedDrawable, pressedDrawable);
	}

	/**
	 * 获取状态Drawable
	 * 
	 * @param normal
	 * @param selected
	 * @param pressed
	 * @return
	 */
	public Drawable getStateDrawable(Drawable normal, Drawable selected,
			Drawable pressed) {

		// StateListDrawable uses the first added state set that the view's state contains, so the
		// order matters and the catch-all empty set must come last. For example, an enabled,
		// selected view that is not pressed or focused falls to the third entry and shows the
		// selected image.
		StateListDrawable stateDrawable = new StateListDrawable();

		stateDrawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		stateDrawable.addState(View.ENABLED_FOCUSED_STATE_SET, pressed);
		stateDrawable.addState(View.ENABLED_SELECTED_STATE_SET, selected);
		stateDrawable.addState(View.ENABLED_STATE_SET, normal);
		stateDrawable.addState(View.FOCUSED_STATE_SET, selected);

		stateDrawable.addState(View.EMPTY_STATE_SET, normal);
		return stateDrawable;
	}

	/**
	 * 获取图片Drawable </br>
	 * radio/name.xxxx
	 * 
	 * @param res
	 * @return
	 */
	public Drawable getDrawable(String res) {

		Drawable drawable = null;
		// res must be non-empty; a leading '#' marks a colour string such as "#ff0000", and
		// anything else is a file name under the drawable folder.
		if (res.charAt(0) == '#') {
			try {
				drawable = new ColorDrawable(Color.parseColor(res));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			drawable = Drawable.createFromPath(getDrawablePath(res));
		}
		// Cyan fallback for a bad colour, a missing file or an undecodable image, so callers never
		// get null.
		if (drawable == null) {
			drawable = new ColorDrawable(Color.CYAN);
		}
		return drawable;
	}
	/**
	 * 获取图片Drawable </br>
	 * radio/name.xxxx
	 * 
	 * @param res
	 * @return
	 */
	public Drawable getDrawableFromAssets(String res) {

		Drawable drawable = null;
		AssetManager.AssetInputStream stream = null;
		try {
			// Assets opened by AssetManager come back as AssetInputStream; a failed open is logged
			// and leaves stream null.
			stream = (AssetManager.AssetInputStream) mContext.getAssets().open(res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stream != null) {
			drawable = Drawable.createFromStream(stream,res);
		}
		if (drawable == null) {
			drawable = new ColorDrawable(Color.CYAN);
		}
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}

	/**
	 * 获取图片Drawable
	 * 
	 * @param stream
	 * @return
	 */
	public Drawable getDrawable(InputStream stream) {

		Drawable drawable = Drawable.createFromStream(stream, "aaa");
		if (drawable == null) {
			drawable = new ColorDrawable(Color.CYAN);
		}
		return drawable;
	}
	
	/**
	 * 设置资源所在根路径
	 * 
	 * @param basePath
	 */
	public void setResBasePath(String basePath) {
		mBasePath = basePath;
	}
	
	/**
	 * 设置是否为预览
	 * @param isPreview
	 */
	public void setPreview(boolean isPreview) {
		mPreview = isPreview;
	}
	 
	/**
	 * drawable图片地址
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	
	public String getDrawablePath(String fileName) {
		String drawablePath;
		// A non-empty root wins over mPreview: root "/sdcard/theme" with "bg.png" gives
		// "/sdcard/theme/res/drawable/bg.png". Without a root, the parent of the files dir gets
		// "/style/preview/res/drawable/" or "/style/use/res/drawable/" depending on mPreview.
		if (!TextUtils.isEmpty(mBasePath)) {
			drawablePath = mBasePath + "/res/drawable/" + fileName;
		} else {
			if (mPreview) {
				drawablePath = mContext.getFilesDir().getParent() + "/style/preview/res/drawable/" + fileName;
			} else {
				drawablePath = mContext.getFilesDir().getParent() + "/style/use/res/drawable/" + fileName;
			}
		}
		return drawablePath;
	}
	
	public static Drawable bitmap2Drawable(Bitmap bitmap){
		// Returns null for a missing or recycled bitmap instead of wrapping it.
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		} else {
			return new BitmapDrawable(bitmap);
		}
	}
}
