/*
 * Shows one saved image at full size, lets a tap on the image hide or show the top and bottom
 * menus, and offers delete, mail and share actions for it. The file name arrives as an intent
 * extra and is joined to the same storage folder the gallery scans. Mail and share both send an
 * ACTION_SEND intent carrying the file Uri and a link text through a chooser. A confirmed delete
 * removes the file, then sets the static deleted flag. SelfieCameraMyGallery.onStart reads that
 * flag to rebuild its grid.
 */
package com.solrator.suites.photos.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.solrator.suites.photos.constant.Constant;
import com.google.android.gms.ads.InterstitialAd;
import com.selfiecamera.face.placer.R;

import java.io.File;

public class SelfieCameraImageDetail extends Activity implements
		View.OnTouchListener, View.OnClickListener {
	/**
	 * True while the menus are visible; each ACTION_UP on the image flips it and runs the matching
	 * slide animations.
	 */
	private Boolean onOff = true;
	private ImageView mainImageView, delButton, mailButton, shareButton;
	private RelativeLayout menuTop;
	private TableLayout menuBottom;
	private String imgUrl = null;
	/**
	 * Same folder name the gallery scans, so the path built here points at the file the gallery
	 * listed.
	 */
	private String newFolder = "/coupleeditor/";
	private String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Set after a successful delete. SelfieCameraMyGallery.onStart reads this flag to reload its
	 * grid, then clears it. A gallery that is created anew clears it too, as it loads anyway.
	 */
	public static boolean deleted = false;
	public static InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);

		try {
			mainImageView = (ImageView) this.findViewById(R.id.mainImageView);
			menuTop = (RelativeLayout) this.findViewById(R.id.menuTop);
			menuBottom = (TableLayout) this.findViewById(R.id.menuBottom);

			delButton = (ImageView) this.findViewById(R.id.delButton);
			mailButton = (ImageView) this.findViewById(R.id.mailButton);
			shareButton = (ImageView) this.findViewById(R.id.shareButton);

	

			// The extra holds only a file name, taken from the gallery's imageFileList at the
			// tapped position.
			Bundle bd = this.getIntent().getExtras();
			if (bd != null) {
				imgUrl = bd.getString("ImgUrl");
			}

			// Mounted external storage wins, otherwise the app's files directory, the same choice
			// the gallery makes. For example, "a.jpg" with storage mounted becomes the storage
			// root plus "/coupleeditor/a.jpg".
			if (isSdPresent()) {
				imgUrl = extStorageDirectory + newFolder + imgUrl;
			} else {
				imgUrl = this.getFilesDir() + newFolder+imgUrl;
			}
			if (imgUrl != null) {
				// Decodes at full resolution, unlike the gallery's sampled thumbnails; decodeFile
				// returns null for an unreadable file, which leaves the view empty.
				Bitmap b = BitmapFactory.decodeFile(imgUrl);
				mainImageView.setImageBitmap(b);
			}

			mainImageView.setOnTouchListener(this);
			delButton.setOnClickListener(this);
			mailButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);

		} catch (Exception e) {
			// Any setup failure is shown as a toast and the activity stays open.
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returning true consumes every event, including ACTION_DOWN, which is what lets the later
	 * ACTION_UP reach this listener.
	 */
	public boolean onTouch(View v, MotionEvent event) {
	

		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
			if (onOff) {
				onOff = false;
				Animation topAnimation = AnimationUtils.loadAnimation(this,
						R.anim.menu_top_slide_up);
				menuTop.setVisibility(View.GONE);
				menuTop.startAnimation(topAnimation);
				// bringToFront keeps each menu drawn above the image while it animates.
				menuTop.bringToFront();

				Animation bottomAnimation = AnimationUtils.loadAnimation(this,
						R.anim.menu_bottom_slide_down);
				menuBottom.setVisibility(View.GONE);
				menuBottom.startAnimation(bottomAnimation);
				menuBottom.bringToFront();

			} else {
				onOff = true;
				Animation topAnimation = AnimationUtils.loadAnimation(this,
						R.anim.menu_top_slide_down);
				menuTop.setVisibility(View.VISIBLE);
				menuTop.startAnimation(topAnimation);
				menuTop.bringToFront();

				Animation bottomAnimation = AnimationUtils.loadAnimation(this,
						R.anim.menu_bottom_slide_up);
				menuBottom.setVisibility(View.VISIBLE);
				menuBottom.startAnimation(bottomAnimation);
				menuBottom.bringToFront();
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		// These three ids are the only views registered with this listener in onCreate.
		switch (v.getId()) {
		case R.id.delButton:
			confirmDelete();
			break;
		case R.id.mailButton:
			sendemail();
			break;
		case R.id.shareButton:
			shareImage();
			break;

		}
	}

	private void sendemail() {
		try {

			File myfile = new File(imgUrl);
			Uri uri = Uri.fromFile(myfile);

			SpannableStringBuilder spanText = new SpannableStringBuilder();
			spanText.append("Face Placer App Available here..Play Link");
			// start and end bracket only the appended URL, so the URLSpan covers the link and not
			// the leading text.
			int start = spanText.length();
			spanText.append(Constant.AppUrl);
			int end = spanText.length();

			spanText.setSpan(new URLSpan(Constant.AppUrl), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "mymail@email.com",
					"" });
			i.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			i.putExtra(Intent.EXTRA_TEXT, spanText);
			i.setType("text/html");
			// setType replaces the earlier type, so the intent goes out as image/JPEG.
			i.setType("image/JPEG");
			// Launch chooser
			startActivity(Intent.createChooser(i, "Send mail client :"));

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	private void shareImage() {
		try {
			File myfile = new File(imgUrl);
			Uri uri = Uri.fromFile(myfile);
			SpannableStringBuilder spanText = new SpannableStringBuilder();
			spanText.append("Face Placer App Available here..Play Link");
			int start = spanText.length();
			spanText.append(Constant.AppUrl);
			int end = spanText.length();

			spanText.setSpan(new URLSpan(Constant.AppUrl), start,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "mymail@email.com",
					"" });
			i.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			i.putExtra(Intent.EXTRA_TEXT, spanText);
			i.setType("text/html");
			// A second EXTRA_TEXT under the same key replaces the spanned text, so share sends
			// plain text.
			i.putExtra(
					Intent.EXTRA_TEXT,
					"Face Placer App Available here..Play Link "
							+ Constant.AppUrl);
			i.setType("image/JPEG");

			// Launch chooser
			startActivity(Intent.createChooser(i, "Send mail client :"));

		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}

	}



	/**
	 * Text-only share built from string resources, with no image attached.
	 */
	private void btnShareOnClick() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// The chosen app's activity is cleared from this task when the task is reset.
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.app));
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.applink) + Constant.AppUrl);
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.sharevia)));

	}

	/**
	 * Nothing is deleted unless the user picks Yes.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.removeoption));
		builder.setMessage(getString(R.string.deleteimage));
		// Yes button clicked
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int which) {
				dialog.cancel();
				File file = new File(imgUrl);
				// delete returns false when the file is missing or cannot be removed; then only an
				// error toast shows and the screen stays open.
				if (file.delete()) {
					// Set before finishing, so the gallery sees it in onStart when it comes back
					// to the front.
					deleted = true;
					finish();
					// The adapter is null when no gallery is alive in this process, as after a restart.
					if (SelfieCameraMyGallery.imageAdapter != null) {
						// Refreshes the grid at once; the full reload from disk happens in the
						// gallery's onStart.
						SelfieCameraMyGallery.imageAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getApplicationContext(), "error",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		// True whenever the system reports an active network entry; the entry's connected state is
		// not checked.
		if (nInfo != null) {
			return true;
		} else {
			return false;
		}

	}

}
