/*
 * Abstract base for an incoming-call screen: subclasses add their own views and implement the
 * abstract hooks for names, pictures, call states and closing. Every constructor runs init. init
 * makes a hidden volume panel and a call timer, which it does not add to this layout, creates the
 * CallObservable and registers a TeleListener. Phone state then drives the timer and the
 * call-state hooks. onKey forwards back and headset presses to observers added through
 * setOnCallListener, and volume keys to the volume panel. inflate stores the resource root in the
 * shared DrawableManage that resolves image paths, and detaching unregisters the listener and
 * stops the timer.
 */
package com.mivinex.call.theme.common.connector;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivinex.call.theme.common.CallVolumeView;
import com.mivinex.call.theme.common.DimensioningUtil;
import com.mivinex.call.theme.common.DrawableManage;

import java.util.Observable;
import java.util.Observer;

/**
 * 来电秀的基类布局
 * 
 * 用户在实现来电秀的时候，需要继承该类，
 * 在类里添加来电秀UI布局即可。
 * 特殊功能，本类提供监听
 */
public abstract class CallShowBaseLayout extends RelativeLayout implements View.OnKeyListener {

	private final String TAG = CallShowBaseLayout.class.getName();
	
	private TelephonyManager mTelephonyMgr = null;

	private TeleListener myTeleListener = null;
	
	/**
	 * Integer codes passed to observers as the data argument of notifyObservers; onKey sends
	 * NOTIFY_KEYBOARD, NOTIFY_HEADSET_LONGPRESS and NOTIFY_HEADSET_PRESS.
	 */
	protected final static int NOTIFY_ANSWER = 1;
	protected final static int NOTIFY_ENDCALL = 2;
	protected final static int NOTIFY_KEYBOARD = 3;
	protected final static int NOTIFY_HEADSET_LONGPRESS = 4;
	protected final static int NOTIFY_HEADSET_PRESS = 5;
	protected Chronometer timeTxt;
	protected CallVolumeView volumeView;
	protected final static int FONT_SIZE_NAME = 28;
	protected final static int FONT_SIZE_LOCATION = 18;
	protected final static int FONT_SIZE_SIGN = 18;
	protected final static int FONT_SIZE_TIME = 18;
	
	private Context mContext;
	
