/*
 * Drives the gallery and detail screens under Robolectric, using real files on emulated storage.
 * Each test saves JPEGs into the folder the app reads and builds SelfieCameraMyGallery, waiting
 * for its load with await. It then taps a cell with open, whose intent detail turns into a
 * SelfieCameraImageDetail. The two activities share static fields, so resetStatics runs before
 * every test.
 */
package com.solrator.suites.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.selfiecamera.face.placer.R;
import com.solrator.suites.photos.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Native graphics makes the saved JPEGs real images, so the widths the tests compare come from
 * actual decoding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	@Before
	public void resetStatics() {
		// Static fields keep their values from one test to the next, so without this a delete or
		// adapter from an earlier test would change what the next one sees.
		SelfieCameraImageDetail.deleted = false;
		SelfieCameraMyGallery.imageAdapter = null;
	}

	/** The folder that the camera part of the app saves to, by the storage state. */
	static File folder() {
		// Follows the app's own check, read at each call: under MEDIA_MOUNTED the folder is on
		// external storage, under MEDIA_REMOVED it is in the app's files dir.
		File root = SelfieCameraMyGallery.isSdPresent() ? Environment.getExternalStorageDirectory()
				: RuntimeEnvironment.getApplication().getFilesDir();
		return new File(root, "coupleeditor");
	}

	/** Saves a square picture named by its width, so that a name tells which bitmap belongs to it. */
	static File save(int width) throws IOException {
		folder().mkdirs();
		// save(30) writes 30.jpg holding a 30x30 bitmap, so a width can be read back from the
		// name; saving the same width again overwrites the file.
		File file = new File(folder(), width + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Idles the main looper until the loading dialog of the gallery's task is gone. */
	static <T extends Activity> T await(T activity) throws InterruptedException {
		// Gives up after about 1000 rounds of 10 ms; a dialog must already have been shown, since
		// getLatestDialog gives null when none was.
		for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives the background thread time to finish, and the next idle runs what it
			// posted to the main thread.
			Thread.sleep(10);
		}
		return activity;
	}

	private static SelfieCameraMyGallery gallery() throws InterruptedException {
		return await(Robolectric.setupActivity(SelfieCameraMyGallery.class));
	}

	private static GridView grid(Activity gallery) {
		return gallery.findViewById(R.id.gridView);
	}

	private static int width(ImageView view) {
		// Throws ClassCastException unless the view holds a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	private static SelfieCameraImageDetail detail(Intent intent) {
		return Robolectric.buildActivity(SelfieCameraImageDetail.class, intent).setup().get();
	}

	private static Intent open(SelfieCameraMyGallery gallery, int position) {
		// Takes the started intent off the shadow's queue, so a later call sees only later starts.
		grid(gallery).performItemClick(null, position, 0);
		return shadowOf(gallery).getNextStartedActivity();
	}

	@Test
	public void everyFileOfTheStorageFolderIsOneSquareCellOfThreeColumns() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save(10);
		save(20);
		save(30);
		save(1000);
		// 50.jpg goes to the files dir, which a gallery with storage present must not list, hence
		// 1 and then 4.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		save(50);

		GridView grid = grid(gallery());
		assertEquals(1, grid.getAdapter().getCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid = grid(gallery());
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(3, grid.getNumColumns());
		assertEquals(grid.getWidth() / 3, grid.getColumnWidth());
		// Child 3 is the first cell of the second row; a height equal to the column width means
		// the cells are square.
		assertEquals(grid.getColumnWidth(), grid.getChildAt(3).getHeight());
		// A large picture is decoded no larger than it takes to fill its cell.
		int largest = 0;
		for (int i = 0; i < 4; i++) {
			largest = Math.max(largest, width((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)));
		}
		// With a 200 px column, for example, the 1000 px picture decoded at 250 passes, while 1000
		// or 125 fails.
		assertTrue(largest + " px", largest >= grid.getColumnWidth() && largest < 2 * grid.getColumnWidth());
	}

	@Test
	public void emptyOrMissingFolderLeavesTheGridWithoutAdapter() throws Exception {
		// First there is no folder at all, then an empty one; both must leave the adapter null and
		// still show the dialog that await needs.
		assertNull(grid(gallery()).getAdapter());
		folder().mkdirs();
		assertNull(grid(gallery()).getAdapter());
	}

	@Test
	public void tapOnACellShowsThatPicture() throws Exception {
		save(30);
		save(60);
		save(90);
		SelfieCameraMyGallery gallery = gallery();
		Intent intent = open(gallery, 1);

		assertEquals(SelfieCameraImageDetail.class.getName(), intent.getComponent().getClassName());
		// The order of the listing is not fixed here, so the width comes from the name, e.g. 60
		// from 60.jpg, and both screens must show that bitmap.
		int width = Integer.parseInt(intent.getStringExtra("ImgUrl").replace(".jpg", ""));
		assertEquals(width, width((ImageView) ((ViewGroup) grid(gallery).getChildAt(1)).getChildAt(0)));
		assertEquals(width, width(detail(intent).findViewById(R.id.mainImageView)));
	}

	private static void tap(View view) {
		// A down and an up 9 ms apart on one point count as a click, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void tapOnThePictureHidesThenShowsTheMenus() throws Exception {
		save(30);
		SelfieCameraImageDetail detail = detail(open(gallery(), 0));
		View top = detail.findViewById(R.id.menuTop);
		View bottom = detail.findViewById(R.id.menuBottom);

		// Each tap toggles both menus together.
		tap(detail.findViewById(R.id.mainImageView));
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(View.GONE, bottom.getVisibility());
		tap(detail.findViewById(R.id.mainImageView));
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, bottom.getVisibility());
	}

	/** Presses the button and returns the ACTION_SEND that the chooser started by it offers. */
	private static Intent send(File picture, int button) throws Exception {
		// Opens position 0, so the caller must have saved picture as the only file, or the stream
		// Uri may name another one.
		SelfieCameraImageDetail detail = detail(open(gallery(), 0));
		detail.findViewById(button).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send mail client :", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/JPEG", send.getType());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
		return send;
	}

	@Test
	public void mailLinksTheStorePageAtTheEndOfTheText() throws Exception {
		Spanned text = (Spanned) send(save(30), R.id.mailButton).getCharSequenceExtra(Intent.EXTRA_TEXT);
		URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, spans.length);
		assertEquals(Constant.AppUrl, spans[0].getURL());
		// For text of length n, the single link covers exactly the last AppUrl.length()
		// characters, from n minus that length up to n.
		assertEquals(text.length() - Constant.AppUrl.length(), text.getSpanStart(spans[0]));
		assertEquals(text.length(), text.getSpanEnd(spans[0]));
		assertTrue(text.toString().endsWith(Constant.AppUrl));
	}

	@Test
	public void shareSendsPlainTextEndingInTheStorePage() throws Exception {
		// getStringExtra gives null for a Spanned extra, so this also checks that share sends
		// plain text; a null would fail at endsWith.
		String text = send(save(30), R.id.shareButton).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(" " + Constant.AppUrl));
	}

	private static void answer(SelfieCameraImageDetail detail, int button) {
		detail.findViewById(R.id.delButton).performClick();
		// The delete button must open an AlertDialog; idling runs whatever the answer posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsCell() throws Exception {
		save(30);
		// The controller keeps this gallery alive so it can be stopped and later restarted, as
		// when the detail screen covers it and then closes.
		ActivityController<SelfieCameraMyGallery> gallery = Robolectric.buildActivity(SelfieCameraMyGallery.class).setup();
		Intent intent = open(await(gallery.get()), 0);
		// ImgUrl holds a bare name, which is resolved against the storage folder.
		File picture = new File(folder(), intent.getStringExtra("ImgUrl"));
		gallery.pause().stop();
		SelfieCameraImageDetail detail = detail(intent);

		answer(detail, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(picture.exists());
		assertFalse(detail.isFinishing());

		answer(detail, DialogInterface.BUTTON_POSITIVE);
		assertFalse(picture.exists());
		assertTrue(detail.isFinishing());
		gallery.restart().resume();
		GridView grid = grid(await(gallery.get()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The child count is used because an empty folder leaves the adapter null.
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void galleryMadeAnewAfterADeleteShowsEachPictureOnce() throws Exception {
		save(30);
		save(60);
		answer(detail(open(gallery(), 0)), DialogInterface.BUTTON_POSITIVE);

		// As when the screen turned while the picture was shown. Loads outlast onCreate to onStart.
		PausedExecutorService loads = new PausedExecutorService();
		// Loads wait here until runAll, so they finish only after setup has run onCreate through
		// onResume; a count of 1 shows the remaining picture is not listed twice.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		GridView grid = grid(Robolectric.setupActivity(SelfieCameraMyGallery.class));
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void deleteOnADetailScreenRestoredWithoutTheGalleryStillRemovesTheFile() throws Exception {
		File picture = save(30);
		// This intent is built by hand and no gallery is ever created, so imageAdapter stays null
		// from resetStatics.
		SelfieCameraImageDetail detail = detail(new Intent().putExtra("ImgUrl", picture.getName()));

		answer(detail, DialogInterface.BUTTON_POSITIVE);
		assertFalse(picture.exists());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void failedDeleteToastsErrorAndStays() throws Exception {
		File picture = save(30);
		SelfieCameraImageDetail detail = detail(open(gallery(), 0));
		// The file disappears while the detail screen is open, so its delete fails.
		picture.delete();

		answer(detail, DialogInterface.BUTTON_POSITIVE);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}
}
