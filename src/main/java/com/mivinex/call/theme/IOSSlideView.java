/*
 * Draws an incoming-call answer bar: a background strip, a slide track with a draggable block, a
 * refuse button on the right, and a "slide to answer" label lit by a moving gradient. Touches move
 * the block through answerSlide. Reaching the right end of the track fires onAnswerEvent, and a
 * press and release on the refuse area fires onRefuseEvent. startAutoPlay enters a demo mode in
 * which a background thread keeps advancing the block through handler messages. onSizeChanged lays
 * out every rectangle from the bitmap sizes loaded in init, and onDetachedFromWindow sets
 * isDestroy and recycles the bitmaps, after which handler messages and drawing stop.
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
import com.mivinex.call.theme.common.connector.OnCallEventListener;

/**
 * 接听来电滑动界面，IOSStyle风格
 */
public class IOSSlideView extends View implements GestureDetector.OnGestureListener {

	private static final int BAR_STATE_NULL = 0;
	private static final int BAR_STATE_MOVE = 1;

	/**
	 * Set by freeBmp; once true, onDraw draws nothing, because the bitmaps it would draw have been
	 * recycled.
	 */
	private boolean isFree = false;
	// 拒绝电话按钮是否按下标记位
	private boolean isRefuse = false;

	/**
	 * Volatile because the demo thread reads these flags while the view's thread sets them; isDemo
	 * also makes onTouchEvent ignore all touches.
	 */
	private volatile boolean isDemo = false;
	private volatile boolean isDestroy = false;

	private Handler handler;
	protected static final int REFRESH_ANSWER_SHADE = 1;
	/**
	 * Written by the demo thread in autoSlideAnswer and read by the handler when
	 * REFRESH_ANSWER_SHADE arrives.
	 */
	private float slideX;

	private Context context;

	// 矩形区域
	private Rect mSlideRect;// 滑动区域

	private int DisplayWidth;// 屏幕宽度
	private int DisplayHeight; // 屏幕高度

	private Rect mRefuseRect;// 拒听电话区域
	private Rect mBgRect;// 背景区域
	/**
	 * Gives the gradient's end points; it starts as a copy of mSlideTextRect and moves 10dp right
	 * on each draw until ResetShaderRect puts it back.
	 */
	private Rect mShaderRect;
	// 滑动文字区域，这里手指可以滑的区域包括（手指滑动图片+文字）
	private Rect mSlideTextRect;
	// 手指滑动图片区域
	private Rect mSlideBarRect;

	/**
	 * Resting position of the block, set by restoreRefuse; answerSlide clamps the left edge to it
	 * and ACTION_UP snaps back to it, so it must exist before the first touch.
	 */
	private Rect mSlideBarRectCopy;

	// 图片
	private Bitmap mSlideBgImage;// 滑动区域图片
	private Bitmap mSlideBlockImage;// 可滑动的手指图片
	private Bitmap handBmp;// 引导层手指

	private Bitmap mBgImage;// 背景图片
	private Bitmap mRefuseImage;// 拒听按钮图片

	private Paint mPaint;// 画笔
	private Shader mLinearShader;
	/**
	 * One white stop followed by six grays, so with MIRROR tiling a narrow bright band sweeps
	 * across the gray label.
	 */
	private int[] colors;// 着色器数组
	private OnCallEventListener callViewListener;

	private boolean mEnableDrawSlideTip; // 是否启用绘制滑动提示

	private int mSlideBarState;// 标记滑动条状态

	private int marginWidth;// 左右间隔

	private int slide_pos_y = 0; // 整个滑动条y坐标

	/**
	 * In dp; IsPosInRect widens hit boxes by this much above and below, not left or right.
	 */
	private int mSlideBarRange = 30;// 滑动条区域范围

