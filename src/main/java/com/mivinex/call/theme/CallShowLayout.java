/*
 * Builds a full-screen call screen in code. It shows a cropped background picture, a gradient
 * header with name, location and the inherited time view, and a signature strip. At the bottom it
 * shows either a slide-to-answer control or an in-call bar with keypad, end-call and speakerphone
 * buttons. initView creates every child, then setCallState picks which bottom panel is visible;
 * answering through the slider sets incoming to false and swaps the panels. User actions reach the
 * host as NOTIFY_* codes through the inherited observable, and images come from files or from app
 * drawables depending on the static RES_FROM.
 */
package com.mivinex.call.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinex.call.theme.common.BitmapManage;
import com.mivinex.call.theme.common.DimensioningUtil;
import com.mivinex.call.theme.common.DrawableManage;
import com.mivinex.call.theme.common.ShapeUtil;
import com.mivinex.call.theme.common.connector.CallShowBaseLayout;
import com.mivinex.call.theme.common.connector.OnCallEventListener;

import java.io.File;
import java.util.Observer;

public class CallShowLayout extends CallShowBaseLayout {
	/**
	 * These ids are what clickListener switches on; ID_TITLE_NAME is also the anchor that the
	 * signature strip's BELOW rule refers to.
	 */
	private static final int ID_TITLE_NAME = 10001;//姓名View
	private static final int ID_BOTTOM_KEY_LLY = 10002;//底部拨号View
	private static final int ID_TITLE_ENDCALL = 10003;//结束通话View
	private static final int ID_TITLE_KEY = 10004;//拨号键盘View
	private static final int ID_TITLE_FREE=10005;
	
	/**
	 * RES_RES and RES_FILE are the two image sources that getMyDrawable and getZoomBitmap choose
	 * between.
	 */
	public static final  int RES_RES=1;
	public static final  int RES_FILE=2;
	
	/**
	 * Being static, RES_FROM applies to every instance and to every image lookup made after it
	 * changes.
	 */
	public static int RES_FROM=RES_FILE;
	
	private LinearLayout outLayout;//外拨布局
	private ImageView picImg;//背景壁纸
	private TextView nameTxt;//姓名
	private TextView locationTxt;//归属地名称
	private TextView signTxt;//个性签名
	/**
	 * mBmp holds the contact picture from setPicture, keyBmp and freeBmp hold the button icons,
	 * and srcBit holds the last decoded resource in RES_RES mode; onDetachedFromWindow recycles
	 * each of them.
	 */
	private Bitmap mBmp,keyBmp,freeBmp,srcBit;
	private IOSSlideView slideView;//ios滑块控件
	/**
	 * incoming selects slider versus in-call bar, and clickListener only toggles the speakerphone
	 * while it is false.
	 */
	private boolean incoming=false;//呼入呼出标识
	private ImageView freeup;//免提开关
	/**
	 * speakerOn records what this view last asked AudioManager for; it is not read back from the
	 * system, so it starts false even if the speaker is already on.
	 */
	private boolean speakerOn=false;//免提开关状态标识
	
	public CallShowLayout(Context context) {
		super(context);
	}
	
	public CallShowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CallShowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public View inflate(String basePath) {
		
		return super.inflate(basePath);
	}

	@Deprecated
	@Override
	public View inflate(boolean isPreview) {
		
		return super.inflate(isPreview);
	}
	

	@Override
	public void setOnCallListener(Observer callback) {
		
		super.setOnCallListener(callback);
	}
	

	@Override
	protected void onDetachedFromWindow() {
		// Each bitmap is recycled only if it is not already recycled, because srcBit may already
		// have been recycled inside getZoomBitmap; the field is then cleared so it cannot be
		// reused.
		if (mBmp != null && mBmp.isRecycled() == false) {
			mBmp.recycle();
			mBmp = null;
		}
		if (keyBmp != null && keyBmp.isRecycled() == false) {
			keyBmp.recycle();
			keyBmp = null;
		}
		if (freeBmp != null && freeBmp.isRecycled() == false) {
			freeBmp.recycle();
			freeBmp = null;
		}
		if (srcBit != null && srcBit.isRecycled() == false) {
			srcBit.recycle();
			srcBit = null;
		}
		super.onDetachedFromWindow();
	
	}
	