	/**
	 * 初始化布局
	 * 
	 * @param context
	 */
	public CallShowBaseLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * 初始化布局
	 * 
	 * @param context
	 * @param attrs
	 */
	public CallShowBaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 初始化View
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CallShowBaseLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Failures are only logged, so a later field can stay null. The inner try keeps a telephony
	 * failure from undoing the views already built, and observable is set before the telephony
	 * lookup.
	 */
	private void init(){
		try{
			// Focus, including in touch mode, lets this layout receive key events through its own
			// OnKeyListener.
			setOnKeyListener(this);
			setFocusable(true);
			setFocusableInTouchMode(true);
			setClickable(true);
			
			this.volumeView = new CallVolumeView(mContext);
			LayoutParams volumeParams = new LayoutParams(
					DimensioningUtil.dip2px(this.mContext, 220), LayoutParams.WRAP_CONTENT);
			volumeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			volumeParams.topMargin = DimensioningUtil.dip2px(this.mContext, 80);
			this.volumeView.setBackgroundColor(Color.parseColor("#55555555"));
			this.volumeView.setGravity(Gravity.CENTER_HORIZONTAL);
			this.volumeView.setOrientation(LinearLayout.VERTICAL);
			this.volumeView.setPadding(
					DimensioningUtil.dip2px(this.mContext, 10),
					DimensioningUtil.dip2px(this.mContext, 5),
					DimensioningUtil.dip2px(this.mContext, 10),
					DimensioningUtil.dip2px(this.mContext, 5));
			this.volumeView.setVisibility(View.GONE);
			this.volumeView.setLayoutParams(volumeParams);
			
			this.timeTxt = new Chronometer(this.mContext);
			this.timeTxt.setTextSize(FONT_SIZE_TIME);
			this.timeTxt.setTextColor(Color.WHITE);
			this.timeTxt.setSingleLine();
			
			try {
				/**
				 * 设置即将销毁观察者
				 * 
				 * 因为验证来电行为放置在外部，
				 * 所以此观察者主要功能是监听
				 * 当前来电秀是否销毁
				 */
				this.observable = new CallObservable();
				
				this.mTelephonyMgr = ((TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE));

				this.myTeleListener = new TeleListener();
				
				/**
				 * 检测电话状态
				 */
				this.mTelephonyMgr.listen(this.myTeleListener,
						PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * initialize the screen ui
	 * 
	 * @param skin
	 *            true 设置皮肤； false 换肤预览
	 */
	protected abstract void initView(boolean skin);

	/**
	 * 刷新view适应主要动作条
	 * @deprecated 请使用{@link #inflate(String)}
	 * @param isPreview
	 * @return
	 */
	@Deprecated
	public View inflate(boolean isPreview){
		// Only changes the shared DrawableManage flag; the layout itself is returned so calls can
		// be chained.
		DrawableManage drawableManage = DrawableManage.getInstance(this.mContext);
		drawableManage.setPreview(isPreview);
		return this;
	}
	
	/**
	 * 刷新view适应主要动作条
	 * @param basePath 资源所在根路径
	 * @return
	 */
	public View inflate(String basePath){
		// A null or empty root is rejected, because getDrawablePath would otherwise fall back to
		// the app's style folders.
		if(TextUtils.isEmpty(basePath)){
			throw new NullPointerException("Resource root directory cannot be null, basePath is null");
		}
		DrawableManage drawableManage = DrawableManage.getInstance(this.mContext);
		drawableManage.setResBasePath(basePath);
		return this;
	}
	
	/**
	 * start time 启动计时
	 */
	public void startTelephonometry() {
		Log.e(TAG, "timeTxt==>"+timeTxt);
		if(timeTxt != null){
			try{
				// Setting the base to now makes the display count up from zero; format "%s" shows
				// the plain elapsed time.
				this.timeTxt.setBase(SystemClock.elapsedRealtime());
				this.timeTxt.setFormat("%s");
				this.timeTxt.start();
			}catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	/**
	 * reset time 重置计时为0
	 */
	public void stopTelephonometry() {
		if(timeTxt != null){
			try{
				// The text is set before stop, so the display reads 00:00 once stopped.
				this.timeTxt.setText("00:00");
				this.timeTxt.stop();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		try {
			// Back makes the layout unfocusable and tells observers with NOTIFY_KEYBOARD.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				//按下返回键
				setFocusable(false);
				this.observable.notifyObservers(NOTIFY_KEYBOARD);
			}
			if (keyCode == KeyEvent.KEYCODE_ENDCALL){
				//按下挂机键
				setFocusable(false);
			}
			// Only ACTION_DOWN of the headset button counts. A long press sends
			// NOTIFY_HEADSET_LONGPRESS and then NOTIFY_HEADSET_PRESS as well, so observers get
			// both codes for that event.
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && (event.getAction() == KeyEvent.ACTION_DOWN) && this.observable != null){
				//当前验证来电行为支持以下2种，修改请用户实现该判断
					if(event.isLongPress()){
						//耳机长按 通知用户处理来电接听事件。
						this.observable.notifyObservers(NOTIFY_HEADSET_LONGPRESS);
					}			
					//通知用户处理来电接听事件。
					this.observable.notifyObservers(NOTIFY_HEADSET_PRESS);
			}
			// Both volume keys, with any action, go to the volume panel along with the view and
			// the event.
			if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				//调节音量
				this.volumeView.callVolume(v, keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every key is reported as handled, whether or not a branch above matched, so none is
		// passed on to other handlers.
		return true;

	}

	/**
	 * 
	 * removeView 关闭来电界面</br>
	 * 
	 * @return void
	 * @throws
	 */
	public abstract void removeView();
	
	/**
	 * 设置名字
	 * @param name 显示名字
	 * @param skin 显示皮肤
	 */
	public abstract void setName(String name, String skin);
	
	/**
	 * 设置头像
	 * @param picture 头像地址
	 * @param skin 显示皮肤
	 */
	public abstract void setPicture(String picture, String skin);
	
	/**
	 * 设置位置
	 * @param location 归属地名
	 */
	public abstract void setLocation(String location);
	
	/**
	 * 设置个性签名
	 * @param sign 个性签名
	 */
	public abstract void setSign(String sign);
	
	/**
	 * 设置额外参数
	 * @param key
	 * @param value
	 */
	public abstract void setExtraParam(String key, String value);
	
	/** 
	 * 是否需要验证来电 </br>
	 * 
	 * 来电秀会根据此返回值进行判断，是否需要验证来电
	 * @return true 需要验证来电；false 不需要验证来电
	 * @throws
	 */
	public abstract boolean isVisit();
	
	/**
	 * 
	 * 显示来电秀界面,当{@link #isVisit()}为true时调用这里
	 * 
	 * @return void
	 * @throws
	 */
	public abstract void showVisitView();
	
	/** 
	 * 没有接到电话的状态　</br>
	 * 
	 * 此方法在手机状态是空闲{@link TelephonyManager#CALL_STATE_IDLE}的时候会被调用。
	 * @throws
	 */
	public abstract void callStateIdle();

	/** 
	 * 接通通话的状态　</br>
	 * 
	 * 此方法在手机状态是通话中{@link TelephonyManager#CALL_STATE_OFFHOOK}的时候会被调用。
	 * @throws
	 */
	public abstract void callstateOffhook();

	/**
	 * 
	 * 来电响起的状态　</br>
	 * 
	 * 此方法在手机状态是响铃{@link TelephonyManager#CALL_STATE_RINGING}的时候会被调用。
	 */
	public abstract void callstateRinging();
	
	/** 
	 * 设置通话监听器　</br>
	 * 
	 * @参数 @param observer 通知监听器 
	 * @throws
	 */
	public void setOnCallListener(Observer observer){
		// Null observers are skipped, and java.util.Observable ignores adding the same observer
		// twice.
		if(this.observable != null && observer != null){
			this.observable.addObserver(observer);
		}
	}
	
	/**
	 * 通知观察者，用于销毁通话接口
	 */
	public CallObservable observable;
	public class CallObservable extends Observable{

		@Override
		public void notifyObservers(Object data) {
			// java.util.Observable notifies only after setChanged and clears the flag each time,
			// so every call here reaches all observers.
			setChanged();
			super.notifyObservers(data);
		}
	}
	
	private class TeleListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Log.e(TAG, "state==>"+state);
			// Idle stops the timer before the subclass hook, off-hook starts it before its hook,
			// and ringing only calls the hook; other states are ignored.
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					stopTelephonometry();
					callStateIdle();
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					startTelephonometry();
					callstateOffhook();
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					callstateRinging();
					break;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering with LISTEN_NONE and clearing both fields keeps a second detach from
		// touching the telephony service again.
		if(myTeleListener != null && mTelephonyMgr != null){
			mTelephonyMgr.listen(myTeleListener, PhoneStateListener.LISTEN_NONE); 
			myTeleListener = null;
			mTelephonyMgr = null;
		}
		
		/*
		 * 如果用户在使用过程中强制停止来电秀
		 * 应销毁通话界面
		 */
		stopTelephonometry();
		super.onDetachedFromWindow();
	}
		
}
