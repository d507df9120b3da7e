/*
 * Builds ready-made view animations: a 400 ms slide from an offset of 320 by 480 pixels back to
 * the view's own place, a one-second fade from 0.1 to full opacity, and a looping frame animation.
 * Callers start each animation themselves.
 */
package com.mivinex.call.theme.common;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

/**
 * UI动画工具类
 */
public class AnimationUtil {
	/**
	 * 得到从右下向左上平移的动画
	 * @return
	 */
	public static TranslateAnimation getTAofRBtoLT(){
		TranslateAnimation translate = new TranslateAnimation(320, 0, 480, 0);
		translate.setDuration(400); 
		return translate;
	}
    public static AlphaAnimation getAlpha(){
    	AlphaAnimation alpha =new AlphaAnimation(0.1f,1.0f);
        alpha.setDuration(1000);
        return alpha;
    }
    public static AnimationDrawable getFrameAnimation(Context context, Drawable[] drawable, int[] durationTimes){
		AnimationDrawable frameAnimation = new AnimationDrawable();
		// drawable and durationTimes are paired by index, so durationTimes needs at least as many
		// entries as drawable or the loop throws.
		for(int i = 0; i < drawable.length; i++){
			frameAnimation.addFrame(drawable[i], durationTimes[i]);  //每帧播放的时间 毫秒为单位
		}
		frameAnimation.setOneShot(false);   //表示是否重复播放，如果是false 则重复播放，如果为true则只播放一次
		return frameAnimation;
	}
	
}
