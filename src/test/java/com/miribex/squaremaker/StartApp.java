/*
 * Starts the app's launcher activity under Robolectric and reports what it shows. start resolves
 * the launcher activity from the package's own MAIN/LAUNCHER intent, runs it through setup, prints
 * the visible view tree through print, then draws the decor view into a PNG. print walks the tree
 * depth first and adds two spaces of indent per level.
 */
package com.miribex.squaremaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the manifest's application, then its launcher activity) under
 * Robolectric, prints what the screen shows and writes a screenshot to target/screen-home.png.
 * Not part of the default test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Limiting the intent to this app's package means only its own activities match; get(0)
		// takes the first one and throws an index error if none is declared.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
		// asSubclass throws ClassCastException before any lifecycle call if the resolved class is
		// not an Activity.
		Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// has been measured and laid out and its width and height below are real sizes.
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Screen: " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
		print(root, "  ");
		// createBitmap rejects a zero width or height, so the screenshot depends on the layout
		// done by setup().
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// A relative path, resolved against the working directory; the stream fails to open if the
		// target folder is missing.
		File out = new File("target/screen-home.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only views with an id get a "#name" part; the numeric id is turned back into its
		// resource entry name.
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
