/*
 * Runs a group-buy order screen: it shows the item passed in by Intent extras, lets the user
 * change the quantity, loads the default delivery address, collects ID card photos, submits the
 * order, checks a coupon, and then either opens the payment screen or marks the order paid.
 * Network calls run off the main thread, either on plain Threads that post to myhandler or in
 * GetDataTask. Their results come back to the main thread as handler message codes: 1001 for the
 * coupon, 1002 for the order and 1003 for the status change. The orderitem holder is filled piece
 * by piece: the address id from the address load, number and question id at submit, and pic and
 * idcard from the photo flow. submitOrder reads it after that. The ispay and isusedyhq flags
 * decide what the submit button does, and onResume resets the coupon state and the price each time
 * the screen comes back.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.domain.DefaultAddressItem;
import com.jalvenex.domain.OrdersItem;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.SharePreferenceUtil;
import com.jalvenex.tool.fontsHpler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 参团订单页面
 */
public class OrderActivity extends Activity {

	/** 用户默认地址接口地址 */
	private String defaultaddressurl = "https://www.shop.example/api/client/get_default_address/";

	/** 优惠券验证接口地址 */
	private String validateticket = "http://www.shop.example/api/client/check_coupon_code/";

	/** 提交订单接口地址 */
	private String orderurl = "http://www.shop.example/api/client/create_order/";

	/** 更改订单状态接口地址 */
	private String modifyorder = "http://www.shop.example/api/client/change_order_status/";

	/** 加载进度框 */
	private ProgressDialog progress;

	/** 订单号 */
	private String OrderId;

	/** 字体 */
	private Typeface tf;

	/** 退出标记图片控件 */
	private ImageView back;

	/** 标题控件 */
	private TextView title;

	/** 订单优惠券输入框 */
	private EditText et_content;

	/** 使用优惠券 */
	private Button btn_use;

	/** 优惠券验证 */
	private boolean isusedyhq;

	/** 订单已提交，进入付款 */
	private boolean ispay;

	/** 订单总价 */
	private TextView allprice;

	/** 商品名称控件 */
	private TextView goodsinfo;

	/** 商品价格控件 */
	private TextView price;

	/** 商品数量控件 */
	private TextView count;

	/** 商品名称控件1 */
	private TextView goodsinfo1;

	/** 商品数量控件1 */
	private TextView count1;

	/** 参团价格控件 */
	private TextView jia1;

	private TextView jian1;

	/** 商品总价1 */
	private TextView price1;

	/** 提交订单 */
	private Button submit;

	/** UIL图片资源加载类 */
	private ImageLoader mImageLoader;

	/** UIL 显示图片配置文件类 */
	private DisplayImageOptions options;

	/** 商品图片 */
	private ImageView image;

	/** 商品图片1 */
	private ImageView image1;

	/** 数量增加按钮 */
	private Button jia;

	/** 数量减少按钮 */
	private Button jian;

	/** 面板控件 */
	private RelativeLayout viewgroup;

	/**
	 * Prompt panel, shown when no user cookie exists or no default address came back; tapping it
	 * opens the address manager only for logged-in users.
	 */
	private RelativeLayout receiverinfo;
	/**
	 * Filled address panel; tapping it opens the address manager with request code 11, and an OK
	 * result from that reloads the default address.
	 */
	private RelativeLayout receiverinfo1;
	/**
	 * When message 1002 confirms the order, relayout1 is hidden and relayout1_1 is shown in its
	 * place.
	 */
	private RelativeLayout relayout1;
	private RelativeLayout relayout1_1;
	/**
	 * Coupon entry row, made visible when an order is confirmed in message 1002.
	 */
	private RelativeLayout yhqcode;
	/** 名字 */
	private TextView name;
	/** 电话 */
	private TextView phone;
	/** 地址 */
	private TextView address;

