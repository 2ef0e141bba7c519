package com.tornedex.util;

import android.app.Dialog;
import android.content.Context;

import com.example.tornedex.R;

/**
 * 加载中（转圈）进度框，布局为 dialog_progresss，提示文字在 text_hint 中。
 */
public class MyDialogProgress extends Dialog {

	/**
	 * themeResId goes straight to Dialog; 0 uses the context's default dialog theme.
	 */
	public MyDialogProgress(Context context, int themeResId) {
		super(context, themeResId);
		// 构造时即设置布局，调用者在 show() 之前就可以 findViewById(R.id.text_hint)
		setContentView(R.layout.dialog_progresss);
	}
}