	/**
	 * 初始化主题界面
	 */
	@Override
	protected void initView(boolean incoming) {
		// The flag is stored before any child exists, because setCallState and clickListener read
		// the field rather than the parameter.
		this.incoming=incoming;
		picImg=new ImageView(getContext());
		picImg.setScaleType(ScaleType.CENTER_CROP);
		// This default picture stays until setPicture decodes a usable image.
		picImg.setImageDrawable(getMyDrawable(ResourcePath.TOUXIANG));
		LayoutParams picP=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The picture is added first so the later children draw on top of it.
		addView(picImg, picP);
		
		LinearLayout infoLly=new LinearLayout(getContext());
		// The id must be set before signP's BELOW rule reads it through getId.
		infoLly.setId(ID_TITLE_NAME);
		LayoutParams infoP=new LayoutParams(LayoutParams.MATCH_PARENT, DimensioningUtil.dip2px(getContext(), 80));
		infoLly.setOrientation(LinearLayout.VERTICAL);
		infoLly.setBackgroundDrawable(ShapeUtil.BottomToTopGradient());
		
		nameTxt=new TextView(getContext());
		nameTxt.setTextSize(FONT_SIZE_NAME);
		nameTxt.setSingleLine();
		nameTxt.setGravity(Gravity.CENTER);
		nameTxt.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams nameP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		nameP.topMargin=DimensioningUtil.dip2px(getContext(), 10);
		infoLly.addView(nameTxt, nameP);
		
		LinearLayout locAndTime=new LinearLayout(getContext());
		locAndTime.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams locAndTimeP=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		locationTxt=new TextView(getContext());
		locationTxt.setTextSize(FONT_SIZE_LOCATION);
		locationTxt.setSingleLine();
		locationTxt.setGravity(Gravity.RIGHT);
		locationTxt.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams locationP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		locationP.rightMargin=DimensioningUtil.dip2px(getContext(), 10);
		locAndTime.addView(locationTxt, locationP);
		LinearLayout.LayoutParams timeP=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeP.leftMargin=DimensioningUtil.dip2px(getContext(), 10);
		// timeTxt comes from the base class; the centered row places it to the right of the
		// location text, with 10dp on each side between them.
		locAndTime.addView(timeTxt, timeP);
		infoLly.addView(locAndTime, locAndTimeP);
		addView(infoLly, infoP);
		
		signTxt=new TextView(getContext());
		LayoutParams signP=new LayoutParams(LayoutParams.MATCH_PARENT, DimensioningUtil.dip2px(getContext(), 40));
		signP.addRule(RelativeLayout.BELOW, infoLly.getId());
		signTxt.setBackgroundDrawable(ShapeUtil.TopToBottomGradient());
		signTxt.setTextSize(FONT_SIZE_SIGN);
		signTxt.setGravity(Gravity.CENTER);
		signTxt.setSingleLine();
		signTxt.setTextColor(Color.WHITE);
		addView(signTxt, signP);
		
		slideView=new IOSSlideView(getContext());
		slideView.setOnCallListener(new OnCallEventListener() {
			
			@Override
			public void onRefuseEvent() {
				// NOTIFY_ENDCALL tells the observer the call is refused; the end-call button sends
				// the same code.
				if(observable!=null){
					observable.notifyObservers(NOTIFY_ENDCALL);
				}
			}
			
			@Override
			public void onAnswerEvent() {
				// NOTIFY_ANSWER means answered. The view switches to the in-call bar only when an
				// observer exists.
				if(observable!=null){
					observable.notifyObservers(NOTIFY_ANSWER);
					// incoming is cleared before setCallState, so the slider hides, the in-call
					// bar shows and the speakerphone button starts responding.
					CallShowLayout.this.incoming=false;
					setCallState(CallShowLayout.this.incoming);
				}
			}
		});
		LayoutParams iosParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		iosParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(slideView, iosParams);
		
		outLayout = new LinearLayout(getContext());
		outLayout.setId(ID_BOTTOM_KEY_LLY);
		// The bar starts hidden; the setCallState call at the end of initView decides which panel
		// is finally visible.
		outLayout.setVisibility(View.GONE);
		outLayout.setGravity(Gravity.CENTER);
		outLayout.setBackgroundDrawable(getMyDrawable(ResourcePath.IOS_STYLE_BG));
		
		LayoutParams outParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				DimensioningUtil.dip2px(getContext(), 70));
		outParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		outLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pd = DimensioningUtil.dip2px(getContext(), 3);
		outLayout.setPadding(pd, pd, pd, pd);
		addView(outLayout, outParams);
		
