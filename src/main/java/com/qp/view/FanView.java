/*
 * Draws a fan-out menu: the first bitmap sits at the top-left, and the remaining bitmaps lie along
 * a quarter circle whose radius and scale follow the proportion field. A tap on the top-left
 * square runs EnterAnimation, which grows the view from its first drawn width to four times that,
 * or ExitAnimation, which shrinks it back. Once the menu is fully expanded, a tap on an item
 * reports its index through Listen.click and collapses the menu, and change_sole is called when
 * the collapse ends. Raw down, move and up events are also forwarded to Listen.
 */
package com.qp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.List;

/**
 * 可放大缩小的扇形
 *
 */

public class FanView extends View {
	private Listen listen;
	/**
	 * True only while fully expanded: set when EnterAnimation ends and cleared as soon as the
	 * collapse starts.
	 */
	private boolean is_click = false;
	private Paint paint;
	private List<Bitmap> bitmaps;
	private ViewGroup.LayoutParams lp;
	private Animation narrow;// 缩小到初始宽度的动画
	private Animation amplification;// 放大到初始宽度*4的动画
	/**
	 * Zero until the first onDraw captures the width; that call also stores max_width, dx and lp,
	 * which the animations rely on.
	 */
	private int fist_width;// 初始界面的长宽
	private int max_width;// 用户能控制放到的最大值
	private int dx;// 用于放大时的增量 max_width-fist_width
	private float proportion;// 当前的放大倍数 用于图片的缩放 也可以作为动画的完成度 范围0-1
	private float down_x, down_y;
	private boolean amplification_start = false, narrow_start = false;// 用于记录动画是否开始

	public FanView(Context context) {
		super(context);
		init();
	}

	public FanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Listen getListen() {
		return listen;
	}

	public void setListen(Listen listen) {
		this.listen = listen;
	}

	// 设置默认的画笔和动画
	private void init() {
		paint = new Paint();
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		amplification = new EnterAnimation();
		amplification.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				amplification_start = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				amplification_start = false;
				is_click = true;
			}
		});
		narrow = new ExitAnimation();
		narrow.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				narrow_start = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listen != null) {
					listen.change_sole();
				}
				narrow_start = false;
			}
		});
	}

	public List<Bitmap> getBitmaps() {
		return bitmaps;
	}

	/**
	 * 设置需要展开的view
	 * 
	 * @param bitmaps 第一个为初始的，剩余的为扇形的
	 */
	public void setBitmaps(List<Bitmap> bitmaps) {
		// 不能是null，也不能是两个
		if (bitmaps == null || bitmaps.size() == 2) {
			// With two bitmaps there is one item, and the angle step divides by len − 1 = 0, which
			// would give NaN positions in onDraw.
			return;
		}
		this.bitmaps = bitmaps;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Runs on the first draw only, fixing the collapsed size from which every later size is
		// derived.
		if (fist_width <= 0) {
			fist_width = getWidth();
			max_width = fist_width * 4;
			dx = fist_width * 3;
			lp = getLayoutParams();
		}
		super.onDraw(canvas);
		if (bitmaps == null || bitmaps.size() == 2) {
			return;// bitmaps不能是两个也不能是null
		}
		int width = getWidth();
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawBitmap(bitmaps.get(0), 0, 0, paint);
		// 剩下的子弹不但要加其本身的位置坐标，还有加中心点的坐标
		float cr = (width - fist_width * proportion);
		int len = bitmaps.size() - 1;
		// 平分四分之一圆周，len个子项有len-1个间隔
		double dRadian = (Math.PI / 2) / (len - 1);
		double radian;
		Matrix matrix = new Matrix();
		int i = -1;
		while (++i < len) {
			radian = i * dRadian;
			float dx = (float) (cr * Math.cos(radian));
			float dy = (float) (cr * Math.sin(radian));
			// Affine matrix that scales the bitmap by proportion and translates it to (dx, dy).
			float[] values = { proportion, 0.0f, dx, 0.0f, proportion, dy, 0.0f,
					0.0f, 1.0f };
			matrix.setValues(values);
			canvas.drawBitmap(bitmaps.get(i + 1), matrix, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_x = event.getX();
			down_y = event.getY();
			if (listen != null) {
				listen.down(event);
				// The break sits inside the if, so without a listener DOWN falls into the MOVE
				// case, which then does nothing.
				break;
			}
		case MotionEvent.ACTION_MOVE:
			if (listen != null) {
				listen.move(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listen != null) {
				listen.up(event);
			}
			// Any movement between down and up, compared exactly, means the gesture is not a tap.
			if (down_x != event.getX() || down_y != event.getY()) {
				break;
			}
			if (down_x <= fist_width && down_y <= fist_width) {// 点击在菜单上
				start_a();
			} else if (is_click && listen != null) {
				// 由于中心点不固定 不能计算(x,y)是否属于某特点一个点 要根据算法计算
				int len = bitmaps.size() - 1;
				// The hit test uses the fully expanded radius of 3 × fist_width and treats each
				// item as a fist_width square at its unscaled offset, which matches onDraw when
				// proportion is 1.
				float cr = (max_width - fist_width);
				// 圆心到x轴各子弹的矩形坐标线(小正方形)的距离r*cos(radian) 到y轴距离r*sin(radian)
				// 平分四分之一圆周，len个子项有len-1个间隔
				double dRadian = Math.PI * 0.5 / (len - 1);
				double radian;
				float dx, dy;
				int x=0;
				while (x < len) {
					radian = x * dRadian;
					dx = (float) (cr * Math.cos(radian));
					dy = (float) (cr * Math.sin(radian));
					if (down_x > dx && down_x < dx + fist_width
							&& down_y > dy && down_y < fist_width + dy) {
						listen.click(x);
						start_a();
						break;
					}
					x++;
				}

			}
			break;
		default:
			break;
		}
		// Consumes every event so that the view keeps receiving MOVE and UP for the gesture.
		return true;
	}
	


	// 开始动画
	private void start_a() {
		// Taps during either animation are ignored.
		if (narrow_start || amplification_start)
			return;
		if (is_click) {
			startAnimation(narrow);
			is_click = false;
		} else {
			startAnimation(amplification);
		}
	}

	/**
	 * 某个子项点击事件
	 *
	 */
	public interface Listen {
		void click(int x);

		void down(MotionEvent event);

		void move(MotionEvent event);

		void up(MotionEvent event);

		/**
		 * 切换展开的东西
		 */
		void change_sole();

	}

	/**
	 * 放大到初始宽度的4倍
	 *
	 */
	private class EnterAnimation extends Animation {

		public EnterAnimation() {
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			proportion = interpolatedTime;
			// Example: with fist_width 100 the view grows from 100 to 400 over 300 ms, and the
			// layout params are reapplied on every frame.
			lp.height = (int) (fist_width + dx * interpolatedTime);
			lp.width = (int) (fist_width + dx * interpolatedTime);
			setLayoutParams(lp);
		}
	};

	/**
	 * 缩小到初始的大小
	 *
	 */
	private class ExitAnimation extends Animation {

		public ExitAnimation() {
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			// Mirrors EnterAnimation: the size goes from max_width back to fist_width while
			// proportion falls from 1 to 0.
			proportion = (1 - interpolatedTime);
			lp.height = (int) (max_width - dx * interpolatedTime);
			lp.width = (int) (max_width - dx * interpolatedTime);
			setLayoutParams(lp);
		}
	};
}