	/** 商品信息传递 */
	private String infoTitle;
	/**
	 * Unit price as a decimal integer string; initView and onResume parse it with
	 * Integer.parseInt, so a missing or non-integer extra throws there.
	 */
	private String infoMoney;
	/**
	 * Arrives as a JSON array of arrays; initData replaces it with element [0][3] when that
	 * parses, and otherwise keeps the raw extra.
	 */
	private String infoUrl;
	private String infoSubTitle;

	/** 右上角控件 */
	private TextView tv_right;
	/**
	 * Front (identity1, clickflag 1) and back (identity2, clickflag 2) ID photo slots; each tap
	 * opens the camera or gallery chooser.
	 */
	private ImageView identity1;
	private ImageView identity2;

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Request codes for camera capture, crop of the capture, gallery pick and crop of the pick.
	 * The crop codes tell onActivityResult where to read the image: the capture file for
	 * CAMERA_CAP, the returned data extra for IMAGE_CAP.
	 */
	private static final int CAMERA_REQUEST = 1001;
	private static final int CAMERA_CAP = 1002;
	private static final int IMAGE_REQUEST = 1003;
	private static final int IMAGE_CAP = 1004;

	/** 拍照输出路径 */
	private String uri;
	/** 拍照时路径 */
	private Uri capuri;
	/** 单击标记变量, 1为正面，2为反面 */
	private int clickflag;
	/** 拼接图片缓存区, 用于存储拼接图片的半块 */
	private Bitmap cachebitmap;
	/** 记录拼接图片次数 */
	private int addimagecount;
	/** 记录拼接图片标记 ,101/103为正面，102/104为反面,0为初始值 */
	private int addimageflag;

	/** 参团价格 */
	private String prices;
	/** 数量 */
	private String number;

	/**
	 * Read for the session cookie; an empty cookie means not logged in and blocks both order
	 * submission and address loading.
	 */
	SharePreferenceUtil spf;

	/** app */
	private JalvenexApplication app;
	/**
	 * File URI built from the gallery item's path and handed to the crop step.
	 */
	private Uri tempuri;

	/**
	 * Form values for the create-order request. Each field is filled at a different step, so
	 * submitOrder sends whatever has been set by then, with null for fields no step has filled.
	 */
	class OrderItem {
		private String question_id;
		private String number;
		private String idcard;
		private String pic;
		private String address_id;

		public String getQuestion_id() {
			return question_id;
		}

		public void setQuestion_id(String question_id) {
			this.question_id = question_id;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getIdcard() {
			return idcard;
		}

		public void setIdcard(String idcard) {
			this.idcard = idcard;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getAddress_id() {
			return address_id;
		}

		public void setAddress_id(String address_id) {
			this.address_id = address_id;
		}
	}

	private OrderItem orderitem = new OrderItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		// initData must run before initView, which parses infoMoney and displays infoUrl.
		initData();

		initView();

		// 设置字体
		fontsHpler.changeFonts(viewgroup, this, tf);

		// The listeners set up in initView read spf; clicks are only delivered after onCreate
		// returns, by which time it is assigned.
		spf = new SharePreferenceUtil(
				JalvenexApplication.mContext, "mySP");
		// No cookie: skip the address request and show the empty address prompt.
		if (spf.getCookie().length() <= 0) {
			receiverinfo.setVisibility(View.VISIBLE);
			receiverinfo1.setVisibility(View.GONE);
		} else {
			new GetDataTask().execute();
		}

	}