		// The keypad and speaker buttons are 60dp squares, and the end-call text takes the rest of
		// the row's width.
		int buttonSize = DimensioningUtil.dip2px(getContext(), 60);

		ImageView keyImg = new ImageView(getContext());
		keyImg.setId(ID_TITLE_KEY);
		keyImg.setOnClickListener(clickListener);
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
				buttonSize, buttonSize);
		keyParams.rightMargin = DimensioningUtil.dip2px(getContext(), 3);
		keyImg.setBackgroundDrawable(getMyDrawable(ResourcePath.STYLE_BUTTON_KEY_BG));
		keyBmp = getZoomBitmap(getContext(), ResourcePath.STYLE_BUTTON_KEY_TOP_IMG);
		keyImg.setImageBitmap(keyBmp);
		keyImg.setScaleType(ScaleType.CENTER);
		outLayout.addView(keyImg, keyParams);
		
		TextView endTxt = new TextView(getContext());
		endTxt.setOnClickListener(clickListener);
		endTxt.setId(ID_TITLE_ENDCALL);
		LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, buttonSize);
		endParams.leftMargin = DimensioningUtil.dip2px(getContext(), 3);
		// A weight of 1 lets the end-call text stretch across whatever width the two fixed 60dp
		// buttons leave.
		endParams.weight=1;
		// The state drawable is built from the refuse image, with the refuse-down image passed for
		// the two remaining states.
		endTxt.setBackgroundDrawable(DrawableManage.getInstance(
				getContext()).getStateDrawable(
				getMyDrawable(ResourcePath.STYLE_BUTTON_REFUSE_IMG),
				getMyDrawable(ResourcePath.STYLE_BUTTON_REFUSE_DOWN_IMG),
				getMyDrawable(ResourcePath.STYLE_BUTTON_REFUSE_DOWN_IMG)));
		endTxt.setGravity(Gravity.CENTER);
		endTxt.setTextSize(20);
		endTxt.setTextColor(Color.WHITE);
		endTxt.setText("结束通话");
		outLayout.addView(endTxt, endParams);
		
		freeup=new ImageView(getContext());
		freeup.setId(ID_TITLE_FREE);
		freeup.setOnClickListener(clickListener);
		LinearLayout.LayoutParams freeupParams=new LinearLayout.LayoutParams(buttonSize, buttonSize);
		freeupParams.leftMargin=DimensioningUtil.dip2px(getContext(), 3);
		freeupParams.rightMargin=DimensioningUtil.dip2px(getContext(), 3);
		freeup.setBackgroundDrawable(getMyDrawable(ResourcePath.STYLE_BUTTON_KEY_BG));
		freeBmp = getZoomBitmap(getContext(), ResourcePath.STYLE_BUTTON_FREEUP_TOP_IMG);
		freeup.setImageBitmap(freeBmp);
		freeup.setScaleType(ScaleType.CENTER);
		outLayout.addView(freeup, freeupParams);
		
		// This call has to come after both the slider and the bar are created, because it
		// dereferences both; volumeView is added last so it draws above everything else.
		setCallState(incoming);
		addView(volumeView);
	}
	
	private void setCallState(boolean incoming){
		if(incoming){
			slideView.setVisibility(View.VISIBLE);
			outLayout.setVisibility(View.GONE);
		}else{
			slideView.setVisibility(View.GONE);
			outLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 为主题界面附加数据
	 */
	@Override
	public void setExtraParam(String type, String param) {
	}

	/**
	 * 设置联系人姓名
	 */
	@Override
	public void setName(String nameStr, String number) {
		// The contact name wins over the number. If both are empty, the text that is already shown
		// is kept.
		if (nameTxt == null) {
			return;
		}
		if(!TextUtils.isEmpty(nameStr)){
			nameTxt.setText(nameStr);
		}else{
			if(!TextUtils.isEmpty(number)){
				nameTxt.setText(number);
			}else{
				return;
			}
		}
	}
	
	@Override
	public void setLocation(String location) {
		if(locationTxt == null){
			return ;
		}
		// An empty location leaves the previous location text in place.
		if(!TextUtils.isEmpty(location)){
			locationTxt.setText(location);
		}else{
			return ;
		}
		
	}
	
	@Override
	public void setSign(String signStr) {
		if(signTxt == null){
			return;
		}
		if(!TextUtils.isEmpty(signStr)){
			signTxt.setText(signStr);
		}else{
			return;
		}
	}

	/**
	 * 设置联系人图片
	 */
	@Override
	public void setPicture(String imagePath, String id) {
		if (picImg != null) {
			if(!TextUtils.isEmpty(imagePath)){
				// A successful decode is shown first and only then is the old mBmp recycled, so
				// the ImageView never displays a recycled bitmap; mBmp then owns the new one.
				Bitmap bm = BitmapManage.getThumbnailBitmapNotFromSoft(
						getContext(), imagePath, BitmapManage.FULL_SCREEN_KIND,
						0, 0);
				if (bm != null) {
					picImg.setImageBitmap(bm);
					if (mBmp != null && mBmp.isRecycled() == false) {
						mBmp.recycle();
						mBmp = null;
					}
					mBmp = bm;
				}else{
					// A path that cannot be decoded is deleted from disk, and the default picture
					// stays on screen.
					new File(imagePath).delete();
				}
			}
		}
	}
	
	@Override
	public boolean isVisit() {
		return false;
	}

	@Override
	public void showVisitView() {
	}

	@Override
	public void removeView() {
	}

	@Override
	public void callStateIdle() {
	}

	@Override
	public void callstateOffhook() {
	}

	@Override
	public void callstateRinging() {
	}
	
	private Drawable getMyDrawable(String drawableName) {
		Drawable d = null;
		// RES_FILE passes the full file name to DrawableManage. Any RES_FROM value other than the
		// two constants returns null.
		if (RES_FROM == RES_FILE) {
			d = DrawableManage.getInstance(getContext()).getDrawable(
					drawableName);
		} else if (RES_FROM == RES_RES) {
			// The resource name is cut at the last dot, so "bg.png" becomes "bg"; getIdentifier
			// returns 0 when nothing matches, which the rid > 0 check turns into a null result.
			int rid = getResources().getIdentifier(
					drawableName.substring(0, drawableName.lastIndexOf('.')),
					"drawable", getContext().getPackageName());
			if (rid > 0) {
				d = getResources().getDrawable(rid);
			}
		}
		return d;
	}
	
	private Bitmap getZoomBitmap(Context ctx, String imgName) {
		Bitmap newbmp = null;
		if (RES_FROM == RES_FILE) {
			newbmp = DimensioningUtil.getZoomBitmap(ctx, imgName);
		} else {
			// Here the name is cut at the first dot, so "key.top.png" becomes "key"; in RES_FILE
			// mode the name is instead passed unchanged to DimensioningUtil.
			int id = ctx.getResources().getIdentifier(
					imgName.substring(0, imgName.indexOf('.')), "drawable",
					ctx.getPackageName());
			srcBit = BitmapFactory.decodeResource(ctx.getResources(), id);
			newbmp = DimensioningUtil.getZoomBitmap(ctx, srcBit);
			// The source goes once the scaled copy exists, unless the copy is the source itself.
			if (srcBit != null && srcBit != newbmp) {
				srcBit.recycle();
			}
		}
		return newbmp;
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_TITLE_ENDCALL:
				// 关闭
				observable.notifyObservers(NOTIFY_ENDCALL);
				break;
			case ID_TITLE_KEY:
				// 键盘
				observable.notifyObservers(NOTIFY_KEYBOARD);
				break;
			case ID_TITLE_FREE:
				// The speakerphone toggle only works once the screen is not in incoming mode. Each
				// press flips both the audio route and the button background, using the freeup
				// image while on and the key background while off.
				if (incoming == false) {
					// 免提
					AudioManager manager = (AudioManager) getContext()
							.getSystemService(Context.AUDIO_SERVICE);
					if (speakerOn == false) {
						manager.setSpeakerphoneOn(true);
						speakerOn = true;
						freeup
								.setBackgroundDrawable(getMyDrawable(ResourcePath.STYLE_BUTTON_FREEUP_IMG));
					} else {
						manager.setSpeakerphoneOn(false);
						speakerOn = false;
						freeup
								.setBackgroundDrawable(getMyDrawable(ResourcePath.STYLE_BUTTON_KEY_BG));
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
