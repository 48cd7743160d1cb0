package com.elvoro.stealthmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvoro.stealthmobile.global.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the app's start (the README's start command): launches the launcher activity
 * as a launcher would, runs the main looper until loading hands on to the next screen, prints the
 * screen on top and saves a PNG of it under target/. Then it starts the app a second time, as a
 * new process would, so both the first run and the next one are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The first run starts a fresh install. The second starts the app again with the first
		// run's state kept.
		for (int run = 1; run <= 2; run++) {
			Activity top = TestApp.launch();
			System.out.println("Run " + run + ": on top " + top.getClass().getName());
			printTexts(top.getWindow().getDecorView(), "  ");
			File png = new File("target/start-run" + run + ".png");
			savePng(top, png);
			System.out.println("Saved " + png.getAbsolutePath());
			// Clears the running flag so the next launch takes the path of a new process.
			GlobalApplication.getInstance().setProcessRunning(false);
		}
	}

	private static void printTexts(View view, String indent) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}

	private static void savePng(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws on a zero size, for example for a decor view that has not been laid
		// out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates "target" when it does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
