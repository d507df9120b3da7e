/*
 * Shows a labelled call-volume bar that the host feeds key events through callVolume. Each
 * volume-up or volume-down press changes the voice-call stream volume, moves the bar one step and
 * makes the view visible. A timer task counts idle seconds on its own thread and then, through a
 * Handler, hides the view about three seconds after the last press. The idle counter is shared
 * between the key path and the timer thread.
 */
package com.mivinex.call.theme.common;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话音量控制组件
 */
public class CallVolumeView extends LinearLayout{
	private Context mContext;
	private ProgressBar mProgressbar;
	private Handler mhandler;
	private TimerTask task;
	/**
	 * Timer.schedule throws if the same TimerTask is scheduled twice, so this flag lets only the
	 * first key press schedule it.
	 */
	private boolean taskUnscheduled=true;
	/**
	 * Counts idle seconds since the last volume key; key handling resets it to 0.
	 */
	private volatile int idleSeconds = 0;
	private final Timer timer = new Timer();
	public CallVolumeView(Context context) {
		super(context);
		this.mContext = context;
		onInflate();
	}
	public CallVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		onInflate();
	}
	private void onInflate() {
		TextView text = new TextView(mContext);
		LinearLayout.LayoutParams lTxtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lTxtParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		text.setGravity(Gravity.CENTER);
		text.setText("通话音量");
		text.setTextColor(Color.parseColor("#FFFFFF"));
		text.setTextSize(14);
		this.addView(text, lTxtParams);
		mProgressbar = new ProgressBar(mContext);
		LinearLayout.LayoutParams lProgressBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lProgressBarParams.topMargin = DimensioningUtil.dip2px(mContext, 8);
		lProgressBarParams.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
		lProgressBarParams.height = DimensioningUtil.dip2px(mContext, 20);
		mProgressbar.setLayoutParams(lProgressBarParams);
		
		// A ProgressBar built with the default style is indeterminate-only, and
		// setIndeterminate(false) does not take effect while that flag is set. The field is
		// cleared first, and the horizontal drawables below then turn the bar into a level bar.
		BeanUtils.setFieldValue(mProgressbar, "mOnlyIndeterminate", false);
		mProgressbar.setIndeterminate(false);
		mProgressbar.setProgressDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_horizontal));
		mProgressbar.setIndeterminateDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
		this.addView(mProgressbar, lProgressBarParams);
		init();
	}
	
	
	
	private void init() {
		if(mProgressbar != null){
			// The no-argument Handler binds to the looper of the thread that builds the view, so
			// the hide request from the timer thread runs setVisibility on that thread.
			mhandler = new Handler(){
		           @Override
		               public void handleMessage(Message msg) {
		           switch (msg.what) {
		           case 1:
		        	   	CallVolumeView.this.setVisibility(GONE);
		           	break;
		           default:
		                 break;
		                    }
		                    super.handleMessage(msg);
		                }
		           };
	        
			// 无按键操作约3秒后隐藏音量条
			task=new TimerTask(){
		             public void run() {
		            	 // A leftover 2 is kept. Any other value, including the 3 left by the
		            	 // previous pass, restarts the count at 0.
		            	 if(idleSeconds!=2){
		            		 idleSeconds=0;
		            	 }	
		            	  // Starting from 0, the loop sleeps three times. After the third second
		            	  // the count is 2, so the hide message is sent, and the count then
		            	  // reaches 3 and ends the pass. A key press resets the count mid-loop,
		            	  // which stretches the wait.
		            	  while (idleSeconds<3)
			        		{      
			        			
		            		  	 try{
		            		  		 Thread.sleep(1000);
		            		  	 }catch(InterruptedException e){
		            		  		 e.printStackTrace();
		            		  	 }
		            		  	
			        		 	 if(idleSeconds==2){
			        		 		 Message message = new Message();
			        				 message.what = 1;
			        				 mhandler.sendMessage(message);
			        			 }
			        		  idleSeconds++;
			        			
			        		}     
		             }
		         };
	        
			
			final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int current = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			// The bar scale is the volume plus one so that volume 0 still shows one step. With max
			// 5 and volume 3, the bar shows 4 of 6.
			mProgressbar.setMax(max+1);
			mProgressbar.setProgress(current+1);
		}
		
	}
	public void callVolume(View view, int keyCode,
			KeyEvent event) {
	if(mProgressbar != null){	
			
			final AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			int current = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			// max is raised to match the bar scale set in init. The stream volume never exceeds
			// the stream maximum, so the current <= max checks below pass.
			max++;
			mProgressbar.setMax(max);
				if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					int progress=current;
					if (current<=max){
						current++;
		                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current, AudioManager.FLAG_SHOW_UI);
					}
					// A stream volume of 0 (or -1) means the bar sat at its floor, so it jumps to
					// 2. Otherwise the bar moves up one step but never past max.
					if(progress==0||progress== -1){
						mProgressbar.setProgress(2);
					}else{
						int nPos=mProgressbar.getProgress();
						if(nPos<max){
							mProgressbar.setProgress(nPos+1);	
						}
					}
					CallVolumeView.this.setVisibility(VISIBLE);
					// The task is scheduled once with a 1 s period. Later presses only reset
					// idleSeconds, which restarts the countdown inside the running pass.
					if(taskUnscheduled){
						taskUnscheduled = false;
						timer.schedule(task, 0, 1000L);
					}
	            	 idleSeconds=0;
				} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (current<=max){
						current--;
		                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current, AudioManager.FLAG_SHOW_UI);
					}
					// After lowering, a volume of 0 or below pins the bar at 1, its floor.
					// Otherwise it drops one step.
					if(current<=0){
						mProgressbar.setProgress(1);
					}else{
						int nPos=mProgressbar.getProgress();
						if(nPos<=max){
							mProgressbar.setProgress(nPos-1);
						}
					}
					CallVolumeView.this.setVisibility(VISIBLE);
					if(taskUnscheduled){
	            		taskUnscheduled = false;
	            		timer.schedule(task, 0, 1000L);
	            	}
	            	 idleSeconds=0;
				}
				
			}			
		
	}

	@Override
	protected void onDetachedFromWindow() {
		// The screen is closed: the timer thread ends once its current count runs out.
		timer.cancel();
		super.onDetachedFromWindow();
	}
	
}