	public IOSSlideView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public IOSSlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public IOSSlideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private int dip2px(float dipValue) {
		// Scales by densityDpi / 160 and truncates, e.g. at densityDpi 480, 10dp gives 30px.
		return (int) (dipValue * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
	}

	private void init() {
		isFree=false;
		// Any of these bitmaps can be null when the resource is missing; layout and drawing then
		// fail inside their try blocks.
		mSlideBgImage = getMyBitmap(ResourcePath.IOS_STYLE_SLIDE_BG);
		mSlideBlockImage=getMyBitmap(ResourcePath.IOS_STYLE_SLIDE_IMG);
		mBgImage=getMyBitmap(ResourcePath.IOS_STYLE_BG);
		mRefuseImage=getMyBitmap(ResourcePath.IOS_STYLE_REFUSE);
		
		mSlideRect = new Rect();
		mSlideTextRect = new Rect();
		mSlideBarRect = new Rect();
		mShaderRect = new Rect();
		mBgRect = new Rect();
		mRefuseRect = new Rect();

		// 滑动字体颜色数组
		colors = new int[] {
				Color.WHITE,
				Color.GRAY,
				Color.GRAY,
				Color.GRAY,
				Color.GRAY, Color.GRAY, Color.GRAY };

		mEnableDrawSlideTip = true;
		mPaint = new Paint();

		// Runs on the thread that created the view. REFRESH_ANSWER_SHADE applies slideX from the
		// demo thread. Message 10 re-posts itself every 50ms while the slide background bitmap
		// exists, and each pass calls invalidate(), which drives the moving text gradient.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isDestroy) {
					super.handleMessage(msg);
					switch (msg.what) {
					case REFRESH_ANSWER_SHADE:
						answerSlide(slideX);
						break;
					case 10:
						if (mSlideBgImage != null) {
							handler.sendEmptyMessageDelayed(10, 50);
						}
						break;
					}
					invalidate();
				}
			}
		};
		// First refresh tick is one second after construction.
		handler.sendEmptyMessageDelayed(10, 1000);
	}

	/**
	 * 描述 : 重新设置渐变框位置。
	 */
	private void ResetShaderRect() {
		mShaderRect.left = mSlideTextRect.left;
		mShaderRect.top = mSlideTextRect.top;
		mShaderRect.right = mSlideTextRect.right;
		mShaderRect.bottom = mSlideTextRect.bottom;
	}

	/**
	 * 描述 : 恢复接听按钮位置
	 */
	private void restoreRefuse() {
		// gap centers the block inside the track on both axes, e.g. track height 60 and block
		// height 50 give gap 5, so the block sits 5px in from the track's left and top. Called
		// from layout and from the demo thread after each pass.
		int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
		mSlideBarRect.left = mSlideRect.left + gap;
		mSlideBarRect.top = mSlideRect.top + gap;

		mSlideBarRect.right = mSlideBarRect.left + mSlideBlockImage.getWidth();
		mSlideBarRect.bottom = mSlideBarRect.top + mSlideBlockImage.getHeight();

		mSlideBarRectCopy = new Rect(mSlideBarRect);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// Order matters: the refuse rect comes first because the track's right edge uses its
			// left edge, and restoreRefuse must run before the text rect, which uses the block
			// rect. A null bitmap throws here and leaves the later rects as they were.
			DisplayWidth = w;
			DisplayHeight = h;
			// 距离屏幕左右间隔
			marginWidth = dip2px(10.0f);
			// 整个top坐标
			slide_pos_y = DisplayHeight - mSlideBgImage.getHeight();

			// 拒听电话区域位置
			mRefuseRect.right = DisplayWidth - marginWidth;
			mRefuseRect.left = mRefuseRect.right - mRefuseImage.getWidth();
			// Centered in the background bitmap's height, not the view's, e.g. background 120 and
			// button 80 give top 20.
			mRefuseRect.top = (mBgImage.getHeight() - mRefuseImage.getHeight()) / 2;
			mRefuseRect.bottom = mRefuseRect.top + mRefuseImage.getHeight();

			// 背景区域
			mBgRect.left = 0;
			mBgRect.top = 0;
			mBgRect.right = DisplayWidth;
			mBgRect.bottom = mBgImage.getHeight();

			// 滑动区域背景图位置
			mSlideRect.left = marginWidth;
			mSlideRect.top = (mBgImage.getHeight() - mSlideBgImage.getHeight()) / 2;
			// The track ends one margin to the left of the refuse button.
			mSlideRect.right = mRefuseRect.left - marginWidth;
			mSlideRect.bottom = mSlideRect.top + mSlideBgImage.getHeight();

			// 设置滑动条初始化位置
			restoreRefuse();

			// 滑动文字区域
			mSlideTextRect.left = mSlideBarRect.left + mSlideBlockImage.getWidth();
			// Baseline at block top plus half of (block height + text size); mPaint's text size is
			// only set to 20dp in onDraw, so this uses whatever size the paint holds now.
			mSlideTextRect.top = (int) (mSlideBarRect.top + (mSlideBlockImage.getHeight() + mPaint.getTextSize()) / 2.0f);
			mSlideTextRect.right = mSlideRect.right;
			mSlideTextRect.bottom = mSlideTextRect.top + mSlideBlockImage.getHeight();

			// 重新设置渐变框位置
			ResetShaderRect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// In AT_MOST mode height becomes the background bitmap's height and width the screen
		// width; other modes keep the given size.
		int measureHeight = measureHeight(heightMeasureSpec);
		int measureWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * 测量高度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode == MeasureSpec.AT_MOST) {
			if (mBgImage != null) {
				result = mBgImage.getHeight();
			}
		}
		return result;
	}

	/**
	 * 测量宽度
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode == MeasureSpec.AT_MOST) {
			// 应该要设置页面灵活性
			result = getResources().getDisplayMetrics().widthPixels;
		}
		return result;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!isFree){
			try {
				// 绘制背景
				canvas.drawBitmap(mBgImage, null, mBgRect, mPaint);
	
				// 绘制滑动区域图片
				canvas.drawBitmap(mSlideBgImage, null, mSlideRect, mPaint);
	
				// 获取画笔颜色
				int lastPaintColor = mPaint.getColor();
	
				// 启用绘制滑动提示，就是滑动时有字会跟着动那个
				if (mEnableDrawSlideTip) {
					mPaint.setColor(Color.GRAY);
					mPaint.setTextSize(dip2px(20.0f));
					// 设置渐变线
					mLinearShader = new LinearGradient(mShaderRect.left, mShaderRect.top, mShaderRect.right, mShaderRect.bottom, colors, null,
							Shader.TileMode.MIRROR);
					mPaint.setShader(mLinearShader);
					canvas.drawText("滑动接听电话", mSlideTextRect.left + dip2px(20.0f), mSlideTextRect.top, mPaint);
					mPaint.setShader(null);
					mShaderRect.left += dip2px(10.0f);
					mShaderRect.right += dip2px(10.0f);
					// 当渐变区域的左边恢复到字符区域的右方时重新设置渐变区域为初始美化
					if (mShaderRect.left > mSlideTextRect.right) {
						ResetShaderRect();
					}
				}
	
				// 绘制按钮背景
				canvas.drawBitmap(mRefuseImage, null, mRefuseRect, mPaint);
	
				// 绘制滑动条
				canvas.drawBitmap(mSlideBlockImage, mSlideBarRect.left, mSlideBarRect.top, mPaint);
				//绘制滑动条上那个手指图
				if (handBmp != null && !handBmp.isRecycled())
					canvas.drawBitmap(handBmp, mSlideBarRect.left + dip2px(10.0f), mSlideBarRect.top, mPaint);
	
				// 恢复背景颜色
				mPaint.setColor(lastPaintColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否按到矩形内了 .
	 * 
	 * @param rect
	 * @param xpos
	 * @param ypos
	 * @return
	 */
	private boolean IsPosInRect(Rect rect, float xpos, float ypos) {
		boolean retBool = false;

		/**
		 * 仅仅考虑y坐标增加,要多左右判断，不然会导致多屏幕时，判断出错
		 */
		if ((xpos >= rect.left) && (xpos <= rect.right) && (ypos >= rect.top - dip2px(mSlideBarRange)) && (ypos <= rect.bottom + dip2px(mSlideBarRange))) {
			retBool = true;
		}
		return retBool;
	}

	/**
	 * 手指是否在整个滑动区域按下。
	 * 
	 * @param xpos
	 * @param ypos
	 * @return
	 */
	private boolean IsPosInSlideBgRect(float xpos, float ypos) {
		return IsPosInRect(mSlideRect, xpos, ypos);
	}

	/**
	 * 手指是否在滑动条按下。
	 * 
	 * @param xpos
	 * @param ypos
	 * @return
	 */
	private boolean IsPosInSlideBarRect(float xpos, float ypos) {
		return IsPosInRect(mSlideBarRect, xpos, ypos);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;

		// 演示模式下不处理触摸
		if (!isDemo) {
			// DOWN on the block arms dragging and hides the label, and DOWN on the refuse button
			// sets isRefuse; MOVE inside the track moves the block, and leaving the button clears
			// isRefuse. Every event is consumed outside demo mode, so the rest of the gesture
			// keeps arriving here.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// 判断是否在滑动条按下
				if (IsPosInSlideBarRect(event.getX(), event.getY())) {
					mSlideBarState = BAR_STATE_MOVE;
					mEnableDrawSlideTip = false;
				}
				if (mRefuseRect.contains((int) event.getX(), (int) event.getY())) {
					isRefuse = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// 在移动的时候
				if ((mSlideBarState == BAR_STATE_MOVE) && (IsPosInSlideBgRect(event.getX(), event.getY()))) {
					answerSlide(event.getX());
				}
				if (!mRefuseRect.contains((int) event.getX(), (int) event.getY())) {
					isRefuse = false;
				}
				break;

			case MotionEvent.ACTION_UP:
				try {
					// 滑动结束
					if (mSlideBarState == BAR_STATE_MOVE && mSlideBarRect.right >= mSlideRect.right - dip2px(3.0f)) {
						mSlideBarState = BAR_STATE_NULL;
						if (callViewListener != null) {
							// 滑动接听电话
							callViewListener.onAnswerEvent();
						}
					} else {
						mSlideBarState = BAR_STATE_NULL;
						mSlideBarRect.left = mSlideBarRectCopy.left;
						mSlideBarRect.right = mSlideBarRectCopy.right;
						ResetShaderRect();
						mEnableDrawSlideTip = true;
					}
					// Refuse needs the press to start on the button and the finger never to leave
					// it before release.
					if (mRefuseRect.contains((int) event.getX(), (int) event.getY()) && isRefuse) {
						if (callViewListener != null) {
							callViewListener.onRefuseEvent();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			// 消费了这个事件
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Centers the block on touchPosX, then clamps between its resting left and the track's right
	 * minus gap, e.g. block width 80, touch 390, track right 400, gap 5: right 430 is clamped to
	 * 395, left 315, and 395 reaching 400 - 5 fires answer. The demo never sets BAR_STATE_MOVE, so
	 * it never answers.
	 */
	private void answerSlide(float touchPosX) {
		try {
			int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
			mSlideBarRect.left = (int) (touchPosX - (mSlideBlockImage.getWidth() / 2));

			// 左侧
			if (mSlideBarRect.left < mSlideBarRectCopy.left) {
				mSlideBarRect.left = mSlideBarRectCopy.left;
			}
			mSlideBarRect.top = mSlideBarRectCopy.top;
			mSlideBarRect.right = mSlideBarRect.left + mSlideBlockImage.getWidth();

			// 右侧
			if (mSlideBarRect.right > mSlideRect.right) {
				mSlideBarRect.right = mSlideRect.right - gap;
				mSlideBarRect.left = mSlideBarRect.right - mSlideBlockImage.getWidth();
			}
			//放开能滑动到最右侧
			if ((mSlideBarRect.right >= mSlideRect.right - gap) && (mSlideBarState == BAR_STATE_MOVE)) {
				mSlideBarState = BAR_STATE_NULL;
				if (callViewListener != null) {
					callViewListener.onAnswerEvent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCallListener(OnCallEventListener accept) {
		this.callViewListener = accept;
	}
	
	/**
	 * isFree is set first so onDraw stops; nulling mSlideBgImage also stops the 50ms tick from
	 * re-posting.
	 */
	public void freeBmp() {
		try {
			isFree=true;
			if (mSlideBgImage != null && !mSlideBgImage.isRecycled()) {
				mSlideBgImage.recycle();
				mSlideBgImage = null;
			}
			if (mSlideBlockImage != null && !mSlideBlockImage.isRecycled()) {
				mSlideBlockImage.recycle();
				mSlideBlockImage = null;
			}
			if (handBmp != null && !handBmp.isRecycled()) {
				handBmp.recycle();
				handBmp = null;
			}
			if (mBgImage != null && !mBgImage.isRecycled()) {
				mBgImage.recycle();
				mBgImage = null;
			}	
			if (mRefuseImage != null && !mRefuseImage.isRecycled()) {
				mRefuseImage.recycle();
				mRefuseImage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startAutoPlay() {
		isDemo = true;
		handBmp = getMyBitmap(ResourcePath.STYLE_DEMO_HAND);
		// Waits one second off the view's thread before the demo loop starts.
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(1000);
				// 1秒后启动自动演示
				startAutoPlayAnswer();
			}
		}.start();
	}

	// 自动演示接听来电动画
	private void startAutoPlayAnswer() {
		try {
			// Each pass moves the block 5dp through the handler; at the track's end it pauses one
			// second and restores the block, otherwise it waits 30ms. Once bitmaps are freed,
			// getHeight throws and the outer catch ends the loop.
			while (isDemo && !isDestroy) {
				// 模拟自动接听动画
				autoSlideAnswer();
				int gap = (mSlideBgImage.getHeight() - mSlideBlockImage.getHeight()) / 2;
				if ((mSlideBarRect.right >= mSlideRect.right - gap)) {
					// 滑到最右侧后停顿，再还原滑动条状态
					if (isDemo) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!isDestroy) {
							restoreRefuse();
						} else 
							return;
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

	// 自动模拟接听来电滑动动画更新
	private void autoSlideAnswer() {
		try {
			if (!isDestroy) {
				// The block's current center plus 5dp; answerSlide recenters the block there, so
				// it moves 5dp per pass, e.g. 10px at density 2.
				slideX = mSlideBarRect.left + (mSlideBlockImage.getWidth() / 2);
				slideX += dip2px(5.0f);
				handler.sendEmptyMessage(REFRESH_ANSWER_SHADE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// isDestroy is set before freeing so the handler and demo thread stop touching the
		// bitmaps.
		isDestroy=true;
		freeBmp();
		super.onDetachedFromWindow();
		
	}

	private Bitmap getMyBitmap(String bitmapName){
		Bitmap bitmap=null;
		// RES_FILE loads the bitmap through DimensioningUtil. RES_RES looks up a drawable by
		// the name without its extension, for example "bcg_block.png" becomes "bcg_block". Any
		// other value, or a missing resource, returns null. A name with no dot would make
		// substring throw.
		if(CallShowLayout.RES_FROM==CallShowLayout.RES_FILE){
			bitmap = DimensioningUtil.getZoomBitmap(context, bitmapName);
		}else if(CallShowLayout.RES_FROM==CallShowLayout.RES_RES){
			int resId = getResources().getIdentifier(bitmapName.substring(0, bitmapName.lastIndexOf('.')) , "drawable",  getContext().getPackageName());
			if(resId > 0){
				bitmap = BitmapFactory.decodeResource(getResources(), resId);
			}
		}
		return bitmap;
	}

}
