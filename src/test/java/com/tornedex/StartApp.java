/*
 * Starts the stub back end, runs the launcher activity through its lifecycle, prints each text
 * view's text or hint, and renders the window into a 480x800 PNG. Native graphics mode makes the
 * drawing produce real pixels.
 */
package com.tornedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornedex.landing.Landing_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the back-end replacement up, the launcher activity started as the launcher
 * would, its texts printed and its screen saved as target/start.png. Not a test (surefire's
 * default includes skip it); run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so its address is in place before any request.
		System.out.println("back end: " + TestBackend.start().url());
		Activity a = Robolectric.buildActivity(Landing_Activity.class).setup().get();
		View root = a.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measuring and laying out at exactly 480x800 first gives every view its size and position
		// in the picture.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist; the file is overwritten on each run.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/start.png");
	}

	private static void print(View v) {
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// TextView covers subclasses such as buttons and edit fields. An empty text prints the
			// hint in parentheses, or (null) when there is no hint.
			System.out.println(t.getClass().getSimpleName() + ": "
					+ (t.getText().length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
