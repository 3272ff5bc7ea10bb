/*
 * Captures the app's first screen as a picture. It copies the files from the images folder into
 * the gallery's storage folder and starts the activity that the package manager names as launcher.
 * It then waits as GalleryTest does and draws the window into a PNG.
 */
package com.solrator.suites.photos.gallery;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as Android would and writes its first screen to target/launch.png.
 * Run as mvn -q test -Dtest=Launch -Dimages=DIR, where DIR holds the pictures to show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		File folder = GalleryTest.folder();
		folder.mkdirs();
		// listFiles gives null when the property names no readable folder, and the loop then
		// copies nothing.
		File[] pictures = new File(System.getProperty("images", "")).listFiles();
		for (File picture : pictures == null ? new File[0] : pictures) {
			// Files.copy throws if the folder already holds that name.
			Files.copy(picture.toPath(), new File(folder, picture.getName()).toPath());
		}

		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// await needs a dialog to have been shown by this point, as the gallery shows one.
		Activity activity = GalleryTest.await(Robolectric.buildActivity(launcher, intent).setup().get());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		View screen = activity.getWindow().getDecorView();
		// Uses the window's laid-out size; native graphics gives the drawing real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is in " + png.getAbsolutePath());
	}
}
