/*
 * A list that turns a horizontal drag on a row into a popup of two buttons at that row's right
 * end, while the static swipe flag is on and a button listener is set. dispatchTouchEvent records
 * where a touch went down, decides when a drag counts as a swipe and cancels the list's own
 * handling. onTouchEvent then consumes the rest of the gesture and opens the popup once. Each
 * button closes the popup and passes its listener the row position saved when the popup opened.
 */
package com.tornedex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.tornedex.R;

/**
 * 可横向滑动行显示“删除”“重置密码”按钮的 ListView。
 * swipe 为 false 时与普通 ListView 相同。
 */
public class swipeDeleteListView extends ListView {

	/** 滑动删除开关 */
	public static boolean swipe = false;

	public interface DelButtonClickListener {
		void clickHappend(int position);
	}

	public interface ResetButtonClickListener {
		void clickHappend(int position);
	}

	private final int touchSlop;
	private float xDown, yDown;
	private boolean sliding = false;
	private int downPosition = INVALID_POSITION;
	/**
	 * The child under the down point; null when the touch missed every row, which rules out a
	 * swipe for that gesture.
	 */
	private View downView;
	/** 按钮弹出时所对应的行 */
	private int popupPosition = INVALID_POSITION;

	private final View buttonsView;
	private final PopupWindow popupWindow;
	private DelButtonClickListener delListener;
	private ResetButtonClickListener resetListener;

	public swipeDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		buttonsView = LayoutInflater.from(context).inflate(R.layout.delete_btn, null);
		Button delButton = (Button) buttonsView.findViewById(R.id.id_item_btn);
		Button resetButton = (Button) buttonsView.findViewById(R.id.id_item_btn1);
		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before dismiss so the listener gets the row the popup was opened for.
				int position = popupPosition;
				popupWindow.dismiss();
				if (delListener != null) {
					delListener.clickHappend(position);
				}
			}
		});
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = popupPosition;
				popupWindow.dismiss();
				if (resetListener != null) {
					resetListener.clickHappend(position);
				}
			}
		});
		popupWindow = new PopupWindow(buttonsView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwindow_delete_btn_anim_style);
	}

	public void setDelButtonClickListener(DelButtonClickListener listener) {
		delListener = listener;
	}

	public void setResetButtonClickListener(ResetButtonClickListener listener) {
		resetListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = ev.getX();
			yDown = ev.getY();
			sliding = false;
			// 按钮显示时，任意一次按下先收起按钮，这次触摸不再处理
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				return false;
			}
			downPosition = pointToPosition((int) xDown, (int) yDown);
			// pointToPosition gives an adapter position, and subtracting the first visible
			// position gives the child index: position 12 with 10 first visible is child 2.
			downView = downPosition == INVALID_POSITION ? null
					: getChildAt(downPosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipe && !sliding && downView != null
					&& (delListener != null || resetListener != null)) {
				float dx = Math.abs(ev.getX() - xDown);
				float dy = Math.abs(ev.getY() - yDown);
				// The drag must be horizontal beyond the slop while staying vertically within it,
				// so a diagonal or vertical drag still scrolls the list.
				if (dx > touchSlop && dy < touchSlop) {
					sliding = true;
					// 取消列表自身对这次触摸的处理（按下状态、点击）
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!sliding) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		// Only the first move of a swipe opens the popup; later moves are swallowed, and up or
		// cancel ends the swipe.
		if (action == MotionEvent.ACTION_MOVE && !popupWindow.isShowing()) {
			showButtons();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			sliding = false;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closes the popup so it doesn't stay on screen after the list leaves its window.
		popupWindow.dismiss();
		super.onDetachedFromWindow();
	}

	/** 在所滑动行的右端弹出按钮 */
	private void showButtons() {
		popupPosition = downPosition;
		// Measured unconstrained to learn its wrap size before it is shown.
		buttonsView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int[] location = new int[2];
		downView.getLocationInWindow(location);
		// Right-aligned and vertically centred: a row at (0, 300), 720 wide and 120 high, with
		// 240x80 buttons puts the popup at (480, 320).
		int x = location[0] + downView.getWidth() - buttonsView.getMeasuredWidth();
		int y = location[1] + (downView.getHeight() - buttonsView.getMeasuredHeight()) / 2;
		popupWindow.showAtLocation(this, Gravity.LEFT | Gravity.TOP, x, y);
	}
}