	private void initData() {
		// 实例化字体变量
		tf = Typeface.createFromAsset(getAssets(), "fonts/font_f.ttf");
		// Fixed capture path; the camera output and its crop are both written to this file and
		// read back through capuri in onActivityResult.
		uri = "file:///sdcard/temp.jpg";
		capuri = Uri.parse(uri);
		app = (JalvenexApplication) getApplication();
		options = app.setOptions();
		mImageLoader = app.getmImageLoader();

		Intent i = getIntent();
		infoMoney = i.getStringExtra("infoMoney");
		infoTitle = i.getStringExtra("infoTitle");
		infoUrl = i.getStringExtra("infoUrl");
		infoSubTitle = i.getStringExtra("infoSubTitle");

		try {
			// Only the fourth entry of the first row is kept, e.g. [[a,b,c,"img"]] gives "img"; an
			// empty array, or a JSONException from parsing or indexing, leaves the extra
			// unchanged.
			if (infoUrl != null) {
				JSONArray array = new JSONArray(infoUrl);
				if (array.length() > 0) {
					infoUrl = array.getJSONArray(0).getString(3);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// 实例化控件
		viewgroup = (RelativeLayout) findViewById(R.id.viewgroup);
		identity1 = (ImageView) findViewById(R.id.identity1);
		identity2 = (ImageView) findViewById(R.id.identity2);
		btn_use = (Button) findViewById(R.id.btn_use);

		et_content = (EditText) findViewById(R.id.et_content);

		count1 = (TextView) findViewById(R.id.count1);
		jia1 = (TextView) findViewById(R.id.jia1);
		jian1 = (TextView) findViewById(R.id.jian1);

		price1 = (TextView) findViewById(R.id.price1);

		receiverinfo = (RelativeLayout) findViewById(R.id.receiverinfo);
		receiverinfo1 = (RelativeLayout) findViewById(R.id.receiverinfo1);
		relayout1 = (RelativeLayout) findViewById(R.id.relayout1);
		relayout1_1 = (RelativeLayout) findViewById(R.id.relayout1_1);
		yhqcode = (RelativeLayout) findViewById(R.id.yhqcode);

		name = (TextView) findViewById(R.id.name);
		allprice = (TextView) findViewById(R.id.allprice);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);

		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		image = (ImageView) findViewById(R.id.image);
		image1 = (ImageView) findViewById(R.id.image1);
		tv_right = (TextView) findViewById(R.id.tv_right);

		goodsinfo = (TextView) findViewById(R.id.goodsinfo);
		goodsinfo1 = (TextView) findViewById(R.id.goodsinfo1);
		price = (TextView) findViewById(R.id.price);
		submit = (Button) findViewById(R.id.submit);
		jian = (Button) findViewById(R.id.jian);
		jia = (Button) findViewById(R.id.jia);

		count = (TextView) findViewById(R.id.count);

		// Parsed once, and the quantity handlers use it. The shown price is money times the
		// quantity text, e.g. 99 and 3 give 297, written to price, allprice and price1.
		final int money = Integer.parseInt(infoMoney);
		jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = count.getText().toString();
				int temp = Integer.parseInt(data);
				temp++;
				count.setText(temp + "");
				String dataprice = getResources().getString(R.string.price);
				dataprice = String.format(dataprice, money * temp);
				price.setText(dataprice);
				String dataall = getResources().getString(R.string.allprice);
				allprice
						.setText(String.format(dataall, money * temp));
				price1.setText(String.format(getResources().getString(
						R.string.allprice), money * temp));
			}
		});
		jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data = count.getText().toString();
				int temp = Integer.parseInt(data);
				// Floor of 1: at 1 the text is rewritten unchanged and the totals are recomputed.
				if (temp > 1) {
					temp--;
				}
				count.setText(temp + "");
				String dataprice = getResources().getString(R.string.price);
				dataprice = String.format(dataprice, money * temp);
				price.setText(dataprice);
				String dataall = getResources().getString(R.string.allprice);
				allprice
						.setText(String.format(dataall, money * temp));
				price1.setText(String.format(getResources().getString(
						R.string.allprice), money * temp));
			}
		});

		tv_right.setVisibility(View.GONE);
		title.setText("参团信息");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		receiverinfo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(OrderActivity.this, AddressManagerActivitiy.class);
				i.putExtra("flag", "orderactivity");
				startActivityForResult(i, 11);
			}
		});

		receiverinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spf.getCookie().length() <= 0) {
					Toast.makeText(OrderActivity.this, "请先登录再进行操作", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent();
					i.setClass(OrderActivity.this, AddressManagerActivitiy.class);
					startActivity(i);
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// First phase sends the order. Once message 1002 confirms it, ispay is true and
				// the same button leads to payment instead.
				if (!ispay) {
					number = count.getText().toString().trim();
					orderitem.setNumber(number);
					orderitem.setQuestion_id(getIntent().getStringExtra("id"));
					// Logged-out users get a toast and nothing is sent.
					if (spf.getCookie().length() <= 0) {
						Toast.makeText(OrderActivity.this, "请填写收货人信息", Toast.LENGTH_SHORT).show();
					} else {
						progress = ProgressDialog.show(OrderActivity.this, "提示",
								"正在提交...", false, false);
						// The result returns as message 1002, which also dismisses this dialog.
						new Thread(submitOrder).start();
					}

				} else {
					// isusedyhq is true only when the last coupon's value exceeded the order total
					// (see message 1001). In that case the order's status is set on the server
					// without the payment screen; otherwise the payment screen gets the current
					// prices.
					if (!isusedyhq) {
						Intent intent = new Intent();
						intent.setClass(OrderActivity.this,
								OrderSuccessActivity.class);
						intent.putExtra("OrderId", OrderId);
						intent.putExtra("infoTitle", infoTitle);
						intent.putExtra("infoSubTitle", infoSubTitle);
						intent.putExtra("prices", prices);
						startActivityForResult(intent, 1001);
					} else {

						// The reply text goes through JsonListTool.parse and is shown as a toast
						// by message 1003.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("id", OrderId));
								params.add(new BasicNameValuePair("status",
										"PAYED"));
								String response = HttpHelper.jkhtpost(params,
										modifyorder);
								String result = JsonListTool.parse(response);
								Message msg = myhandler.obtainMessage(1003,
										result);
								msg.sendToTarget();
							}

						}).start();
					}
				}
			}
		});

		// This dialog is cancelable, unlike the submit one; cancelling it does not stop the
		// thread, and its reply still arrives as message 1001.
		btn_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progress = ProgressDialog.show(OrderActivity.this, "提示",
						"正在加载...", false, true);
				new Thread(validateTicket).start();
			}
		});

		// Initial totals use the quantity preset in the layout.
		goodsinfo.setText(infoTitle);
		goodsinfo1.setText(infoTitle);
		String data = getResources().getString(R.string.price);
		String data1 = count.getText().toString();
		int temp = Integer.parseInt(data1);
		data = String.format(data, money * temp);
		price.setText(data);
		price1.setText(String.format(getResources().getString(
				R.string.allprice), money * temp));
		String dataall = getResources().getString(R.string.allprice);
		allprice.setText(String.format(dataall, money * temp));
		// Loads the image URL extracted in initData.
		mImageLoader.displayImage(infoUrl, image, options);

		identity1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickflag tells onActivityResult which slot the next photo belongs to.
				clickflag = 1;
				addIdPhoto();
			}
		});
		identity2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickflag = 2;
				addIdPhoto();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap tempbitmap = null;
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored at every step, so an abandoned capture or crop
		// leaves earlier photos and pic as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_REQUEST) {
				// The crop reads and writes capuri, so the cropped capture replaces the raw one in
				// the same file.
				cropPhoto(capuri, CAMERA_CAP);
			} else if (requestCode == CAMERA_CAP) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(capuri));
					// Shrinks the photo toward 150 KB before it is displayed and encoded.
					bitmap = compressImage(bitmap, 150);
					if (clickflag == 1) {
						identity1.setImageBitmap(bitmap);
						// addimagecount becomes 1 on the first photo and 2 on every later one;
						// nothing here resets it after a merge.
						if (addimagecount == 1 || addimagecount == 2) {
							addimagecount = 2;
						} else {
							addimagecount = 1;
						}
						// Merges only when the cached half is a back photo (102 camera, 104
						// gallery). The cached image goes on top and the new one below, e.g. back
						// then front gives back over front. The new photo then becomes the cache,
						// so retaking a side merges it with the last photo of the other side.
						if ((addimageflag == 102 || addimageflag == 104)
								&& cachebitmap != null) {
							tempbitmap = mergeImage(cachebitmap, bitmap);
							cachebitmap = null;
							addimageflag = 0;
						}
						cachebitmap = bitmap;
						addimageflag = 101;
					} else if (clickflag == 2) {
						identity2.setImageBitmap(bitmap);
						if (addimagecount == 1 || addimagecount == 2) {
							addimagecount = 2;
						} else {
							addimagecount = 1;
						}
						// Mirror case: a cached front (101 or 103) is merged with this back photo.
						if ((addimageflag == 101 || addimageflag == 103)
								&& cachebitmap != null) {
							tempbitmap = mergeImage(cachebitmap, bitmap);
							cachebitmap = null;
							addimageflag = 0;
						}
						cachebitmap = bitmap;
						addimageflag = 102;
					}
					if (tempbitmap != null) {
						bitmap = tempbitmap;
					}
					// pic holds the merged image once both sides exist, otherwise this single
					// photo; idcard is set to "0" in either case.
					if (bitmap != null) {
						byte[] photobyte = getBitmapByte(bitmap);
						// NO_WRAP gives a single line of Base64 for the form field; the bytes come
						// from getBitmapByte.
						String pic = new String(Base64.encode(photobyte, Base64.NO_WRAP), "utf-8");
						orderitem.setPic(pic);
						orderitem.setIdcard("0");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (requestCode == IMAGE_REQUEST) {
				// Looks up the file path behind the picked item through the MediaStore DATA column
				// and turns it into a file URI for the crop tool.
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				tempuri = Uri.parse("file://" + picturePath);
				cropPhoto(tempuri, IMAGE_CAP);
			} else if (requestCode == IMAGE_CAP) {
				// This branch reads the bitmap from the returned data extra, which the crop's
				// return-data option requests; a result with no extras changes nothing.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					photo = compressImage(photo, 150);
					// Same slot, count and merge rules as the camera branch, with 103 and 104
					// marking gallery photos.
					if (clickflag == 1) {
						identity1.setImageBitmap(photo);
						if (addimagecount == 1 || addimagecount == 2) {
							addimagecount = 2;
						} else {
							addimagecount = 1;
						}
						if ((addimageflag == 102 || addimageflag == 104)
								&& cachebitmap != null) {
							tempbitmap = mergeImage(cachebitmap, photo);
							cachebitmap = null;
							addimageflag = 0;
						}
						cachebitmap = photo;
						addimageflag = 103;
					} else if (clickflag == 2) {
						identity2.setImageBitmap(photo);
						if (addimagecount == 1 || addimagecount == 2) {
							addimagecount = 2;
						} else {
							addimagecount = 1;
						}
						if ((addimageflag == 101 || addimageflag == 103)
								&& cachebitmap != null) {
							tempbitmap = mergeImage(cachebitmap, photo);
							cachebitmap = null;
							addimageflag = 0;
						}
						cachebitmap = photo;
						addimageflag = 104;
					}
					if (tempbitmap != null) {
						photo = tempbitmap;
					}
					if (photo != null) {
						byte[] photobyte = getBitmapByte(photo);
						String pic;
						try {
							pic = new String(Base64.encode(photobyte, Base64.NO_WRAP), "utf-8");
							orderitem.setPic(pic);
							orderitem.setIdcard("0");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (requestCode == 11) {
				// Coming back from the address manager reloads the default address; GetDataTask's
				// onPostExecute dismisses this dialog.
				progress = ProgressDialog.show(OrderActivity.this, "提示",
						"正在加载...", false, true);
				new GetDataTask().execute();
			}
		}
	}

	private void addIdPhoto() {
		// Item 0 captures to capuri and item 1 opens the gallery; both results arrive in
		// onActivityResult.
		CharSequence[] items = { "拍摄", "从手机相册选择" };
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				this);
		alertDialog.setTitle("图片");
		alertDialog.setCancelable(true);
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent capintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					capintent
							.putExtra(MediaStore.EXTRA_OUTPUT,
									capuri);
					startActivityForResult(capintent, CAMERA_REQUEST);
					break;
				case 1:
					Intent picture = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(picture, IMAGE_REQUEST);
					break;
				default:
					break;
				}
			}
		});
		alertDialog.show();
	}

	private byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 0 is the strongest JPEG compression, applied on top of compressImage's output,
		// so the uploaded bytes are smaller than what compressImage kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 0, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * 启动裁切，将得到的图片输出到存储路径
	 */
	private void cropPhoto(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The cropped image is written back to the given uri and also returned in the data extra;
		// CAMERA_CAP reads the file and IMAGE_CAP reads the extra.
		intent.putExtra("output", uri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 拼接两页身份证图片: the second side below the first
	 */
	private Bitmap mergeImage(Bitmap bitmap1, Bitmap bitmap2) {
		// Canvas width is the wider of the two images and its height is the two heights summed,
		// e.g. 400x250 and 380x260 give 400x510; the new bitmap uses bitmap1's config.
		Bitmap alertBitmap = Bitmap.createBitmap(Math.max(bitmap1.getWidth(), bitmap2.getWidth()),
				bitmap1.getHeight() + bitmap2.getHeight(), bitmap1.getConfig());
		Canvas canvas = new Canvas(alertBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(bitmap1, new Matrix(), paint);
		// The second image is drawn at x 0, directly below the first.
		canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), paint);
		return alertBitmap;
	}

	/**
	 * 质量压缩
	 * 
	 * @param image 原图
	 * @param size 目标大小（kb）
	 * @return 压缩后的图片
	 */
	public static Bitmap compressImage(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// options starts at 100, so the first loop pass re-encodes at full quality before stepping
		// down through 90, 80 and on to 0, where it then stays.
		int options = 100;
		if (baos.toByteArray().length / 1024 > 2000) { // 判断如果图片大于2M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			// Large images skip the loop and go to quality 0 in one step, with no size check
			// afterwards.
			image.compress(Bitmap.CompressFormat.JPEG, 0, baos);
		}else{
			// Sizes are whole kilobytes by integer division, e.g. 154,000 bytes counts as 150 and
			// ends the loop when size is 150.
			while (baos.toByteArray().length / 1024 > size) { // 循环判断如果压缩后图片是否大于size kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				Log.e("ERROR", baos.toByteArray().length / 1024 + ":" + options);
				if(options>=10){
					options -= 10;// 每次都减少10
				}
			}
		}
		Log.e("ERROR", baos.toByteArray().length / 1024 + "");
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, opt);// 把ByteArrayInputStream数据生成图片
		try {
			baos.flush();
			baos.close();
			isBm.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	Runnable validateTicket = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread and sends the trimmed code with prices, which onResume and
			// message 1002 set to count times unit price.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("coupon_code", et_content.getText()
					.toString().trim()));
			param.add(new BasicNameValuePair("order_money", prices));
			String rel = HttpHelper.jkhtpost(param, validateticket);
			String data = JsonListTool.parse(rel);
			// The parsed reply reaches message 1001 as a String.
			Message msg = myhandler.obtainMessage(1001, data);
			msg.sendToTarget();
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Every message first dismisses whichever progress dialog is open.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 1001:
				String rel = (String) msg.obj;
				Toast.makeText(OrderActivity.this, rel, Toast.LENGTH_SHORT).show();
				// A reply made wholly of digits is taken as the coupon amount; any other text only
				// clears isusedyhq after its toast.
				Pattern p = Pattern.compile("[0-9]*");
				Matcher m = p.matcher(rel);
				if (m.matches()) {
					// from the order's full price, so a second code does not discount twice
					int price_difference = Integer.parseInt(number) * Integer.parseInt(infoMoney)
							- Integer.parseInt((String) msg.obj);
					// Example: 2 items at 50 with a coupon of 30 give 70, which becomes prices for
					// payment. A coupon of 120 gives -20, so prices stays and isusedyhq makes the
					// next submit tap send the paid status.
					if (price_difference >= 0) {
						prices = price_difference + "";
						isusedyhq = false;
					} else {
						isusedyhq = true;
					}
				} else {
					isusedyhq = false;
				}
				break;
			case 1002:
				OrdersItem item = (OrdersItem) msg.obj;
				// A null item, as when no reply came back, gives no toast and leaves the form as
				// it is.
				if (item != null) {
					Toast.makeText(OrderActivity.this, item.getMessage(), Toast.LENGTH_SHORT)
							.show();
					// Compared against the exact success text, trailing space included; any other
					// message leaves the form and ispay unchanged.
					if ("成功参团 ".equals(item.getMessage())) {
						relayout1.setVisibility(View.GONE);
						relayout1_1.setVisibility(View.VISIBLE);
						yhqcode.setVisibility(View.VISIBLE);
						OrderId = item.getId();
						String datanum = getResources().getString(
								R.string.number);
						count1.setText(String.format(datanum, number));
						String datagroup = getResources().getString(
								R.string.groupprice);
						jia1.setText(String.format(datagroup, infoMoney));
						int i = Integer.parseInt(number);
						int j = Integer.parseInt(infoMoney);
						String dataall = getResources()
								.getString(R.string.allprice);
						price1.setText(String.format(dataall, i * j));
						// prices resets to the full total, the amount coupons are checked against.
						prices = (i * j) + "";
						submit.setText("去付款");
						mImageLoader.displayImage(infoUrl, image1, options);
						ispay = true;
					}
				}

				break;
			case 1003:
				Toast.makeText(OrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	Runnable submitOrder = new Runnable() {
		@Override
		public void run() {
			// Reads orderitem on the worker thread; its values come from the address load, the
			// photo flow and the submit tap.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("question_id", orderitem
					.getQuestion_id()));
			param.add(new BasicNameValuePair("number", orderitem.getNumber()));
			param.add(new BasicNameValuePair("address_id", orderitem
					.getAddress_id()));
			param.add(new BasicNameValuePair("idcard", orderitem.getIdcard()));
			param.add(new BasicNameValuePair("pic", orderitem.getPic()));
			String rel = HttpHelper.jkhtpost(param, orderurl);
			OrdersItem data = null;
			// If no reply came back, a null item is sent to message 1002.
			if (rel != null) {
				data = JsonListTool.parseOrder(rel, OrderActivity.this, true);
			}
			Message msg = myhandler.obtainMessage(1002, data);
			msg.sendToTarget();
		}
	};

	private class GetDataTask extends
			AsyncTask<Void, Void, DefaultAddressItem> {
		@Override
		protected DefaultAddressItem doInBackground(Void... params) {
			DefaultAddressItem item = null;
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The request carries a single empty name/value pair.
			param.add(new BasicNameValuePair("", ""));
			String rel = HttpHelper.jkhtpost(param, defaultaddressurl);
			if (rel != null) {
				item = JsonListTool.parseDefaultAddress(rel,
						OrderActivity.this, true);
			}
			return item;
		}

		@Override
		protected void onPostExecute(DefaultAddressItem result) {
			super.onPostExecute(result);
			// Dismisses the dialog shown for a request-code-11 reload; the call from onCreate has
			// shown none.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (result != null) {
				receiverinfo.setVisibility(View.GONE);
				receiverinfo1.setVisibility(View.VISIBLE);
				name.setText(result.getName());
				phone.setText(result.getMobile());
				address.setText(result.getAddress());
			} else {
				receiverinfo.setVisibility(View.VISIBLE);
				receiverinfo1.setVisibility(View.GONE);
			}

			// address_id is only updated when an address came back, so a failed reload keeps any
			// earlier id.
			if (result != null) {
				orderitem.setAddress_id(result.getAddress_id() + "");
			}
			// Runs on every load, with or without an address, so it also clears the "0" set by an
			// earlier ID photo while pic stays.
			orderitem.setIdcard("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and after every return from the camera, gallery, crop, address or
		// payment screens, so any coupon result is dropped and prices goes back to quantity times
		// unit price, e.g. 3 at 40 gives 120.
		isusedyhq = false;
		// 重新计算优惠前的价格
		int money = Integer.parseInt(infoMoney);
		String data = count.getText().toString();
		prices = (Integer.parseInt(data) * money) + "";
	}

}
