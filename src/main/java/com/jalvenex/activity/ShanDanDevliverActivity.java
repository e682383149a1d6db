/*
 * Composes a post with a title, a body and several pictures, then uploads them together. The grid
 * shows addImageView, a list of picture tiles; while there is room, its last tile is a shared "+"
 * tile, and listFile holds the saved picture files. Tapping "+" opens a popup that offers the
 * camera or the ShowImageActivity picker. Each result is scaled down and saved again under a
 * jalvenex folder on external storage, or in the app's private files when storage is not mounted.
 * It is then added as a tile and a file. Picks are shared with other screens through static lists
 * in Configuration, which onCreate reuses and the back handlers clear. Sending checks the network
 * and the inputs, then starts MultipleFileAsuncTask.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.adapter.ShaiDanDevliverAdapter;
import com.jalvenex.pic.ShowImageActivity;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.HttpService;
import com.jalvenex.tool.Ids;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.PictureUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.view.ShaiDanPopWindowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 晒单发表
 */
public class ShanDanDevliverActivity extends FragmentActivity
{
	private static final String TAG = "TourMessageDevliverActivity";
	private TextView title, content;// 标题，和内容
	private View devliver;//发表
	private ImageView back;
	private FrameLayout backfl;
	private Bitmap bitmap;
	private File tempFile;

	private ShaiDanDevliverAdapter adapter;
	private GridView gridView;

	/**
	 * The activity itself, used as the Context by the inner listeners, the adapter and the upload
	 * task.
	 */
	private Context context = this;
	/**
	 * Picture tiles in grid order, handed to the adapter, so changes here show after
	 * notifyDataSetChanged. When onCreate reuses Configuration.addImageView, this field points to
	 * that same list, so clearing either one clears both.
	 */
	private List<ImageView> addImageView = new ArrayList<ImageView>();

	/**
	 * Kept in the same order as the picture tiles, so removing index i from both lists together
	 * keeps each file matched with its tile.
	 */
	private List<File> listFile = new ArrayList<File>();//保存显示多张图片的地址的集合

	private ProgersssDialog dialog;

	private ImageView imageView;

	// 布局
	private int imaegWidth = 130;
	private int imageheight = 130;
	/**
	 * Number of earlier entries to keep; when the picker returns without a result,
	 * Configuration.mSelectedImage is cut back to this many.
	 */
	private int multiCheckFile = 0;

	private String dirPath;//保存图片的文件夹
	/**
	 * Index of the "+" tile when it was tapped; the camera and gallery results remove the tile at
	 * this index before adding the new picture and a fresh "+".
	 */
	private int position;//将图片显示到第几个上面

	private boolean isMove;//是否显示“＋”
	private boolean isMaxSize;//删除时用来判断 图片是否达到最大张数

	private ShaiDanPopWindowDialog popWindow;
	/**
	 * Encoding and upload address passed to HttpService.multipleUploadFile along with the form
	 * fields and listFile.
	 */
	private final static String ENCODING = Configuration.ENCODING;
	private final static String PATH = Configuration.DEVLIVER_PATH;

	/**
	 * Request codes matched in onActivityResult; the ShowImageActivity picker uses the literal
	 * 4000 instead.
	 */
	private final static int REQUEST_CODE = 1;
	private final static int SELSEC_REQUEST_CODE = 2;

