/*
 * Draws an incoming-call slide-to-answer strip on a Canvas: a track bitmap with a draggable block,
 * a hint text with a moving gradient, and a refuse button at the right. onSizeChanged lays out
 * every rectangle from the bitmap sizes. Touches drag the block through answerSlide, and the call
 * observable is notified with 1 when the block reaches the track end or with 2 when the refuse
 * button is released. A Handler repaints every 50 ms to animate the hint, and demo mode feeds
 * block positions to the same Handler from a background thread. Detaching sets isDestroy and
 * recycles the bitmaps.
 */
package com.mivinex.call.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mivinex.call.theme.common.DimensioningUtil;
import com.mivinex.call.theme.common.connector.CallShowBaseLayout;
import com.mivinex.call.theme.common.connector.OnCallEventListener;

public class AplSlideView extends View implements GestureDetector.OnGestureListener {
	private Context context;
	private int slide_pos_y = 0;

	private Bitmap mSlideBlockImage;
	private Bitmap mSlideBgImage;


	private Rect mSlideRect;
	private int marginWidth;
	private Rect mSlideTextRect;
	private Rect mSlideBarRect;
	/**
	 * Rest position of the block, replaced by restoreRefuse; answerSlide clamps to its left edge
	 * and ACTION_UP snaps back to it.
	 */
	private Rect mSlideBarRectCopy;
	// 灰条拖动范围
	private int mSlideBarRange = 30;
	private boolean isFree = false;
	
	private int DisplayWidth;
	private int DisplayHeight;
	private Shader mLinearShader;
	/**
	 * Gradient window that slides 10dp right on each frame across the hint text and wraps back to
	 * the text's start.
	 */
	private Rect mShaderRect;
	private Paint mPaint;
	/**
	 * BAR_STATE_MOVE only while a drag that began on the block is active; clearing it on answer
	 * keeps a single drag from reporting 1 twice.
	 */
	private int mSlideBarState;
	private static final int BAR_STATE_NULL = 0;
	private static final int BAR_STATE_MOVE = 1;

	private boolean mEnableDrawSlideTip;
	/**
	 * Stays true only if the finger went down on the refuse button and never moved off it.
	 */
	private boolean isRefuse = false;
	private int[] colors;

	private Bitmap mBgImage;
	private Rect mBgRect;

	private Handler handler;
	/**
	 * Target x handed from the demo thread to the Handler's REFRESH_ANSWER_SHADE case.
	 */
	private float slideX;

	private CallShowBaseLayout.CallObservable callObservable;
	private OnCallEventListener callViewListener;
	private Bitmap mRefuseImage;// 取消接听
	private Rect mRefuseRect;
	/**
	 * Volatile because the demo thread reads it.
	 */
	private volatile boolean isDemo=false;
	private Bitmap handBmp;
	
	public AplSlideView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	public AplSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public AplSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	/**
	 * Converts dp using densityDpi/160 and truncates the result, so at 480 dpi the scale is 3.0
	 * and dip2px(10) is 30.
	 */
	private int dip2px(float dipValue){
		final float scale = context.getResources().getDisplayMetrics().densityDpi/160f;
		return (int) (dipValue*scale);
	}
	
