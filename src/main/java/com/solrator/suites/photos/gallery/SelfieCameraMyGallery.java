package com.solrator.suites.photos.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selfiecamera.face.placer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of every image in the app's folder. The bitmaps are decoded on a background task and
 * tapping a cell opens SelfieCameraImageDetail.
 */
public class SelfieCameraMyGallery extends Activity {
	private GridView gridView;
	/**
	 * This is static so SelfieCameraImageDetail can call notifyDataSetChanged after deleting a
	 * file. It is cleared when the gallery is destroyed, so it keeps no finished gallery alive.
	 */
	public static ImageAdapter imageAdapter;
	private String newFolder = "/coupleeditor/";
	private String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Each listed file name adds exactly one entry here, so a grid position maps to the same index
	 * in imageFileList.
	 */
	private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
	private String[] imageFileList;
	private String _location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mygallery);

	
		LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);

		
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(getString(R.string.banner_id));
		adlayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		gridView = (GridView) findViewById(R.id.gridView);
		// This load reads the folder after any delete, so onStart must not load it a second time
		// into the same list.
		SelfieCameraImageDetail.deleted = false;
		new MyGalleryAsy().execute();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent i = new Intent(SelfieCameraMyGallery.this,
						SelfieCameraImageDetail.class);
				// Only the bare file name is passed. The detail screen rebuilds the full path with
				// the same folder rule.
				i.putExtra("ImgUrl", imageFileList[position]);
				startActivity(i);
			}
		});

	}

	public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		Bitmap mBitmap;

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(SelfieCameraMyGallery.this, "",
					"Loading ...", true);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			readImage();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int width = dm.widthPixels;
			// Cell height is a third of the screen width. For example, 1080 px gives 360 px cells.
			width /= 3;

			// With no images no adapter is set, so the grid stays empty and imageAdapter keeps its
			// earlier value.
			if (photo.size() > 0) {
				imageAdapter = new ImageAdapter(SelfieCameraMyGallery.this,
						width);
				gridView.setAdapter(imageAdapter);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After a delete the bitmap list is rebuilt from scratch, and the flag is cleared so later
		// returns do not reload again. The grid lets go of its adapter first, so it reads no list
		// while the background task fills it.
		if (SelfieCameraImageDetail.deleted) {
			gridView.setAdapter(null);
			photo = new ArrayList<Bitmap>();
			new MyGalleryAsy().execute();
			SelfieCameraImageDetail.deleted = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageAdapter = null;
	}

	/**
	 * Runs on the background thread. Each image is decoded at the largest power-of-two reduction
	 * that still fills a cell, a third of the screen width, on both sides. Errors for a single
	 * file and for the whole scan are both swallowed, leaving whatever was decoded so far.
	 */
	private void readImage() {
		try {

			if (isSdPresent()) {
				_location = extStorageDirectory + newFolder;
			} else {
				_location = this.getFilesDir() + newFolder;
			}

			File target = new File(_location);
			if (target.isDirectory()) {
				imageFileList = target.list();

				if (imageFileList != null) {
					int cell = getResources().getDisplayMetrics().widthPixels / 3;
					for (int i = 0; i < imageFileList.length; i++) {
						try {
							String path = _location + imageFileList[i].trim();
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							options.inJustDecodeBounds = false;
							options.inSampleSize = 1;
							while (options.outWidth / (options.inSampleSize * 2) >= cell
									&& options.outHeight / (options.inSampleSize * 2) >= cell) {
								options.inSampleSize *= 2;
							}
							Bitmap b = BitmapFactory.decodeFile(path, options);
							photo.add(b);
						} catch (Exception e) {

						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private int mGalleryItemBackground;
		private int width;
		private LayoutInflater layoutInflater;

		public ImageAdapter(Context c) {
			context = c;
		}

		public ImageAdapter(Context c, int width) {
			context = c;

			this.width = width;
		}

		@Override
		public int getCount() {
			return photo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is never reused.
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = layoutInflater.inflate(R.layout.galleryadapter, null);

			RelativeLayout galleryLayout = (RelativeLayout) vi
					.findViewById(R.id.galleryLayout);

			ImageView i = new ImageView(context);

			// The image takes the full cell width and a height equal to the cell width.
			galleryLayout.addView(i, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, width));

			i.setScaleType(ImageView.ScaleType.FIT_XY);

			galleryLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, width));
			i.setImageBitmap(photo.get(position));

			return vi;
		}

		public void updateItemList(ArrayList<Bitmap> al) {
			photo = al;
			notifyDataSetChanged();
		}

	}

}
