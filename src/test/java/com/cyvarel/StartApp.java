/*
 * Prints one line for each cell of the home grid: the cell's name, its title and the tag of its
 * picture.
 */
package com.cyvarel;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start, as a tablet runs it: from the launcher InitActivity, with the stand-ins up,
 * through the splash to the home screen, whose grid it prints. Run by the README's start command.
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		// This is the app's home activity class. Its name clashes with org.junit.Test, so it is
		// written fully qualified.
		com.cyvarel.Test home = home();
		System.out.println("Home screen, " + home.gv.getChildCount() + " sections:");
		for (int i = 0; i < home.gv.getChildCount(); i++) {
			TextView name = (TextView) home.gv.getChildAt(i).findViewById(R.id.item_name);
			TextView title = (TextView) home.gv.getChildAt(i).findViewById(R.id.item_title);
			ImageView image = (ImageView) home.gv.getChildAt(i).findViewById(R.id.item_image);
			// Each cell's picture is awaited before its line is printed, so that every picture in
			// the grid has been loaded.
			waitFor("picture", () -> image.getDrawable() != null);
			System.out.println("  [" + name.getText() + "] " + title.getText() + "  (picture " + image.getTag() + ")");
		}
	}
}
