/*
 * Draws an on/off switch from four bitmaps in the bottom-right corner of the view and changes its
 * state by touch. The view is its own touch listener. ACTION_DOWN records the start point,
 * ACTION_MOVE sets sliding and currentX while the finger stays within the knob's travel, and
 * ACTION_UP or ACTION_CANCEL picks the state from which half of the background the finger is
 * released over, then notifies the listener if the state changed. onDraw reads sliding, currentX
 * and nowChoose to place the knob, so each handled touch ends with invalidate. On is drawn with
 * the knob at the left end and off with it at the right end.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.lenovo.leos.dc.portal.R;

public class SlipButton extends View implements OnTouchListener {
	// 是否正在滑动的标志位
	private boolean sliding = false;
	private String tag = "tag_slipbutton";

	// 按下时的X坐标
	private float downX;
	// 当前X坐标
	private float currentX;
	// 当前的开关状态，默认为关
	private boolean nowChoose = false;
	// 滑块图片
	private Bitmap slideOn;
	private Bitmap slideOff;

	private Bitmap bgOn;
	private Bitmap bgOff;
	private Rect onRect;
	private Rect offRect;

	// 开关状态变化的监听对象
	private OnChangeListener listener;
	/**
	 * Set by setOnChangeListener; onTouch calls the listener only when this is true.
	 */
	private boolean hasListener = false;

	// 关闭和打开的事件监听
	interface OnChangeListener {
		/**
		 * Receives the new state, true for on, after a release changed it; setNowChoose does not
		 * call it.
		 */
		void onChanged(View v, boolean OnOrOff);
	}

	public SlipButton(Context context) {
		super(context);
		initBitmaps();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBitmaps();
	}

	/**
	 * Decodes the two background and two knob bitmaps and makes the view handle its own touches.
	 * The drawing and touch code measures with bgOn and slideOn for both states, so the layout
	 * relies on the on and off images having the same sizes.
	 */
	private void initBitmaps(){
		this.bgOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.autosync_version2_sync_switch_background_on);
		// 加载关闭状态时的图片
		this.bgOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.autosync_version2_sync_switch_background_off);
		// 加载默认的滑块图片
		this.slideOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.autosync_version2_sync_switch_on);
		// 加载关闭状态时的滑块图片
		this.slideOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.autosync_version2_sync_switch_off);
		
		this.onRect = new Rect(getLeft(), getTop(),
				getLeft() + this.slideOn.getWidth(),
				this.slideOn.getHeight());

		this.offRect = new Rect(bgOff.getWidth() - this.slideOn.getWidth(), 0,
				bgOff.getWidth(), this.slideOn.getHeight());
		this.setOnTouchListener(this);
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
		hasListener = true;
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 背景靠右下角绘制
		int bg_left = getRight() - bgOn.getWidth();
		int bg_top = getBottom() - bgOn.getHeight();
		float sb_left;
		super.onDraw(canvas);
		// 开始绘制
		Paint paint = new Paint();
		// 判断当前是否正在滑动
		if (this.sliding) {
			// 通过当前横坐标控制滑块位置
			if (this.currentX >= bg_left + bgOn.getWidth()) {
				// Clamping keeps the knob inside the track: with getRight() at 300 and a 100-wide
				// background, bg_left is 200, and a finger at 320 puts a 40-wide knob at 260,
				// flush with the right edge.
				sb_left = bg_left + bgOn.getWidth() - slideOn.getWidth();
			} else if (this.currentX < bg_left) {
				sb_left = bg_left;
			} else {
				// Otherwise the knob is centred on the finger.
				sb_left = this.currentX - slideOn.getWidth() / 2;
			}

			// The images switch at the background's midpoint, the same threshold onTouch uses on
			// release, so the look while dragging matches the state that release will choose.
			if (this.currentX < (getRight() - bgOn.getWidth() / 2)) {
				// 切换背景，将对应的图片画到canvas上去.
				canvas.drawBitmap(bgOn, bg_left, bg_top, paint);
				canvas.drawBitmap(slideOn, sb_left, bg_top, paint);
			} else {
				canvas.drawBitmap(bgOff, bg_left, bg_top, paint);
				canvas.drawBitmap(slideOff, sb_left, bg_top, paint);
			}
		} else if (nowChoose) {
			// 如果是true，画ON的背景色
			canvas.drawBitmap(bgOn, bg_left, bg_top, paint);
			// In the on state the knob sits at the left end of the background.
			canvas.drawBitmap(slideOn, bg_left, bg_top, paint);
		} else {
			// 否则是OFF背景色
			sb_left = bg_left + bgOn.getWidth() - slideOn.getWidth();
			canvas.drawBitmap(bgOff, bg_left, bg_top, paint);
			canvas.drawBitmap(slideOff, sb_left, bg_top, paint);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Bounds of the background, in the same coordinates onDraw uses.
		int bg_left = getRight() - bgOn.getWidth();
		int bg_right = getRight();
		int bg_top = getBottom() - bgOn.getHeight();
		int bg_bottom = getBottom();

		Log.e(tag, "action:" + event.getAction() + ",left:" + bg_left
				+ ",right:" + bg_right);
		switch (event.getAction()) {
		// 只会被触发一次
		case MotionEvent.ACTION_DOWN:
			// A press beyond the right edge or too far below is not consumed and leaves the state
			// unchanged.
			if (event.getX() > bg_right
					|| event.getY() > bg_bottom + bgOn.getHeight()) {
				return false;
			}
			this.downX = event.getX();
			currentX = downX;
			Log.e(tag, "down");
			break;
		// 可能会被触发多次
		case MotionEvent.ACTION_MOVE:
			// Movement is accepted only while the knob's centre stays within the track: with
			// bg_right at 300, a 100-wide background and a 40-wide knob, x must lie between 220
			// and 280. Outside that range, sliding and currentX keep their last values and no
			// redraw is requested.
			if (event.getX() > bg_right - slideOn.getWidth() / 2
					|| event.getX() < bg_right - bgOn.getWidth()
							+ slideOn.getWidth() / 2
					|| event.getY() > bg_bottom + bgOn.getHeight()) {
				return false;
			}
			this.sliding = true;

			this.currentX = event.getX();
			Log.e(tag, "move x is:" + event.getX());

			break;
		// 只会被触发一次
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 根据X轴坐标判断开关的状态
			this.sliding = false;
			// The previous state is kept so the listener fires only on a real change; a tap with
			// no move also sets the state by its x position.
			boolean lastChoose = this.nowChoose;
			// Releasing at or right of the midpoint turns the switch off: with bg_right at 300 and
			// a width of 100, x of 250 or more means off and 249 means on.
			if (event.getX() >= bg_right - bgOn.getWidth() / 2) {
				this.nowChoose = false;
			} else {
				this.nowChoose = true;
			}
			if (hasListener && lastChoose != this.nowChoose) {
				this.listener.onChanged(this, this.nowChoose);
			}
			Log.e(tag, "release,NowChoose:" + this.nowChoose + ",onslip:"
					+ this.sliding);
			break;
		default:
			break;
		}
		// Redraws after every handled event, so the knob follows the finger and settles at one end
		// on release.
		invalidate();

		return true;
	}

	/**
	 * Sets the state from code and redraws, without notifying the listener.
	 */
	public void setNowChoose(boolean nc) {
		nowChoose = nc;
		invalidate();
	}
}