	/**
	 * Set on detach and polled by the Handler and the demo loop so that both stop.
	 */
	private volatile boolean isDestroy=false;
	private void init(){
		isFree = false;
		
		// getMyBitmap can return null; the later dereferences run inside try/catch blocks.
		mSlideBgImage = getMyBitmap(ResourcePath.IOS_STYLE_SLIDE_BG);
		mSlideBlockImage=getMyBitmap(ResourcePath.IOS_STYLE_SLIDE_IMG);
		mBgImage = getMyBitmap(ResourcePath.IOS_STYLE_BG);
		mRefuseImage=getMyBitmap(ResourcePath.IOS_STYLE_REFUSE);

		mSlideRect = new Rect();
		mSlideTextRect = new Rect();
		mSlideBarRect = new Rect();
		mShaderRect = new Rect();
		mBgRect = new Rect();

		mRefuseRect = new Rect();

		colors = new int[] { Color.WHITE, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY };

		mEnableDrawSlideTip = true;
		mPaint = new Paint();

		// Message 1 moves the block to slideX, and message 10 reschedules itself every 50 ms while
		// the track bitmap exists; each handled message ends in invalidate unless the view is
		// destroyed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if(isDestroy)return;
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_ANSWER_SHADE:
					answerSlide(slideX);
					break;
				case 10:
					// 周期性刷新，驱动提示文字的渐变动画
					if (mSlideBgImage != null) {
						handler.sendEmptyMessageDelayed(10, 50);
					}
					break;
				default:
					break;
				}
				invalidate();
			};
		};
		handler.sendEmptyMessageDelayed(10, 1000);
	}
	/**
	 * Restarts the gradient window at the hint text's own bounds.
	 */
	private void ResetShaderRect() {
		mShaderRect.left = mSlideTextRect.left;
		mShaderRect.top = mSlideTextRect.top;
		mShaderRect.right = mSlideTextRect.right;
		mShaderRect.bottom = mSlideTextRect.bottom;
	}
	
	/**
	 * Insets the block by gap inside the track, so a 100px track and an 80px block give gap 10 and
	 * the block sits 10px in from the left and top. It also re-snapshots the copy that answerSlide
	 * and ACTION_UP read, so it must run before either of them.
	 */
	private void restoreRefuse(){
		//回复到灰条初始坐标
		int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
		mSlideBarRect.left = mSlideRect.left + gap;
		mSlideBarRect.top = mSlideRect.top + gap;
		mSlideBarRect.right = mSlideBarRect.left + mSlideBlockImage.getWidth();
		mSlideBarRect.bottom = mSlideBarRect.top + mSlideBlockImage.getHeight();
		mSlideBarRectCopy = new Rect(mSlideBarRect);
	}
	/**
	 * Order matters here: the track's right edge comes from the refuse rect's left edge, and the
	 * text rect comes from the block rect placed by restoreRefuse. For example, width 1080 with a
	 * 30px margin and a 150px refuse image puts the refuse button at 900 and ends the track at
	 * 870.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			DisplayWidth = w;
			DisplayHeight = h;

			marginWidth = dip2px(10);
			// 把滑动的控件移至靠左下角
			slide_pos_y = DisplayHeight - mSlideBgImage.getHeight();

			mRefuseRect.right = DisplayWidth - marginWidth;
			mRefuseRect.left = mRefuseRect.right - mRefuseImage.getWidth();
			// Vertical centring uses the background bitmap's height, not the view height.
			mRefuseRect.top = (mBgImage.getHeight() - mRefuseImage.getHeight()) / 2;
			mRefuseRect.bottom = mRefuseRect.top + mRefuseImage.getHeight();

			// 背景图片显示
			mBgRect.left = 0;
			mBgRect.top = 0;
			mBgRect.right = DisplayWidth;
			mBgRect.bottom = mBgImage.getHeight();

			mSlideRect.left = marginWidth;
			mSlideRect.top = (mBgImage.getHeight() - mSlideBgImage.getHeight()) / 2;
			mSlideRect.right = mRefuseRect.left - marginWidth;
			mSlideRect.bottom = mSlideRect.top + mSlideBgImage.getHeight();

			restoreRefuse();

			// 滑动提示框
			mSlideTextRect.left = mSlideBarRect.left + mSlideBlockImage.getWidth();
			// Baseline is the block top plus half of (block height + text size), using mPaint's
			// current text size; onDraw sets that size to 20dp when it draws.
			mSlideTextRect.top = (int) (mSlideBarRect.top + (mSlideBlockImage.getHeight() + mPaint.getTextSize()) / 2f);
			mSlideTextRect.right = mSlideRect.right;
			mSlideTextRect.bottom = mSlideTextRect.top + mSlideBlockImage.getHeight();

			ResetShaderRect();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With AT_MOST (wrap_content) the height becomes the background bitmap's height and the width
	 * the screen width; other modes keep the spec size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		setMeasuredDimension(width, height);

	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);

		int specSize = MeasureSpec.getSize(measureSpec);

		int result = specSize;

		if (specMode == MeasureSpec.AT_MOST) {
			result = mBgImage != null ? mBgImage.getHeight() : specSize;
		}

		return result;
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode == MeasureSpec.AT_MOST) {
			result = getResources().getDisplayMetrics().widthPixels;
		}
		return result;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// After freeBmp nothing is drawn, because the bitmaps are recycled.
		if (!isFree) {
			try {
				canvas.drawColor(Color.parseColor("#55000000"));

				canvas.drawBitmap(mSlideBgImage, null, mSlideRect, mPaint);
				int lastPaintColor = mPaint.getColor();
				if (mEnableDrawSlideTip) {

					mPaint.setColor(Color.GRAY);
					mPaint.setTextSize(dip2px(20));
					// A mirrored white-to-gray gradient over the shifting window makes a highlight
					// sweep across the text from frame to frame.
					mLinearShader = new LinearGradient(mShaderRect.left, mShaderRect.top, mShaderRect.right, mShaderRect.bottom, colors, null, Shader.TileMode.MIRROR);
					mPaint.setShader(mLinearShader);
					canvas.drawText("滑动接听电话", mSlideTextRect.left + dip2px(20), mSlideTextRect.top, mPaint);
					mPaint.setShader(null);

					mShaderRect.left += dip2px(10);
					mShaderRect.right += dip2px(10);
					if (mShaderRect.left > mSlideTextRect.right) {
						ResetShaderRect();
					}

				}
				canvas.drawBitmap(mRefuseImage, null, mRefuseRect, mPaint);

				canvas.drawBitmap(mSlideBlockImage, mSlideBarRect.left, mSlideBarRect.top, mPaint);

				// The hand image exists only after startAutoPlay.
				if(handBmp!=null&&!handBmp.isRecycled()){
					canvas.drawBitmap(handBmp, mSlideBarRect.left+dip2px(10), mSlideBarRect.top, mPaint);
				}
				
				// Restores the colour changed for the hint; the shader was already cleared right
				// after drawText.
				mPaint.setColor(lastPaintColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Horizontal bounds are inclusive and exact, while the vertical bounds are widened by
	 * mSlideBarRange dp on both sides so a finger drifting off the strip keeps dragging. With top
	 * 200 and 30dp at scale 3.0, any y from 110 is accepted.
	 */
	private boolean IsPosInRect(Rect rect, float xpos, float ypos) {
		if (xpos < rect.left
				|| xpos > rect.right
				|| (ypos < rect.top - dip2px(mSlideBarRange))
				|| (ypos > rect.bottom + dip2px(mSlideBarRange))) {
			return false;
		}
		return true;
	}

	private boolean IsPosInSlideBgRect(float xpos, float ypos) {
		return IsPosInRect(mSlideRect, xpos, ypos);
	}

	private boolean IsPosInSlideBarRect(float xpos, float ypos) {
		return IsPosInRect(mSlideBarRect, xpos, ypos);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In demo mode touches are not consumed.
		if(isDemo)return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// The block and refuse checks are independent; a down on the block starts a drag and
			// hides the hint.
			if (IsPosInSlideBarRect(event.getX(), event.getY())) {
				mSlideBarState = BAR_STATE_MOVE;
				mEnableDrawSlideTip = false;
			}
			if (mRefuseRect.contains((int) event.getX(), (int) event.getY())) {

				isRefuse = true;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			// Moves outside the widened track are ignored, and the block stays where it last was.
			if (mSlideBarState == BAR_STATE_MOVE) {
				if (IsPosInSlideBgRect(event.getX(), event.getY())) {
					answerSlide(event.getX());
				}
			}
			// Leaving the button cancels the refusal for this gesture, and coming back does not
			// re-arm it.
			if (!mRefuseRect.contains((int) event.getX(), (int) event.getY())) {
				isRefuse = false;
			}

			break;
		}
		case MotionEvent.ACTION_UP: {
			try {
				// A drag counts as answered when the block's right edge ends within 3dp of the
				// track end. Otherwise the block snaps back to its start position and the hint text
				// returns.
				if (mSlideBarState == BAR_STATE_MOVE && mSlideBarRect.right >= mSlideRect.right - dip2px(3)) {
					mSlideBarState = BAR_STATE_NULL;
					if (callObservable != null) {
						callObservable.notifyObservers(1);
					}
				} else {
					mSlideBarState = BAR_STATE_NULL;
					mSlideBarRect.left = mSlideBarRectCopy.left;
					mSlideBarRect.right = mSlideBarRectCopy.right;
					ResetShaderRect();
					mEnableDrawSlideTip = true;
				}
				// Refuse fires only when down and up both land on the button with no exit in
				// between.
				if (mRefuseRect.contains((int) event.getX(), (int) event.getY())) {
					if (isRefuse) {
						if (callObservable != null) {
							callObservable.notifyObservers(2);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
		// Returning true for every action keeps the whole gesture delivered to this view.
		return true;
	}
	
	/**
	 * Centres the block on x, clamps it at the rest position on the left and at the track end
	 * minus gap on the right, then answers if it reached the end during a drag. With an 80px block
	 * and x=500, the block spans 460 to 540. Demo moves never notify because mSlideBarState is not
	 * MOVE then.
	 */
	private void answerSlide(float x) {
		try {
			int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
			mSlideBarRect.left = (int) (x - mSlideBlockImage.getWidth() / 2);
			if (mSlideBarRect.left < mSlideBarRectCopy.left) {
				mSlideBarRect.left = mSlideBarRectCopy.left;
			}
			mSlideBarRect.top = mSlideBarRectCopy.top;
			mSlideBarRect.right = mSlideBarRect.left + mSlideBlockImage.getWidth();

			if (mSlideBarRect.right > mSlideRect.right) {
				mSlideBarRect.right = mSlideRect.right - gap;
				mSlideBarRect.left = mSlideBarRect.right - mSlideBlockImage.getWidth();
			}

			if (mSlideBarRect.right >= mSlideRect.right - gap && mSlideBarState == BAR_STATE_MOVE) {
				mSlideBarState = BAR_STATE_NULL;
				if (callObservable != null) {
					callObservable.notifyObservers(1);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Until an observable is set, answer and refuse events are dropped.
	 */
	public void setOnCallListener(CallShowBaseLayout.CallObservable observer){
		callObservable=observer;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * isFree is set first so that onDraw stops touching the bitmaps; each bitmap is recycled once
	 * and then nulled.
	 */
	public void freeBmp(){
		try {
			isFree=true;
			if (mSlideBgImage != null&&!mSlideBgImage.isRecycled()) {
				mSlideBgImage.recycle();
				mSlideBgImage=null;
			}
			if (mSlideBlockImage != null&&!mSlideBlockImage.isRecycled()) {
				mSlideBlockImage.recycle();
				mSlideBlockImage=null;
			}
			if(handBmp!=null&&!handBmp.isRecycled()){
				handBmp.recycle();
				handBmp=null;
			}
		
			if (mBgImage != null&&!mBgImage.isRecycled()) {
				mBgImage.recycle();
				mBgImage=null;
			}
		
			if (mRefuseImage != null&&!mRefuseImage.isRecycled()) {
				mRefuseImage.recycle();
				mRefuseImage= null;
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Touch is disabled and the hand overlay is loaded; the loop starts on its own thread after 1
	 * s.
	 */
	public void startAutoPlay(){
		isDemo=true;
		handBmp=getMyBitmap(ResourcePath.STYLE_DEMO_HAND);
		new Thread(){
			public void run() {
				SystemClock.sleep(1000);
				startAutoPlayAnswer();
			};
		}.start();
	}
	
	/**
	 * Each pass asks the Handler to push the block 5dp to the right and waits 30 ms. Once the
	 * block is at the track end, it pauses 1 s and resets the block to the start, repeating until
	 * demo mode ends or the view is destroyed.
	 */
	private void startAutoPlayAnswer(){
		try {
			while(true){
				if(!isDemo||isDestroy)break;
				autoSlideAnswer();
				int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
				if (mSlideBarRect.right >= mSlideRect.right - gap) {
					if(isDemo){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(!isDestroy){
					        restoreRefuse();
						}else{
							break;
						}
						
					}
				} else {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			}	
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void autoSlideAnswer() {
		try {
			if(!isDestroy){
				// The block's centre plus 5dp; answerSlide re-centres on this value, so the block
				// shifts right by 5dp per step.
				slideX=mSlideBarRect.left + mSlideBlockImage.getWidth() / 2;
				slideX+=dip2px(5);
				handler.sendEmptyMessage(REFRESH_ANSWER_SHADE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Message code the Handler maps to answerSlide(slideX).
	 */
	protected static final int REFRESH_ANSWER_SHADE = 1;
	
	@Override
	protected void onDetachedFromWindow() {
		// Set before the bitmaps are recycled so the Handler and the demo loop see the stop flag.
		isDestroy=true;
		freeBmp();
		super.onDetachedFromWindow();
	}
		
	/**
	 * In RES_RES mode the text after the last '.' is stripped and the rest is looked up as a
	 * drawable name, so name must contain a '.'. An id of 0 means no such drawable, and the method
	 * returns null.
	 */
	private Bitmap getMyBitmap(String name){
		Bitmap bitmap=null;
		// A RES_FROM value other than RES_FILE or RES_RES yields null.
		if(CallShowLayout.RES_FROM==CallShowLayout.RES_FILE){
			bitmap=DimensioningUtil.getZoomBitmap(context,name);
		}else if(CallShowLayout.RES_FROM==CallShowLayout.RES_RES){
			int resId = getResources().getIdentifier(name.substring(0, name.lastIndexOf('.')), "drawable", getContext().getPackageName());
			if (resId > 0) {
				bitmap=BitmapFactory.decodeResource(getResources(), resId);
			} 
		}
		return bitmap;
		
	}
	
}