	/**
	 * Receives Ids.show_myface_success after an upload whose response parses to "1"; handleMessage
	 * only reads msg.what.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int what = msg.what;
			
		};
	};
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_shaidan_message_devliver);

		// Earlier picks held in Configuration are reused by reference, so their tiles and files
		// reappear, and multiCheckFile starts at their count.
		if (Configuration.addImageView.size() > 0)
		{
			addImageView = Configuration.addImageView;
			listFile = Configuration.listStr;
			multiCheckFile = Configuration.addImageView.size();
		}

		// 添加+ 图片
		imageView = new ImageView(context);
		imageView.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.add_friend_normal));
		// Whether to show "+" depends on the size of Configuration.mSelectedImage, not on how many
		// tiles are loaded.
		if (Configuration.mSelectedImage.size() < Configuration.MULTI_IMAGE_SIZE)// 少于最大张数，显示继续添加的按钮
		{
			addImageView.add(imageView);
			isMove = true;
		}
		else
		{
			isMaxSize = true;
		}

		gridView = (GridView) findViewById(R.id.grv_content);
		content = (TextView) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.title_et);
		devliver = findViewById(R.id.devliver);
		back = (ImageView) findViewById(R.id.back);
		backfl = (FrameLayout) findViewById(R.id.backfl);
		adapter = new ShaiDanDevliverAdapter(context, addImageView);
		gridView.setAdapter(adapter);

		devliver.setOnClickListener(onClickListener);
		gridView.setOnItemClickListener(OnItemClickListener);
		gridView.setOnItemLongClickListener(onItemLongClickListener);
		// Clears the tile list and the shared Configuration lists before closing, so the next
		// visit starts empty.
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addImageView.clear();//清空所有图片
				clearPicks();
				ShanDanDevliverActivity.this.finish();
			}
		});
		backfl.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearPicks();
				ShanDanDevliverActivity.this.finish();
			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{

				// Sending needs a network, a non-empty title and body, and an adapter count above
				// three; otherwise the first failing check shows its toast. For example, an empty
				// title with five tiles gives only the title message.
				case R.id.devliver:
					if (NetworkProberUtil.isNetworkActivity(ShanDanDevliverActivity.this))
					{
						String t = title.getText().toString();
						String c = content.getText().toString();

						if (adapter.getCount() > 3 && !TextUtils.isEmpty(t) && !TextUtils.isEmpty(c))
						{
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("infoTitle", t);
							map.put("infoText", c);
							// Only the two text fields go into the map; the task reads listFile
							// itself when the upload runs.
							new MultipleFileAsuncTask().execute(map);
						}
						else
						{
							if (TextUtils.isEmpty(t))
							{
								Toast.makeText(context, R.string.shaidan_title_empty, Toast.LENGTH_SHORT).show();
								
							}
							else if (TextUtils.isEmpty(c))
							{
								Toast.makeText(context, R.string.shaidan_content_empty, Toast.LENGTH_SHORT).show();
								
							}
							else if (adapter.getCount() <= 3)
							{
								Toast.makeText(context, R.string.shaidan_img, Toast.LENGTH_SHORT).show();
								
							}

						}
					}
					else
					{
						Toast.makeText(ShanDanDevliverActivity.this,
								ShanDanDevliverActivity.this.getResources().getString(R.string.not_found_net),
								Toast.LENGTH_SHORT).show();
					}
					break;

			}
		}
	};
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A full grid (no "+") lets any position be removed; otherwise the last tile is the
			// "+" and long-pressing it does nothing.
			if (isMaxSize)
			{
				// Configuration.mSelectedImage can be shorter than the tile list, because camera
				// photos add no entry to it, so it is trimmed only when the index is in range.
				if (position < Configuration.mSelectedImage.size())
				{
					Configuration.mSelectedImage.remove(position);
				}
				addImageView.remove(position);
				listFile.remove(position);

				// This branch runs only when the grid was full, so after one removal the "+" tile
				// is appended and both flags reset, which lets the user add pictures again.
				if (isMaxSize)
				{
					isMove = false;
					isMaxSize = false;
					addImageView.add(imageView);// 删除了一个，添加一个加号图片，可以继续添加图片
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				int lastPosition = addImageView.size();
				if (position == (lastPosition - 1))// 长按的位置不是那个加号图片，在是的时候不做任何操作
				{
				}
				else
				{

					if (position < Configuration.mSelectedImage.size())
					{
						Configuration.mSelectedImage.remove(position);
					}
					addImageView.remove(position);
					listFile.remove(position);

					// isMaxSize is false in this branch, so no "+" is added; the existing one
					// stays at the end.
					if (isMaxSize)
					{
						isMove = false;
						isMaxSize = false;
						addImageView.add(imageView);// 删除了一个，添加一个加号图片，可以继续添加图片
					}
					adapter.notifyDataSetChanged();
				}

			}

			return false;
		}
	};

	AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

			// Only a tap on the last tile opens the chooser, and only while at most six tiles are
			// listed; the tapped index is saved in position for onActivityResult.
			if (addImageView.size() <= 6)// 个数没有超过6个时
			{
				int lastPosition = addImageView.size();

				if (position == (lastPosition - 1))// 最后一个是带+的元素
				{
					ShanDanDevliverActivity.this.position = position;
					popWindow = new ShaiDanPopWindowDialog(context);
					popWindow.showAtLocation(findViewById(R.id.note_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popWindow.setPopWindowDialogClickListener(PopWindowDialogClickListener);

				}
			}
		}
	};

	ShaiDanPopWindowDialog.PopWindowDialogClickListener PopWindowDialogClickListener = new ShaiDanPopWindowDialog.PopWindowDialogClickListener()
	{

		// 拍照
		@Override
		public void TopViewClick()
		{
			popWindow.dismiss();
			try
			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					// 获得根目录
					String dirPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "jalvenex"
							+ File.separator + "imgs";
					File dir = new File(dirPath);

					// 创建文件夹
					if (!dir.exists())
					{
						dir.mkdirs();
					}

					// The old temp.jpg is deleted and recreated so the camera writes into a fresh
					// file at the Uri passed as EXTRA_OUTPUT. Without mounted storage nothing is
					// launched.
					tempFile = new File(dir, "temp.jpg");
					tempFile.delete();// 先删除以前的文件

					if (!tempFile.exists())
						tempFile.createNewFile();// 不存在就创建

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					// The photo is written to tempFile, and onActivityResult with REQUEST_CODE
					// decodes it from there.
					startActivityForResult(intent, REQUEST_CODE);// 拍照
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void MiddleViewClick()
		{
			popWindow.dismiss();
			// 本地图库进来时的方法
			Intent intent = new Intent(ShanDanDevliverActivity.this,ShowImageActivity.class);
			// The picker returns its chosen paths through Configuration.mSelected rather than
			// through the Intent; request code 4000 selects that branch in onActivityResult.
			startActivityForResult(intent, 4000);
		
		}

		@Override
		public void CancleViewClick()
		{
			popWindow.dismiss();
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// Drops the reference to the previous bitmap before a new one is decoded into the same
		// field; tiles keep their own reference.
		destroyImg();// Bitmap 占用内存大，需要及时清理内存
		
		if (requestCode ==4000&&resultCode ==Activity.RESULT_OK)
		{
			// Removes the last tile, which is taken to be the "+", so new pictures are added after
			// the existing ones.
			addImageView.remove(addImageView.size() - 1);//删掉最后一个加号；在下面可以再添加
			multiCheckFile = Configuration.mSelectedImage.size();
			for(String path : Configuration.mSelected)
			{
				// At most six tiles are kept: with four tiles already present, only the first two
				// paths are used and the rest are skipped. Paths whose bitmap fails to decode are
				// skipped as well.
				if(addImageView.size()>=6)
				{
					break;
				}
				   bitmap =  PictureUtil.getSmallBitmap(path);
				   if (bitmap == null)
				   {
					   continue;
				   }
					String pathya;
					//找到文件名前面的路径的位置
					int snumberpath = path.lastIndexOf("/");
					//得到文件名
					pathya = path.substring(snumberpath+1,path.length());
					// Each pick is re-saved under the jalvenex folder with its original file name,
					// so two picks with the same name share one file.
					savePic(bitmap,pathya);
					// The recorded file follows the same storage choice as savePic: the external
					// jalvenex folder, or a path under /data/data/com.jalvenex/files.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						String dirPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"jalvenex"+File.separator+pathya;
						tempFile = new File(dirPath);
						if (tempFile != null)
						{
							ImageView images = new ImageView(context);
							images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
							images.setImageBitmap(bitmap);

							listFile.add(tempFile);
							addImageView.add(images);
						}
					}else{
						String DB = "/files/";
						String packName = "com.jalvenex";
						path = "/data/data/" + packName + DB+pathya;//找到应用获得的根目录
						tempFile = new File(path);
						if (tempFile != null)
						{
							ImageView images = new ImageView(context);
							images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
							images.setImageBitmap(bitmap);

							listFile.add(tempFile);
							addImageView.add(images);
						}
					}
					
				
			}
			
			// Empties the picker's return list so the next return starts fresh;
			// Configuration.mSelectedImage keeps its entries.
			Configuration.mSelected.clear();//清掉全部
			if (addImageView.size() < Configuration.MULTI_IMAGE_SIZE)
			{
				isMove = true;
				addImageView.add(imageView);//添加加号图片
			}
			else
			{
				isMaxSize = true;
			}
			adapter.notifyDataSetChanged();
		}
		else if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)// 拍照
		{
			// The camera photo is decoded with sampling, then saved under the current time in
			// milliseconds plus ".jpg", so each photo gets a new name.
			if (tempFile != null && tempFile.exists())
			{
				bitmap = decodeSampleBitmapFromResorce(tempFile, 300, 300);
				if (bitmap == null)
				{
					return;
				}
				ImageView images = new ImageView(context);
				images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
				images.setMaxWidth(imaegWidth);
				images.setMaxHeight(imageheight);

				images.setImageBitmap(bitmap);
		
				
				 long pathya = System.currentTimeMillis();
				 String pathyapaizhao = String.valueOf(pathya)+".jpg";
				 savePic(bitmap,pathyapaizhao);
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					// 获得根目录
					String dirPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"jalvenex"+File.separator+pathyapaizhao;
					tempFile = new File(dirPath);
					listFile.add(tempFile);
					// Replaces the "+" at the saved position with the photo, then appends "+"
					// again only while below MULTI_IMAGE_SIZE.
					addImageView.remove(position);//移除加号图片

					// 添加拍好的图片，再添加“+”图片
					addImageView.add(images);
					if (addImageView.size() < Configuration.MULTI_IMAGE_SIZE)
					{
						addImageView.add(imageView);
					}
					else
					{
						isMaxSize = true;
					}
					adapter.notifyDataSetChanged();
				}else{
					String DB = "/files/";
					String packName = "com.jalvenex";
					path = "/data/data/" + packName + DB+pathyapaizhao;
					tempFile = new File(path);
					listFile.add(tempFile);
					addImageView.remove(position);//移除加号图片

					// 添加拍好的图片，再添加“+”图片
					addImageView.add(images);
					if (addImageView.size() < Configuration.MULTI_IMAGE_SIZE)
					{
						addImageView.add(imageView);
					}
					else
					{
						isMaxSize = true;
					}
					adapter.notifyDataSetChanged();
				}
				
				
			}

		}
		else if (requestCode == SELSEC_REQUEST_CODE && resultCode == Activity.RESULT_OK)// 图库
		{
			try
			{
				// Any exception in this branch, such as a null Intent or a null path, is caught
				// and printed, and no tile is added past the point where it was thrown.
				Uri uri = data.getData();// 可能返回空
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(uri, proj, null, null, null);

				if (cursor != null)
				{
					int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(index);
					//判断截取到的路劲是否图片格式
					if(path.endsWith(".jpg")||path.endsWith(".JPG")||path.endsWith(".png")||path.endsWith(".PNG"))
					{
						bitmap =  PictureUtil.getSmallBitmap(path);
						String pathya;
						//找到文件名前面的路径的位置
						int snumberpath = path.lastIndexOf("/");
						//得到文件名
						pathya = path.substring(snumberpath+1,path.length());
						savePic(bitmap,pathya);
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							String dirPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"jalvenex"+File.separator+pathya;
							tempFile = new File(dirPath);
						}
					}
				}

				if (tempFile != null)
				{
					ImageView images = new ImageView(context);
					images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth, imageheight));
					images.setMaxWidth(imaegWidth);
					images.setMaxHeight(imageheight);

					images.setImageBitmap(bitmap);
					listFile.add(tempFile);
					addImageView.remove(position);

					addImageView.add(images);
					addImageView.add(imageView);

					adapter.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		// 其它返回结果，需要把本次添加的移除集合
		{
			// Walks from the end down to multiCheckFile so each removal leaves lower indexes
			// unchanged. For example, with size 5 and multiCheckFile 2, indexes 4, 3 and 2 are
			// removed.
			for (int i = Configuration.mSelectedImage.size() - 1; i >= multiCheckFile; i--)
			{
				Configuration.mSelectedImage.remove(i);
			}
		}
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size, and the
	 * second decodes with the sample size from calculateInSampleSize. The result is null when the
	 * file cannot be decoded.
	 */
	public static Bitmap decodeSampleBitmapFromResorce(File tempFile, int resWidth, int resHeight)
	{
		// 第一次解析，设置为true
		final BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inPreferredConfig = Bitmap.Config.ARGB_4444;// 推荐ARGB_4444
		option.inPurgeable = true;// 允许系统释放内存
		// 获取选项
		BitmapFactory.decodeFile(tempFile.getPath(), option);
		// 计算真实的inSampleSize
		option.inSampleSize = calculateInSampleSize(option, resWidth, resHeight);

		// 真实读取原始图
		option.inJustDecodeBounds = false;

		Bitmap bm = BitmapFactory.decodeFile(tempFile.getPath(), option);
		// 质量压缩

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bm != null) {
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);// (0-100)压缩文件
		}
		byte[] b = baos.toByteArray();
		return bm;
	}

	/**
	 * Returns 4 whatever the sizes, so decoded images are about a quarter of the original on each
	 * side; a 3000×4000 photo becomes about 750×1000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options option, int reqWidth, int reqHeight)
	{
		int heightRatio = 1;
		int widthRatio = 1;
		int inSampleSize = 1;

		int height = option.outHeight;
		int width = option.outWidth;
		if (height > reqHeight || width > reqWidth)
		{
			heightRatio = Math.round((float) height / (float) reqHeight);
			widthRatio = Math.round((float) width / (float) reqWidth);
		}
		inSampleSize = 4;
		return inSampleSize;
	}

	/**
	 * Clears the field without calling recycle, so a tile still showing the same bitmap goes on
	 * drawing it.
	 */
	public void destroyImg()
	{
		if (!(bitmap == null) && !bitmap.isRecycled())
		{
			bitmap = null;
		}
	}

	/**
	 * When the back key is released, the shared picks are cleared, then an open chooser popup is
	 * dismissed or, if none was ever created, the screen closes.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			clearPicks();
			if (popWindow != null)
				popWindow.dismiss();
			else
				finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Empties the shared picks, files and tiles, so the next show starts with none. */
	private void clearPicks()
	{
		Configuration.addImageView.clear();
		Configuration.listStr.clear();
		Configuration.mSelectedImage.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key clears the tile list and closes the screen; when the lists were reused
		// this also empties Configuration.addImageView.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			addImageView.clear();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On mounted storage the file goes to the jalvenex folder, replacing any file with the same
	 * name; the folder must already exist, and the camera path's mkdirs creates it. Otherwise
	 * openFileOutput writes to private app storage. Both use PNG, where the quality value 90 has
	 * no effect. Errors are printed and not reported to the caller.
	 */
	public void savePic(Bitmap b,String imagename)
	{
		FileOutputStream fos = null;
		try
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String sdpath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator+"jalvenex";
				File f = new File(sdpath, imagename); 
				if (f.exists())
				{
					f.delete();
				}
				fos = new FileOutputStream(f);
				if (null != fos)
				{
					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			}
			else
			{
				try
				{
					fos = this.openFileOutput(imagename, Context.MODE_PRIVATE);
					if (null != fos)
					{
						b.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.flush();
						fos.close();
					}
				}
				catch (FileNotFoundException e)
				{
					// 内部存储打开失败时不做处理
				}
			}

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Uploads the title, the body and every file in listFile in one request off the main thread,
	 * then reports the outcome on it.
	 */
	public class MultipleFileAsuncTask extends AsyncTask<Map<String, Object>, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			dialog = new ProgersssDialog(ShanDanDevliverActivity.this);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Map<String, Object>... params)
		{
			// Any exception during the upload leaves s as null, which onPostExecute reports as a
			// missing network.
			String s = null;
			try
			{
				s = HttpService.multipleUploadFile(context, PATH, params[0], listFile, ENCODING);
			}
			catch (Exception e)
			{
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// A null result shows the not_found_net text; otherwise the text comes from
			// JsonListTool.parse of the response.
			String info = result == null ? getString(R.string.not_found_net) : JsonListTool.parse(result);
			// The handler message show_myface_success is sent only when parse2 returns "1"; the dialog
			// closes and the server's message (or why nothing came back) shows either way.
			if ("1".equals(JsonListTool.parse2(result)))
			{
				mHandler.sendEmptyMessage(Ids.show_myface_success);
			}
			dialog.dismiss();

			Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
		}
	}

}
