/*
 * Redraws itself in a loop. Each onDraw recomputes the frame as a centered square, paints the
 * mask, border, scan line and hint around it, and then schedules the next redraw of the frame area
 * 40 ms later. The scan line's position is kept in laser between draws.
 */
package com.tornedex.qr_codescan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.example.tornedex.R;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩，白色边框，上下移动的扫描线，框下方的提示文字。
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	/** 扫描线在框内的位置，每次重绘下移一点 */
	private int laser = 0;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Two thirds of the shorter side: a 1080×1920 view gives side 720 and a frame from
		// (180,600) to (900,1320).
		int side = Math.min(width, height) * 2 / 3;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		// 框外遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_mask));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 边框
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		canvas.drawRect(frame, paint);

		// 扫描线
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.viewfinder_laser));
		// Moves 6 px per draw and wraps at the frame height. max(side, 1) avoids a modulo by zero
		// while the view still has no size.
		laser = (laser + 6) % Math.max(side, 1);
		canvas.drawRect(frame.left + 8, frame.top + laser, frame.right - 8, frame.top + laser + 4, paint);

		// 提示文字
		paint.setColor(getResources().getColor(R.color.viewfinder_frame));
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getResources().getString(R.string.scan_text), width / 2f,
				frame.bottom + paint.getTextSize() * 2, paint);

		// Invalidates only the frame rectangle, 40 ms later, so the scan line keeps moving with
		// each redraw.
		postInvalidateDelayed(40, frame.left, frame.top, frame.right, frame.bottom);
	}
}
