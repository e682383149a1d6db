/*
 * Lets the user edit and upload a birthday, a gender and an avatar image. initView fills the
 * screen from the "mySP" preferences, and clicks open a gender pop-up, a date picker or a
 * photo-source pop-up. Camera and gallery results arrive in onActivityResult. It decodes each
 * image at a reduced size, writes a PNG copy under the external "jalvenex" directory and appends
 * that file to listFile. Submitting checks timeupdate and sexnumber, then updatemy builds the form
 * map and MultipleFileAsuncTask posts it with every file in listFile. On status "1" the task
 * writes gender and birthday back to preferences and finishes the activity.
 */
package com.jalvenex.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.pic.ShowImageActivityOnly;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpService;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.view.SexDanPopWindowDialog;
import com.jalvenex.view.ShaiDanPopWindowDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyInformationActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView bdaytime_tv, xingbie_tv;
	private Bitmap bitmap;
	private ImageView identity2;
	private FrameLayout backfl;
	private ImageView back;
	private RelativeLayout relayout1;
	private RelativeLayout relayoutsex;
	private RelativeLayout relayouttime;
	private TextView devliver_tv;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private JalvenexApplication app;
	private ProgersssDialog dialog;
	/**
	 * Birthday as year-month-day with unpadded parts, such as "2013-8-20". While it is null,
	 * submitting is refused with a prompt to pick a birthday.
	 */
	String timeupdate;
	/**
	 * Set only in updatemy from sexnumber, and written to preferences after a successful upload.
	 */
	String gender;
	/**
	 * First the fixed camera output file, then reassigned in onActivityResult to the path of the
	 * saved copy.
	 */
	private File tempFile;
	private List<File> listStr = new ArrayList<>();
	/**
	 * Grows with every successful pick or capture and is never cleared here, so each upload sends
	 * every image chosen since the activity started.
	 */
	private List<File> listFile = new ArrayList<>();
	/**
	 * Thumbnail views are created only in the gallery branch; the list is published to
	 * Configuration.addImageView.
	 */
	private List<ImageView> addImageView = new ArrayList<ImageView>();
	/**
	 * Thumbnail width and height used for the ImageViews created in onActivityResult.
	 */
	private int imaegWidth = 80;
	private int imageheight = 80;
	/**
	 * 317 is matched against camera results and 318 against gallery-picker results in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE2 = 317;
	private static final int SELSEC_REQUEST_CODE2 = 318;
	private static final int REQUEST_CODE = 319;
	private static final int SELSEC_REQUEST_CODE = 320;
	private ShaiDanPopWindowDialog popWindow;
	private SexDanPopWindowDialog sexWindow;
	/**
	 * 0 means unset, and 1 and 2 select the two gender labels. While it is 0, submitting is
	 * refused.
	 */
	private int sexnumber;
	/**
	 * Preferences file "mySP" that supplies and stores gender, birthday and the head image URL.
	 */
	SharePreferenceUtil spf = new SharePreferenceUtil(
			JalvenexApplication.mContext, "mySP");

	/**
	 * TopViewClicksex only records the choice; the label changes only when sexbutton confirms it,
	 * so dismissing the pop-up any other way keeps the old label.
	 */
	SexDanPopWindowDialog.PopWindowDialogClickListenerexitsex sexpop = new SexDanPopWindowDialog.PopWindowDialogClickListenerexitsex() {

		@Override
		public void TopViewClicksex(int sex) {
			sexnumber = sex;

		}

		@Override
		public void MiddleViewClicksex() {
		}

		@Override
		public void CancleViewClicksex() {
		}

		@Override
		public void sexbutton() {
			sexWindow.dismiss();
			// A value other than 1 or 2 closes the pop-up and leaves the label as it was.
			if (sexnumber == 1) {
				xingbie_tv.setText("男");
			} else if (sexnumber == 2) {
				xingbie_tv.setText("女");
			}

		}
	};

	/**
	 * Photo-source pop-up: the top item takes a camera picture, the middle item opens the gallery
	 * picker, and cancel only closes the pop-up.
	 */
	ShaiDanPopWindowDialog.PopWindowDialogClickListener spfu = new ShaiDanPopWindowDialog.PopWindowDialogClickListener() {

		@Override
		public void TopViewClick() {
			popWindow.dismiss();
			try {
				// When external storage is not mounted, the pop-up closes and nothing is launched.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile() + File.separator + "jalvenex"
							+ File.separator + "imgs";
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					tempFile = new File(dir, "temp.jpg");
					// Deleting and recreating the file means the camera writes into a fresh empty
					// file at the same fixed path each time.
					tempFile.delete();
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					}

					// 拍照
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// 返回的照片存放的地址
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					// The photo comes back through onActivityResult under REQUEST_CODE2.
					startActivityForResult(intent, REQUEST_CODE2);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void MiddleViewClick() {
			popWindow.dismiss();
			Intent intent = new Intent(MyInformationActivity.this,
					ShowImageActivityOnly.class);
			intent.putExtra("id", 1);
			// The picker leaves its chosen paths in Configuration.mSelectedImage, which the
			// SELSEC_REQUEST_CODE2 branch of onActivityResult reads.
			startActivityForResult(intent, SELSEC_REQUEST_CODE2);

		}

		@Override
		public void CancleViewClick() {
			popWindow.dismiss();

		}
	};

	/* 上传个人信息（生日、性别、头像） */
	public class MultipleFileAsuncTask extends
			AsyncTask<Map<String, Object>, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Map<String, Object>... params) {
			String result = null;
			try {
				result = HttpService.multipleUploadFilehead(
						MyInformationActivity.this,
						Configuration.my_infomessage, params[0], listFile,
						Configuration.ENCODING);

			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				Toast.makeText(MyInformationActivity.this, "失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {

				// A body that is not a JSON object throws JSONException here; it is caught below,
				// so nothing happens beyond the stack trace.
				new JSONObject(result);
				JSONTokener jsonParser = new JSONTokener(result);
				// 此时还是Object
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// The value is not used, but a response without an "info" key throws and skips the
				// success path.
				person.getString("info");
				// Only the string "1" counts as success; any other status shows the failure toast
				// and the screen stays open.
				if (person.getString("status").equals("1")) {
					Toast.makeText(MyInformationActivity.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.setClass(MyInformationActivity.this,
							IndividualCenterFragment.class);
					// Result code 1212 tells the calling screen the profile was changed.
					setResult(1212, intent);

					// Drops any query string from the stored head image URL, so "a.jpg?t=5"
					// becomes "a.jpg". A URL without '?' is stored unchanged.
					String[] aurl = spf.getHeadImage().split("\\?");
					spf.setHeadImage(aurl[0]);
					spf.setGender(gender);
					spf.setBirthday(timeupdate);
					MyInformationActivity.this.finish();
				} else {
					Toast.makeText(MyInformationActivity.this, "失败", Toast.LENGTH_SHORT).show();

				}

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backfl:
			MyInformationActivity.this.finish();
			break;
		case R.id.back:
			MyInformationActivity.this.finish();
			break;
		case R.id.devliver_tv:
			boolean isNetConnect = NetworkProberUtil
					.isNetworkActivity(MyInformationActivity.this);
			if (isNetConnect) {

				// Birthday is checked before gender, so with both missing only the birthday prompt
				// appears.
				if (timeupdate == null) {

					Toast.makeText(MyInformationActivity.this, "请选择生日", Toast.LENGTH_SHORT)
							.show();
				} else if (sexnumber == 0) {
					Toast.makeText(MyInformationActivity.this, "请选择性别", Toast.LENGTH_SHORT)
							.show();

				} else {

					updatemy();
					dialog = new ProgersssDialog(MyInformationActivity.this);

				}

			} else {
				Toast.makeText(MyInformationActivity.this,
						getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.relayout1:
			// The row and the avatar image open the same photo-source pop-up, both anchored at the
			// bottom over the avatar view.
			popWindow = new ShaiDanPopWindowDialog(MyInformationActivity.this);
			popWindow.showAtLocation(findViewById(R.id.identity2),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popWindow.setPopWindowDialogClickListener(spfu);

			break;
		case R.id.identity2:
			popWindow = new ShaiDanPopWindowDialog(MyInformationActivity.this);
			popWindow.showAtLocation(findViewById(R.id.identity2),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popWindow.setPopWindowDialogClickListener(spfu);

			break;
		case R.id.relayoutsex:
			sexWindow = new SexDanPopWindowDialog(MyInformationActivity.this);
			sexWindow
					.showAtLocation(findViewById(R.id.identity2),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
			sexWindow.setPopWindowDialogClickListener(sexpop);

			break;
		case R.id.bdaytime_tv:
		case R.id.relayouttime:
			// The picker starts at 20 August 2013, because DatePickerDialog months are zero-based
			// and 7 is August. The stored birthday is not used as the starting date.
			DatePickerDialog datePicker = new DatePickerDialog(
					MyInformationActivity.this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// The picker month is zero-based, so picking 5 August gives
							// monthOfYear 7 and the text "2013-8-5".
							int yue = monthOfYear + 1;
							timeupdate = year + "-" + yue + "-" + dayOfMonth;
							bdaytime_tv.setText(timeupdate);
						}
					}, 2013, 7, 20);
			datePicker.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the form fields from the current selections. If sexnumber is neither 1 nor 2, gender
	 * keeps its earlier value, but onClick only calls this once sexnumber is non-zero. The email
	 * field is always sent as a single space.
	 */
	private void updatemy() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (sexnumber == 1) {
			gender = "男";
		} else if (sexnumber == 2) {
			gender = "女";
		}
		map.put("birthday", timeupdate);
		map.put("gender", gender);
		map.put("email", " ");
		new MultipleFileAsuncTask().execute(map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		initView();

	}

	/*
	 * 加载UI布局
	 */
	private void initView() {
		findViewById(R.id.identity2).setOnClickListener(this);
		findViewById(R.id.relayout1).setOnClickListener(this);
		findViewById(R.id.relayoutsex).setOnClickListener(this);
		findViewById(R.id.relayouttime).setOnClickListener(this);
		findViewById(R.id.devliver_tv).setOnClickListener(this);
		findViewById(R.id.bdaytime_tv).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.backfl).setOnClickListener(this);
		bdaytime_tv = (TextView) findViewById(R.id.bdaytime_tv);
		xingbie_tv = (TextView) findViewById(R.id.xingbie_tv);
		identity2 = (ImageView) findViewById(R.id.identity2);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		back = (ImageView) findViewById(R.id.back);
		relayout1 = (RelativeLayout) findViewById(R.id.relayout1);
		relayoutsex = (RelativeLayout) findViewById(R.id.relayoutsex);
		relayouttime = (RelativeLayout) findViewById(R.id.relayouttime);
		devliver_tv = (TextView) findViewById(R.id.devliver_tv);
		// With no stored gender the label shows a placeholder and sexnumber stays 0, so a gender
		// must be picked before submitting. A stored value other than the two labels is displayed,
		// but sexnumber still stays 0.
		if (spf.getGender().length() == 0) {
			xingbie_tv.setText("未设置");
		} else {
			xingbie_tv.setText(spf.getGender());
			if (spf.getGender().equals("男")) {
				sexnumber = 1;
			} else if (spf.getGender().equals("女")) {
				sexnumber = 2;
			}
		}
		bdaytime_tv.setText("未设置");
		// Preloading timeupdate from the stored birthday lets the user submit without picking the
		// date again.
		if (spf.getBirthday().length() > 0) {
			timeupdate = spf.getBirthday();
			bdaytime_tv.setText(spf.getBirthday());
		}

		app = (JalvenexApplication) this.getApplication();
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();
		// Loads the avatar from the stored URL with the application's shared ImageLoader and
		// display options.
		mImageLoader.displayImage(spf.getHeadImage(), identity2, options);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 选择图片
		if (requestCode == SELSEC_REQUEST_CODE2 && resultCode == RESULT_OK) {

			for (String path : Configuration.mSelectedImage) {
				bitmap = decodeSampleBitmapFromResorce(new File(path), 100, 100);
				if (bitmap == null) {
					continue;
				}

				// With no '/', lastIndexOf gives -1, so the whole path becomes the file name.
				int snumberpath = path.lastIndexOf("/");
				String pathya = path.substring(snumberpath + 1, path.length());
				savePic(bitmap, pathya);

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile() + File.separator + "jalvenex"
							+ File.separator + pathya;
					tempFile = new File(dirPath);
					if (tempFile != null) {

						ImageView images = new ImageView(this);
						images.setLayoutParams(new AbsListView.LayoutParams(
								imaegWidth, imageheight));
						images.setMaxWidth(imaegWidth);
						images.setMaxHeight(imageheight);
						images.setImageBitmap(bitmap);
						addImageView.add(images);
						listFile.add(tempFile);
					}
					Configuration.addImageView = addImageView;
					Configuration.listStr = listStr;
				}
			}
			// bitmap holds the last image decoded, so after a multi-selection the avatar view
			// shows the last one.
			if (bitmap != null) {
				identity2.setImageBitmap(bitmap);
			}
		}

		// REQUEST_CODE2 with RESULT_OK is a camera capture written to tempFile.
		if (requestCode == REQUEST_CODE2 && resultCode == RESULT_OK) {
			// Camera branch: the capture is decoded, saved as "<current millis>.jpg" under the
			// jalvenex directory, and that file is queued for upload.
			if (tempFile != null && tempFile.exists()) {
				// 获取这个图片的宽和高，测量变量
				bitmap = decodeSampleBitmapFromResorce(tempFile, 300, 300);
				if (bitmap == null) {
					// If the capture cannot be decoded, the method returns and the avatar view is
					// left unchanged.
					return;
				}
				// 创建对应图片的ImageView

				ImageView images = new ImageView(this);
				images.setLayoutParams(new AbsListView.LayoutParams(
						imaegWidth, imageheight));
				images.setMaxWidth(imaegWidth);
				images.setMaxHeight(imageheight);
				images.setImageBitmap(bitmap);

				long pathya = System.currentTimeMillis();

				String pathyapaizhao = String.valueOf(pathya) + ".jpg";
				savePic(bitmap, pathyapaizhao);

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile() + File.separator + "jalvenex"
							+ File.separator + pathyapaizhao;
					tempFile = new File(dirPath);
					listFile.add(tempFile);
					Configuration.addImageView = addImageView;
					Configuration.listStr = listStr;
				}
			}

			identity2.setImageBitmap(bitmap);

		}

	}

	/**
	 * Decodes in two passes. The bounds-only pass fills outWidth and outHeight without allocating
	 * pixels; the second pass decodes with the chosen inSampleSize. It returns null when the file
	 * cannot be decoded, and callers skip such files.
	 */
	public static Bitmap decodeSampleBitmapFromResorce(File filepath,
			int resWidth, int resHeight) {
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_4444;
		option.inPurgeable = true;
		BitmapFactory.decodeFile(filepath.getPath(), option);
		// calculateInSampleSize returns 4 in every case, so resWidth and resHeight do not change
		// the result.
		option.inSampleSize = calculateInSampleSize(option, resWidth, resHeight);
		option.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filepath.getPath(), option);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		}
		baos.toByteArray();
		return bm;

	}

	/**
	 * Writes the bitmap as PNG into the jalvenex directory, replacing a file of the same name.
	 * Nothing is written when external storage is not mounted. A missing directory is created.
	 */
	public void savePic(Bitmap b, String imagname) {

		FileOutputStream fos;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdpath = Environment.getExternalStorageDirectory()
						.getAbsoluteFile() + File.separator + "jalvenex";
				File f = new File(sdpath, imagname);
				f.getParentFile().mkdirs();
				if (f.exists()) {
					f.delete();
				}
				fos = new FileOutputStream(f);
				if (null != fos) {
					// The quality argument has no effect on PNG output, since PNG is lossless.
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 对图片进行缩放
	 */
	public static int calculateInSampleSize(BitmapFactory.Options option,
			int reqWidth, int reqHeight) {
		// These come from the bounds-only pass in decodeSampleBitmapFromResorce, which must run
		// before this method.
		int height = option.outHeight;
		int width = option.outWidth;
		if (height > reqHeight || width > reqWidth) {
			@SuppressWarnings("unused")
			int heightInSampleSize = Math.round((float) height
					/ (float) reqHeight);
			@SuppressWarnings("unused")
			int widthInSampleSize = Math
					.round((float) width / (float) reqWidth);

		}
		// The sample size is fixed at 4, so a 4000x3000 image decodes to 1000x750 whatever size
		// was requested. The ratios computed above do not feed into this value.
		return 4;
	}

}
