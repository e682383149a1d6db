/*
 * Shows the user's account panel: when a stored name exists it shows name, score, coin, head image
 * and the sign-in and exit controls, otherwise only a login button. Every click goes through
 * onClick, which toasts when there is no network, opens login when no cookie is stored, and
 * otherwise opens the matching screen or popup. Changing the head image starts the camera or an
 * image picker. onActivityResult decodes the returned picture, saves a copy under the external
 * "jalvenex" directory and uploads it on a pool thread. Pool tasks report back through mHandler,
 * whose cases all call showView, so the panel is redrawn from the preferences store spf.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.ShaiDanDevliverAdapter;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.json.JsonTool;
import com.jalvenex.pic.ShowImageActivityOnly;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpService;
import com.jalvenex.tool.Ids;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.StringHelper;
import com.jalvenex.tool.httpThreadPoolWrap;
import com.jalvenex.view.ShaiDanPopWindowDialog;
import com.jalvenex.view.exitDanPopWindowDialog;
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

import org.json.JSONObject;

public class IndividualCenterFragment extends Fragment implements View.OnClickListener {
	private Button us_pho_bt;
	private Button us_clear_bt;
	private Button us_love_bt;
	private Button us_bulk_bt;
	private Button us_password_bt;
	private Button us_address_bt;

	private Button us_news_bt;
	private Button us_my_subscription_bt;
	private Button yijian_bt;
	private Button us_person_info_bt;
	private Button sigin_bt;
	private ImageView loginhand;
	private Button login_bt;
	private Button exit_bt;
	private TextView username_tv;
	private TextView coin_tv;
	private TextView score_tv;
	private TextView fenge_tv;
	private FrameLayout exitf1;
	private FrameLayout exitf2;

	/**
	 * Preferences store "mySP". Two different signals are read from it: onClick treats a non-empty
	 * cookie as logged in, while showView chooses its layout from a non-empty name.
	 */
	SharePreferenceUtil spf;
	String sign_result;
	private Bitmap bitmap;
	/**
	 * Request codes for the camera and for the image picker. They are passed to
	 * startActivityForResult by the head image popup listener and matched in onActivityResult to
	 * choose the camera branch or the picker branch.
	 */
	private static final int REQUEST_CODE2 = 0x0000013C;
	private static final int SELSEC_REQUEST_CODE2 = 0x0000013B;
	/**
	 * Shared between the popup listener and onActivityResult. It first names the file the camera
	 * writes into (jalvenex/imgs/temp.jpg); both result branches then reassign it to the path of
	 * the copy saved by savePic.
	 */
	private File tempFile;
	private Context context;
	private JalvenexApplication app;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private int position;
	private boolean isMaxSize;
	/**
	 * Files handed to the head upload. Each result branch clears it first, and the same list
	 * object is also assigned to Configuration.listStr.
	 */
	private List<File> listStr = new ArrayList<File>();
	private List<File> listFile = new ArrayList<File>();

	/**
	 * Thumbnail size in pixels, used for the layout params and the max width and height of every
	 * ImageView built in onActivityResult.
	 */
	private int imaegWidth = 130;
	private int imageheight = 130;
	/**
	 * Gains one ImageView per decoded picture and is assigned to Configuration.addImageView;
	 * nothing in this class clears it.
	 */
	private List<ImageView> addImageView = new ArrayList<ImageView>();
	private ShaiDanDevliverAdapter adapter;
	private static final String PATH = Configuration.HeadImage_path;
	private static final String ENCODING = Configuration.ENCODING;
	/**
	 * Reused by pdback and most onClick cases; each use calls setClass, which replaces the target
	 * activity before the start.
	 */
	Intent intent = new Intent();

	/**
	 * Created without an explicit Looper, so it runs on the thread that built the fragment, which
	 * is the UI thread. Pool tasks post here instead of touching views. Sign_Result carries a
	 * "result" string to toast; Login_success and update_head only refresh the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Ids.Sign_Result:
				ToastResult(msg.getData().getString("result").toString());
				showView();
				break;
			case Ids.Login_success:
				showView();
				break;
			case Ids.update_head:
				showView();
				break;
			}
		}
	};
	private exitDanPopWindowDialog exitpopWindow;
	/**
	 * Listener for the exit popup. The middle choice clears the stored cookie and name and then
	 * redraws through showView. The top choice only dismisses the popup, and cancel does nothing.
	 */
	exitDanPopWindowDialog.PopWindowDialogClickListenerexit popexit = new exitDanPopWindowDialog.PopWindowDialogClickListenerexit() {

		@Override
		public void TopViewClick2() {
			exitpopWindow.dismiss();
		}

		@Override
		public void MiddleViewClick2() {
			exitpopWindow.dismiss();
			spf.setCookie(null);
			spf.setName(null);
			showView();
		}

		@Override
		public void CancleViewClick2() {
		}

	};
	/**
	 * Listener for the head image popup. The top choice starts the camera, the middle choice
	 * starts ShowImageActivityOnly with id 1 as the picker, and cancel only dismisses.
	 */
	ShaiDanPopWindowDialog.PopWindowDialogClickListener PopWindowDialogClickListener = new ShaiDanPopWindowDialog.PopWindowDialogClickListener() {
		@Override
		public void TopViewClick() {
			popWindow.dismiss();
			try {
				// When external storage is not mounted, no camera starts; the popup has already
				// been dismissed, so the tap does nothing.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile()
							+ File.separator
							+ "jalvenex"
							+ File.separator + "imgs";
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The old temp.jpg is deleted and recreated so the camera writes into a fresh
					// empty file. EXTRA_OUTPUT makes the camera store its full image there, and
					// the camera result branch reads it back through tempFile.
					tempFile = new File(dir, "temp.jpg");
					tempFile.delete();
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					}
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(intent, REQUEST_CODE2);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void MiddleViewClick() {
			popWindow.dismiss();
			Intent intent = new Intent(getActivity(), ShowImageActivityOnly.class);
			intent.putExtra("id", 1);
			startActivityForResult(intent, SELSEC_REQUEST_CODE2);

		}

		@Override
		public void CancleViewClick() {
			popWindow.dismiss();
		}
	};
	private ShaiDanPopWindowDialog popWindow;

	/**
	 * Opens the password screen (request 102) when a cookie is stored, or login (request 101)
	 * otherwise. onClick calls it only after its own cookie check has passed.
	 */
	private void pdback() {
		if (spf.getCookie().length() > 0) {
			intent.setClass(getActivity(), PdRetrieveActivity.class);
			startActivityForResult(intent, 102);
		} else {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 101);
		}
	}

	private void loginhand() {
		if (spf.getCookie().length() <= 0) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 103);
		}
	}

	/**
	 * Must run initView before showView, because showView writes to the views that initView looks
	 * up. Also fills JalvenexApplication.mContext when it is still null, before spf is built from
	 * it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.my_fragemnt, null);
		context = getActivity();
		if (JalvenexApplication.mContext == null) {
			JalvenexApplication.mContext = context.getApplicationContext();
		}
		spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");

		// The sign time is seeded with "0000" when empty because showView passes it to
		// Integer.parseInt, which throws on an empty string; "0000" parses to 0.
		if (spf.getSignTiem().length() <= 0) {
			spf.setSignTiem("0000");
		}

		app = (JalvenexApplication) getActivity().getApplication();
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();

		initView(view);
		showView();

		return view;
	}

	/**
	 * Checks run in a fixed order: network first, then cookie. Only a logged-in user with a
	 * network reaches the switch. Without a cookie, login opens with request 1001 and the clicked
	 * id as "loginflag", and onActivityResult redraws when that request returns.
	 */
	@Override
	public void onClick(View v) {

		if (!NetworkProberUtil.isNetworkActivity(getActivity())) {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(R.string.not_found_net),
					Toast.LENGTH_SHORT).show();
		} else {
			if (spf.getCookie().length() <= 0) {
				// 跳登录
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("loginflag", v.getId());
				startActivityForResult(intent, 1001);
			} else {

				// A fresh copy of the layout is inflated here only to supply the anchor view
				// passed to showAtLocation for the two popups.
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_fragemnt, null);
				switch (v.getId()) {
				case R.id.loginhand:
					popWindow = new ShaiDanPopWindowDialog(getActivity());
					// 设置Popupwindow显示位置（从底部弹出）
					popWindow.showAtLocation(
							view.findViewById(R.id.my_fragemnt),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// 监听
					popWindow
							.setPopWindowDialogClickListener(PopWindowDialogClickListener);
					break;
				case R.id.sigin_bt:
					sginbt();
					break;
				case R.id.us_my_subscription_bt:
					intent.setClass(getActivity(), SubscriptionActivity.class);
					startActivityForResult(intent, 223);
					break;
				case R.id.us_password_bt:
					pdback();
					break;
				// Empties the image loader's memory and disc caches and deletes the files under
				// Configuration.HOME, then toasts success; the toast does not depend on what the
				// deletion did.
				case R.id.us_clear_bt:
					mImageLoader.clearMemoryCache();
					mImageLoader.clearDiscCache();
					FileUtils.externalDeleteFiles(Configuration.HOME);
					ToastResult("清除成功！");
					break;
				case R.id.us_address_bt:
					intent.setClass(getActivity(), AddressManagerActivitiy.class);
					startActivityForResult(intent, 323);
					break;
				// onActivityResult acts only on 1001, 1212 and the two image codes. The codes used
				// here (123, 223, 323 and so on) get no handling there; the panel is refreshed for
				// them by onResume.
				case R.id.login_bt:
					intent.setClass(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 123);
					break;
				case R.id.us_person_info_bt:
					intent.setClass(getActivity(), MyInformationActivity.class);
					startActivityForResult(intent, 223);
					break;
				case R.id.us_love_bt:
					intent.setClass(getActivity(), LikeAllActivity.class);
					startActivityForResult(intent, 123);
					break;
				case R.id.us_pho_bt:
					intent.setClass(getActivity(), MyShowActivity.class);
					startActivityForResult(intent, 523);
					break;
				case R.id.us_news_bt:
					intent.setClass(getActivity(), MyMessageActivity.class);
					startActivityForResult(intent, 623);
					break;
				case R.id.us_bulk_bt:
					intent.setClass(getActivity(), MyGroupActivity.class);
					startActivityForResult(intent, 423);
					break;
				case R.id.yijian_bt:
					intent.setClass(getActivity(), FeedbackActivity.class);
					startActivityForResult(intent, 223);
					break;
				case R.id.exit_bt:
					exitpopWindow = new exitDanPopWindowDialog(getActivity());
					// 设置Popupwindow显示位置（从底部弹出）
					exitpopWindow.showAtLocation(
							view.findViewById(R.id.my_fragemnt),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					exitpopWindow.setPopWindowDialogClickListener(popexit);
					break;
				}
			}

		}
	}

	/**
	 * Runs signJson on a pool thread and hands its result to the handler as message Sign_Result.
	 */
	private void sginbt() {
		if (NetworkProberUtil.isNetworkActivity(getActivity())) {
			Runnable sign = new Runnable() {

				@Override
				public void run() {
					// Runs on a pool thread. The result goes to the UI thread inside the message
					// bundle under "result", which mHandler toasts before redrawing.
					sign_result = JsonTool.signJson();
					Message msg = new Message();
					msg.what = Ids.Sign_Result;
					Bundle bundle = new Bundle();
					bundle.putString("result", sign_result);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			};
			httpThreadPoolWrap.getThreadPool().executeTask(sign);
		} else {
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(R.string.not_found_net),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers this fragment as the click listener for every id handled in onClick, then caches
	 * the views that showView toggles.
	 */
	private void initView(View view) {
		view.findViewById(R.id.login_bt).setOnClickListener(this);
		view.findViewById(R.id.sigin_bt).setOnClickListener(this);
		view.findViewById(R.id.us_password_bt).setOnClickListener(this);
		view.findViewById(R.id.us_address_bt).setOnClickListener(this);
		view.findViewById(R.id.us_love_bt).setOnClickListener(this);
		view.findViewById(R.id.us_my_subscription_bt).setOnClickListener(this);
		view.findViewById(R.id.us_person_info_bt).setOnClickListener(this);
		view.findViewById(R.id.loginhand).setOnClickListener(this);
		view.findViewById(R.id.exit_bt).setOnClickListener(this);
		view.findViewById(R.id.yijian_bt).setOnClickListener(this);
		view.findViewById(R.id.us_clear_bt).setOnClickListener(this);
		view.findViewById(R.id.us_bulk_bt).setOnClickListener(this);
		
		view.findViewById(R.id.us_pho_bt).setOnClickListener(this);
		view.findViewById(R.id.us_news_bt).setOnClickListener(this);
		us_pho_bt = (Button) view.findViewById(R.id.us_pho_bt);
		us_clear_bt = (Button) view.findViewById(R.id.us_clear_bt);
		us_love_bt = (Button) view.findViewById(R.id.us_love_bt);
		us_bulk_bt = (Button) view.findViewById(R.id.us_bulk_bt);
		us_password_bt = (Button) view.findViewById(R.id.us_password_bt);
		us_address_bt = (Button) view.findViewById(R.id.us_address_bt);
		login_bt = (Button) view.findViewById(R.id.login_bt);
		sigin_bt = (Button) view.findViewById(R.id.sigin_bt);
		yijian_bt = (Button) view.findViewById(R.id.yijian_bt);
		us_person_info_bt = (Button) view.findViewById(R.id.us_person_info_bt);
		exit_bt = (Button) view.findViewById(R.id.exit_bt);
		us_my_subscription_bt = (Button) view.findViewById(R.id.us_my_subscription_bt);
		loginhand = (ImageView) view.findViewById(R.id.loginhand);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		coin_tv = (TextView) view.findViewById(R.id.coin_tv);
		score_tv = (TextView) view.findViewById(R.id.score_tv);
		fenge_tv = (TextView) view.findViewById(R.id.fenge_tv);
		exitf1 = (FrameLayout) view.findViewById(R.id.exitf1);
		exitf2 = (FrameLayout) view.findViewById(R.id.exitf2);
	}

	/**
	 * spf.getName() is dereferenced directly, so it must return a non-null string. A name that is
	 * empty after trimming selects the logged-out layout, and any other name selects the logged-in
	 * one.
	 */
	private void showView() {
		System.out.println("spfname" + spf.getName());
		if (spf.getName().toString().trim().length() == 0) {
			exitf1.setVisibility(View.INVISIBLE);
			exitf2.setVisibility(View.INVISIBLE);
			exit_bt.setVisibility(View.INVISIBLE);
			username_tv.setVisibility(View.INVISIBLE);
			login_bt.setVisibility(View.VISIBLE);
			coin_tv.setVisibility(View.INVISIBLE);
			score_tv.setVisibility(View.INVISIBLE);
			fenge_tv.setVisibility(View.INVISIBLE);
			sigin_bt.setVisibility(View.INVISIBLE);
		} else {
			login_bt.setVisibility(View.INVISIBLE);
			username_tv.setVisibility(View.VISIBLE);
			coin_tv.setVisibility(View.VISIBLE);
			score_tv.setVisibility(View.VISIBLE);
			fenge_tv.setVisibility(View.VISIBLE);
			exit_bt.setVisibility(View.VISIBLE);
			exitf1.setVisibility(View.VISIBLE);
			exitf2.setVisibility(View.VISIBLE);
			sigin_bt.setVisibility(View.VISIBLE);
			
			// 如果是同一天 就设置为以签到
			int nowtime = Integer.parseInt(StringHelper.getjkhttime());
			int oldtime = Integer.parseInt(spf.getSignTiem());
			if (nowtime > oldtime) {
				sigin_bt.setText("签到");
			} else {
				sigin_bt.setText("已签到");
			}
			username_tv.setText(spf.getName().toString());
			score_tv.setText("积分:" + spf.getScore());
			coin_tv.setText("金币:" + spf.getCoin());
			// Shows the head image URL held in spf. After a successful upload, spf holds the new
			// "info" value, and the update_head message brings the redraw here.
			mImageLoader.displayImage(spf.getHeadImage(), loginhand,
					options);
		}

	}

	private void ToastResult(String result) {
		Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login results rebuild spf from the shared context, reseed an empty sign time and redraw.
		// The image branches below are separate and need RESULT_OK, so a cancelled camera or
		// picker does nothing.
		if (requestCode == 1001 || requestCode == 1212) {
			spf = new SharePreferenceUtil(JalvenexApplication.mContext, "mySP");
			if (spf.getSignTiem().length() <= 0) {
				spf.setSignTiem("0000");
			}
			showView();
		}
		if (requestCode == SELSEC_REQUEST_CODE2 && resultCode == Activity.RESULT_OK) {
			// 单选
			// 从相册
			listStr.clear(); // only this pick is uploaded
			// Paths chosen in the picker are read from Configuration.mSelectedImage. Any path that
			// does not decode to a bitmap is skipped, so it is neither saved nor uploaded.
			for (String path : Configuration.mSelectedImage) {
				bitmap = decodeSampleBitmapFromResorce(new File(path), 100, 100);
				if (bitmap == null) {
					continue;
				}
				// 截图文件名
				int snumberpath = path.lastIndexOf("/");
				String pathya = path.substring(snumberpath + 1, path.length());
				// savePic writes to jalvenex/<name>, and the path built below points at that same
				// file, so what is uploaded is the saved copy, not the original.
				savePic(bitmap, pathya);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile()
							+ File.separator
							+ "jalvenex"
							+ File.separator + pathya;
					tempFile = new File(dirPath);

					if (tempFile != null) {
						ImageView images = new ImageView(context);
						images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,
								imageheight));
						images.setMaxWidth(imaegWidth);
						images.setMaxHeight(imageheight);
						images.setImageBitmap(bitmap);
						addImageView.add(images);

						listStr.add(tempFile);

					}
					// These are plain reference assignments, so Configuration shares the same list
					// objects with this fragment.
					Configuration.addImageView = addImageView;
					Configuration.listStr = listStr;
				}
			}

			// Only status "1" stores info as the new head image and posts update_head. Any other
			// status or an exception leaves the old image and posts nothing.
			if (NetworkProberUtil.isNetworkActivity(getActivity())) {
				// 上传
				Runnable headupdate = new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, Object> map = new HashMap<String, Object>();
							// listStr is read when the task runs on the pool thread, not when it
							// is queued.
							String result = HttpService
									.multipleUploadFilehead(context, PATH, map,
											listStr, ENCODING);
							// The response must be a JSON object with string keys "status" and
							// "info". Text that is not JSON, or a missing key, throws a
							// JSONException, which the catch below only prints.
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							String info = jsonObject.getString("info");
							if (status.equals("1")) {
								// spf is written on the pool thread before the message is sent, so
								// showView reads the new URL when it handles update_head.
								spf.setHeadImage(info);
								Message msg = new Message();
								msg.what = Ids.update_head;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				httpThreadPoolWrap.getThreadPool().executeTask(headupdate);
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}

		}
		// 拍照
		else if (requestCode == REQUEST_CODE2 && resultCode == Activity.RESULT_OK) {
			// If tempFile is null, missing or not a picture, nothing is added, but the upload
			// below still runs, with no file.
			listStr.clear(); // only this shot is uploaded
			if (tempFile != null && tempFile.exists()
					&& (bitmap = decodeSampleBitmapFromResorce(tempFile, 300, 300)) != null) {
				ImageView images = new ImageView(context);

				images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
				images.setMaxWidth(imaegWidth);
				images.setMaxHeight(imageheight);
				images.setImageBitmap(bitmap);
				// The saved copy is named from the current time in milliseconds plus ".jpg", so
				// each shot gets its own file while temp.jpg is reused for every capture.
				long pathya = System.currentTimeMillis();
				String pathyapaizhao = String.valueOf(pathya) + ".jpg";

				savePic(bitmap, pathyapaizhao);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String dirPath = Environment.getExternalStorageDirectory()
							.getAbsoluteFile()
							+ File.separator
							+ "jalvenex"
							+ File.separator + pathyapaizhao;
					tempFile = new File(dirPath);

					listStr.add(tempFile);

					Configuration.addImageView = addImageView;
					Configuration.listStr = listStr;
				}
			}

			if (NetworkProberUtil.isNetworkActivity(getActivity())) {
				// 上传
				Runnable headupdate2 = new Runnable() {

					@Override
					public void run() {
						try {
							Map<String, Object> map = new HashMap<String, Object>();
							// Same upload and response handling as the picker branch, but with the
							// single camera file in listStr.
							String result = HttpService
								.multipleUploadFilehead(context, PATH, map,
										listStr, ENCODING);
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							String info = jsonObject.getString("info");
							System.out.println("status2::" + status);
							System.out.println("info::" + info);
							if (status.equals("1")) {
								spf.setHeadImage(info);
								Message msg = new Message();
								msg.what = Ids.update_head;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				};
				httpThreadPoolWrap.getThreadPool().executeTask(headupdate2);
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.not_found_net), Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, reads only outWidth and outHeight
	 * without allocating pixels. The second decodes at inSampleSize, which is 4, so each side is
	 * divided by 4: a 4000x3000 file becomes 1000x750. Returns the decoded bitmap, or null.
	 */
	public static Bitmap decodeSampleBitmapFromResorce(File tempFile,
			int resWidth, int resHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(tempFile.getPath(), options);
		options.inSampleSize = calculateInSampleSize(options, resWidth,
				resHeight);
		options.inJustDecodeBounds = false;
		// If the file is not a decodable image, null is returned.
		Bitmap bm = BitmapFactory.decodeFile(tempFile.getPath(), options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		}
		byte[] datas = baos.toByteArray();
		return bm;
	}

	/**
	 * Returns 4 whatever the sizes, so the requested 100x100 or 300x300 does not change the
	 * result.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options option,
			int reqWidth, int reqHeight) {
		final int height = option.outHeight;
		final int width = option.outWidth;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
		}
		return 4;
	}

	/**
	 * 图片保存本地
	 * 
	 * @param image
	 * @param imagename
	 */
	public void savePic(Bitmap image, String imagename) {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String sdpath = Environment.getExternalStorageDirectory()
						.getAbsoluteFile()
						+ File.separator
						+ "jalvenex";
				// The jalvenex directory is created here when it is missing.
				File f = new File(sdpath, imagename);
				f.getParentFile().mkdirs();
				// An existing file with the same name is deleted first, so saving under a reused
				// name replaces the old picture.
				if (f.exists()) {
					f.delete();
				}
				FileOutputStream fos = new FileOutputStream(f);
				if (fos != null) {
					// Writes PNG data; PNG is lossless, so the quality value of 90 does not change
					// the output. Errors are printed and leave no file.
					image.compress(Bitmap.CompressFormat.PNG, 90, fos);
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

	private void head_updata() {
		Runnable head_updata = new Runnable() {

			@Override
			public void run() {
			}
		};
		httpThreadPoolWrap.getThreadPool().executeTask(head_updata);

	}

	/**
	 * Redraws on every return to the fragment, which also refreshes the panel after activities
	 * whose results onActivityResult ignores.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showView();
	}
}
