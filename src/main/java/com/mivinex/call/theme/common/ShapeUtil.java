/*
 * Static factories for GradientDrawable shading. The no-argument versions use fixed black colours
 * whose alpha fades step by step, and the int[] versions use the caller's colours in the same
 * direction.
 */
package com.mivinex.call.theme.common;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeUtil {
	
	/** topToBottom 颜色渐变的 Drawable */
	public static Drawable TopToBottomGradient() {

		// The colour list runs from the top edge down, so alpha falls from aa at the top to 11 at
		// the bottom.
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.parseColor("#aa000000"),
						Color.parseColor("#99000000"),
						Color.parseColor("#77000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#11000000"), });
		return gradient;
	}
	
	/** BottomToTop  颜色渐变的 Drawable */
	public static Drawable BottomToTopGradient(){

		// BOTTOM_TOP puts the first colour at the bottom: alpha bb there, fading to 11 at the top,
		// one step darker at the edge than TopToBottomGradient.
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						Color.parseColor("#bb000000"),
						Color.parseColor("#aa000000"),
						Color.parseColor("#99000000"),
						Color.parseColor("#77000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#11000000"), });
		return gradient;
	}
	
	/** topToBottom 颜色渐变的 Drawable */
	public static Drawable TopToBottomGradient(int[] colors) {

		// colors[0] is drawn at the top edge and the last entry at the bottom.
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		return gradient;
	}
	
	/** BottomToTop  颜色渐变的 Drawable */
	public static Drawable BottomToTopGradient(int[] colors){

		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, colors);
		return gradient;
	}
	
	/** 中心颜色渐变的 Drawable */
	public static Drawable CentreGradient() {
	
		// From left to right the alpha rises from 11 to 66 at the middle entry and falls back
		// symmetrically, so the centre of the area is darkest.
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
						Color.parseColor("#11000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#44000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#66000000"),
						Color.parseColor("#55000000"),
						Color.parseColor("#44000000"),
						Color.parseColor("#33000000"),
						Color.parseColor("#11000000") });
		return gradient;
	}
}
