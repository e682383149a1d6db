/*
 * Hosts the app's four tab screens and the entry point for posting pictures. onCreate either
 * fetches the home lists over the network with GetDataTask or reads cached data, then initFragment
 * adds the four fragments and showTab shows one. During the fetch, a progress dialog made on a
 * worker thread is closed later through mHandler. Tab clicks go through placeView, but the search
 * tab opens a popup whose buttons start the camera or ShowImageActivity for a result.
 * onActivityResult decodes the chosen images, saves copies with savePic, appends thumbnails and
 * files to lists shared through Configuration, and starts ShanDanDevliverActivity.
 */
package com.jalvenex.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.pic.ShowImageActivity;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.MainFragmentTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.PictureUtil;
import com.jalvenex.tool.ProgersssDialog;
import com.jalvenex.view.ShaiDanPopWindowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends FragmentActivity implements View.OnClickListener{
	/**
	 * The activity itself, used as the Context for toasts, ImageViews and the popup.
	 */
	private Context context = this;
	private TextView text_home;
	private TextView text_channel;
	private TextView text_search;
	private TextView text_my;
	private LinearLayout ll_home, ll_channel, ll_mine,ll_search;
	private ChannelFragment channelFragment; 
	private HomeFragment homeFragment; 
	private SearchFragment searchFragment; 
	private IndividualCenterFragment individualCenterFragment; 
	private FragmentManager fragmentManager = getSupportFragmentManager();
	private FragmentTransaction fragmentTransaction;
	private int currentTab;
	private ShaiDanPopWindowDialog popWindow;
	private Bitmap bitmap;
	/**
	 * Width and height in pixels given to every thumbnail ImageView, both as layout params and as
	 * maximum size.
	 */
	private int imaegWidth = 130;
	private int imageheight = 130;
	/**
	 * Every branch that adds to addImageView also adds to listStr, so the same index pairs a
	 * thumbnail with its saved file.
	 */
	private List<ImageView> addImageView =  new ArrayList<ImageView>();
	private List<File> listStr =  new ArrayList<File>(); 
	/**
	 * Matches case 1000 in mHandler, which dismisses the progress dialog when one exists.
	 */
	private  static int dismissMessage = 1000;
	/**
	 * Becomes true on the first channel-tab click and is never reset here.
	 */
	private boolean isFirstRun = false;
    ChannelFragment mChannelFragment;
    private List<Fragment> mLists;
    /**
     * Resource id of the last tab clicked other than search, used by the popup callbacks to
     * reselect that tab. Before any click it is 0, which falls to their else branch and reselects
     * home.
     */
    private int clickBtId;
    /**
     * Holds the index last passed to showTab.
     */
    private int indexFlag;
    
    //收到消息后关闭进度框
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the main thread, so dismiss runs there even though the
            // dialog was made on a worker thread. Only 1000 (dismissMessage) is sent in this class.
            switch (msg.what) {
            case 1000:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case 2000:
                dialog.dismiss();
                break;
            default:
                break;
            }
        }
    };
    
//点击打开图库事件 SELSEC_REQUEST_CODE 是常量值为2
    private static final int REQUEST_CODE = 1;//拍照
    private static final int SELSEC_REQUEST_CODE = 2;//拦选
    private static final int SELSEC_REQUEST_CODE_3 = 3;//用于显示多选框
    /**
     * Shared between TopViewClick, which points it at the camera output file, and
     * onActivityResult, which reads it for the camera result and then repoints it at the saved
     * copy.
     */
    private File tempFile;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		//强制为竖屏 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Window features must be requested before setContentView, or Android throws when the
		// content is set.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		// Binds the tab views and their listeners before any fragment exists, so the home tab
		// starts selected.
		initView();
		// isStart is set only after a fetch with a non-null result and is cleared on back. When it
		// is true, MainFragmentTool.readFile is used instead of the network.
		if (!Configuration.isStart) {
			 if(NetworkProberUtil.isNetworkActivity(this)){ 
				 // A Looper is prepared on this thread so the dialog can be constructed off the
				 // main thread. loop() keeps the thread alive afterwards.
				 new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						dialog = new ProgersssDialog(MainFragment.this);
						Looper.loop();
					}
				}).start();		 
				 
				// The fragments are built only in onPostExecute, so on this path the tabs have no
				// fragments until the fetch ends.
				new GetDataTask().execute();
			 } else {
				// Offline, the fragments are built from whatever Configuration already holds, and
				// a short toast reports the missing network.
				initFragment();
				Toast.makeText(this, this.getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
		     }
             
		} else {
			// Cached data is loaded from storage before the fragments read it.
			MainFragmentTool.readFile(context);
			initFragment();
		}				
	}    
	//GetDataTask的类的定义  
    private class GetDataTask extends AsyncTask<Void, Void, String>{  
        @Override  
        protected void onPreExecute() {  
            // 第一个执行方法  
            super.onPreExecute();  
        }  
        @Override  
        protected String doInBackground(Void... params) {  
        	// Each response is saved to a file under "home" and parsed in a fixed order, so
        	// allList positions 0 to 3 hold infoType 0, 1, 2 and 6. An IOException on any of the
        	// five requests returns null.
        	String  mStr = null;
			try {
				    mStr = HttpHelper.postHttpRquest(
							"http://www.shop.example/api/client/get_list/count=5&infoType=0&page=1", "","UTF-8");
					FileUtils.externalSaveFile("home","data1", mStr);
					Configuration.mListItems = JsonListTool.parseHoneDataJson(mStr, context,false);	
					Configuration.allList.add(Configuration.mListItems);
					mStr= HttpHelper.postHttpRquest(
							"http://www.shop.example/api/client/get_list/count=5&infoType=1&page=1", "","UTF-8");
					FileUtils.externalSaveFile("home","data2", mStr);
					Configuration.mListItems2= JsonListTool.parseHoneDataJson(mStr, context,false);	
					Configuration.allList.add(Configuration.mListItems2);
					mStr = HttpHelper.postHttpRquest(
							"http://www.shop.example/api/client/get_list/count=5&infoType=2&page=3", "","UTF-8");
					FileUtils.externalSaveFile("home","data3", mStr);
					Configuration.mListItems3= JsonListTool.parseHoneDataJson(mStr,context,false);	
					Configuration.allList.add(Configuration.mListItems3);
					mStr= HttpHelper.postHttpRquest(
							"http://www.shop.example/api/client/get_list/count=5&infoType=6&page=4", "","UTF-8");
					FileUtils.externalSaveFile("home","data4", mStr);
					Configuration.mListItems4= JsonListTool.parseHoneDataJson(mStr, context,false);	
					Configuration.allList.add(Configuration.mListItems4);
					//获取城市分类列表
					mStr = HttpHelper.postXml("http://www.shop.example/api/client/get_focus/"," ");
					FileUtils.externalSaveFile("home","head", mStr);
					Configuration.cities = JsonListTool.parseCitiesJson(mStr);
				} 
				catch (IOException e) {
					e.printStackTrace();
					// Lists added to allList before the failing request stay there.
					mStr = null;
				}		
			// Only the focus response from the last request is returned, and onPostExecute uses it
			// just as a success flag.
			return mStr;  
        }  
        @Override  
        protected void onPostExecute(String result) {  
            super.onPostExecute(result);
            if (result != null) {
            	 Configuration.isStart = true;
                 // Each of the four counters is incremented once per successful fetch.
                 Configuration.DATA_COUNT1++;
                 Configuration.DATA_COUNT2++;
                 Configuration.DATA_COUNT3++;
                 Configuration.DATA_COUNT4++;
			}          	
			
			// Runs on success and on failure, so the tabs always appear once the task ends.
			initFragment();
            // dialog is assigned on another thread and may still be null here; it closes 2000 ms
            // later through mHandler once it exists.
            Message msg = new Message();  
            msg.what = dismissMessage;
            mHandler.sendMessageDelayed(msg, 2000);
        }  
    }
    
	/**
	 * Builds the four tab fragments in index order, 0 to 3: home, group, search and individual
	 * center. They are added to fl_content with tags "0" to "3" in one commit. showTab and
	 * placeView use these indexes, so the channel tab (index 1) shows GroupFragment.
	 */
	private void initFragment() {
		mLists = new ArrayList<Fragment>();
		mLists.add(new HomeFragment());
		mLists.add(new GroupFragment());
		mLists.add(new SearchFragment());
		mLists.add(new IndividualCenterFragment());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		int count = 0;
		for (Fragment f : mLists) {
			ft.add(R.id.fl_content, f, "" + count);
			count++;
		}
		ft.commit();
		
		// The launching intent's "flag" extra picks the first tab, 0 by default. Only flag 1 moves
		// the highlight, because initView already selected home. For example, flag 1 shows
		// GroupFragment and highlights the channel tab.
		int flag = getIntent().getIntExtra("flag", 0);
		showTab(flag);
		if (flag == 1) {
            ll_channel.setSelected(true);
            ll_home.setSelected(false);
            ll_mine.setSelected(false);
            ll_search.setSelected(false);
		}
	}
	
	/** 切换tab */
	private void showTab(int idx) {
		indexFlag = idx;
		for (int i = 0; i < mLists.size(); i++) {
			Fragment fragment = mLists.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);										
			if (idx == i) {
				ft.show(fragment);
				fragment.onResume();
			} else {
				ft.hide(fragment);		
				fragment.onPause();
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}
	
	/** 获取当前tab */
	public int getCurrentTab() {
		return currentTab;
	}
	/** 获取一个FragmentTransaction */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		return getSupportFragmentManager().beginTransaction();
	}

    @Override
    public void onClick(View v) {
        // Clears all four highlights first; the clicked view is highlighted at the end of the
        // method.
        allNoSelect();
        switch (v.getId()) {
        case R.id.ll_home:
        	// The tab id is kept so that the popup callbacks can later restore this highlight.
        	clickBtId = R.id.ll_home;
		    placeView(0);     
            break;
        case R.id.ll_channel:
        	clickBtId = R.id.ll_channel;
            placeView(1); 
            // isFirstRun is set before the thread starts, so only the first channel click makes a
            // dialog. The dialog is dismissed about 1000 ms after it is created.
            if (!isFirstRun) {
            	isFirstRun = true;
            	new Thread(new Runnable() {
    				public void run() {
    					Looper.prepare();				
    					try {
    						Thread.sleep(500);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    					dialog = new ProgersssDialog(MainFragment.this);
    					Message msg = new Message();  
                        msg.what = dismissMessage;
                        mHandler.sendMessageDelayed(msg, 1000);
    					Looper.loop();
    				}
    			}).start();
			}
            
            break;
        case R.id.ll_search:	
					// The search tab neither switches fragments nor updates clickBtId. Instead, a
					// popup opens at the bottom of the activity_main root.
					popWindow = new ShaiDanPopWindowDialog(context);
					popWindow.showAtLocation(
	                        MainFragment.this.findViewById(R.id.activity_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popWindow.setPopWindowDialogClickListener(PopWindowDialogClickListener); 
        	break;
        case R.id.ll_mine:
        	clickBtId = R.id.ll_mine;
            placeView(3); 
            break;
        }
        // For the search tab this leaves ll_search highlighted until a popup callback restores the
        // previous tab.
        v.setSelected(true);
	}
    
    private ProgersssDialog  dialog;
    /**
     * Drops the reference to the current bitmap when it has not been recycled.
     */
    public  void  destroyImg(){
		if (bitmap !=null) {
			if (!bitmap.isRecycled()) {
				bitmap = null;
			}
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Runs before any branch, so each result starts without the previous bitmap reference.
    	destroyImg();
    	if (requestCode == SELSEC_REQUEST_CODE_3 && resultCode == RESULT_OK) {
    		// Result of the ShowImageActivity multi-select. Each path that decodes is saved under
    		// its own file name, for example "/sdcard/DCIM/a.jpg" gives "a.jpg". A path without
    		// "/" gives lastIndexOf -1 and keeps the whole path.
    		for (String path : Configuration.mSelectedImage) {	
    			// Each selected path is decoded with target size 100 by 100.
    			bitmap = MainFragmentTool.decodeSampleBitmapFromResorce(new File(path), 100, 100);				  
    			if (bitmap == null) {
    				// not a picture: nothing is added, and the show starts from this screen's lists
    				Configuration.addImageView = addImageView;
    				Configuration.listStr = listStr;
    				continue;
    			}
                //获取路径中图片的名称给图片命名
                int  snumberpath=path.lastIndexOf("/");
                String  pathya=path.substring(snumberpath+1, path.length()); 
                // The saved copy is the decoded bitmap, not the original file.
                savePic(bitmap,pathya);
                	String imgPath ;
                	ImageView images ;
                	// This path must match where savePic wrote the file: the jalvenex folder on
                	// external storage, otherwise the app's files directory. addImageView and
                	// listStr are not cleared in this class, so images accumulate across results
                	// and Configuration holds the same list objects.
                	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                		imgPath = Environment.getExternalStorageDirectory()
              		      .getAbsoluteFile() + File.separator + "jalvenex"+ File.separator+pathya;
                		tempFile = new File(imgPath);
              		  if(tempFile != null){
              			images = new ImageView(context);
          		        images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,imageheight));
          		        images.setMaxWidth(imaegWidth);
                        images.setMaxHeight(imageheight);
              			images.setImageBitmap(bitmap);
              			addImageView.add(images);
              			listStr.add(tempFile);
              		  }
              		  
                  		Configuration.addImageView = addImageView;
                  		Configuration.listStr = listStr;
                  	    
                	} else {
                		imgPath = "/data/data/com.jalvenex"+ "/files/"+pathya;
                		  tempFile = new File(imgPath);
                		  if(tempFile != null){
                			    images = new ImageView(context);
             		        images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,imageheight));
             		        images.setMaxWidth(imaegWidth);
                           images.setMaxHeight(imageheight);
                			images.setImageBitmap(bitmap);
                			addImageView.add(images);
                			listStr.add(tempFile);
                		  }
                		  
                    		Configuration.addImageView = addImageView;
                    		Configuration.listStr = listStr;
                	}
			}
    		// Only mSelected is cleared here. mSelectedImage is cleared by the back key or by a
    		// result that matches no branch.
    		Configuration.mSelected.clear();
    		Intent intent = new Intent(MainFragment.this, ShanDanDevliverActivity.class);
    		startActivity(intent);
    	} else if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
				// Handles the camera result. It needs tempFile to still point at the capture file
				// set by TopViewClick. When that file is missing or does not decode, nothing is
				// added and no screen starts.
				if(tempFile!=null) { 
					if (tempFile.exists()) {
						
						bitmap = MainFragmentTool.decodeSampleBitmapFromResorce(tempFile, 100, 100);
						if (bitmap == null) {
							return;
						}
						ImageView images; 
							      images = new ImageView(context);
							      // The copy is named from the current time in milliseconds, for
							      // example 123456789 gives "123456789.jpg".
							      long pathya = System.currentTimeMillis();
							      String pathyapaizhao = pathya+".jpg";
									savePic(bitmap, pathyapaizhao);
						
						String imgPath ;
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							imgPath = Environment.getExternalStorageDirectory()
				    		      .getAbsoluteFile() + File.separator + "jalvenex"+ File.separator+pathyapaizhao;
							// tempFile now names the saved copy rather than the capture file.
							// TopViewClick sets it again before the next capture.
							tempFile = new File(imgPath);
                            listStr.add(tempFile);
                            
							 images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,imageheight));
							 images.setMaxWidth(imaegWidth);
			                 images.setMaxHeight(imageheight);
						  images.setImageBitmap(bitmap);
						  addImageView.add(images);
						  
						  Configuration.addImageView = addImageView;
		                  Configuration.listStr = listStr;
						  
				            Intent intent = new Intent(MainFragment.this, ShanDanDevliverActivity.class);
				    		startActivity(intent);
						} else {
							imgPath = "/data/data/com.jalvenex"+ "/files/"+pathyapaizhao;
			           		  tempFile = new File(imgPath);
			           	     if(tempFile != null){
			           		    listStr.add(tempFile) ;
			           		    images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,imageheight));
			           		    images.setMaxWidth(imaegWidth);
				                images.setMaxHeight(imageheight);
			           			images.setImageBitmap(bitmap);
			           			addImageView.add(images);
			           			
			           			Configuration.addImageView = addImageView;
			                    Configuration.listStr = listStr;

                                Intent  intent = new Intent(MainFragment.this, ShanDanDevliverActivity.class);
                                startActivity(intent);
			           		  }
						}
			            
					}
					
				}
		} else if(requestCode == SELSEC_REQUEST_CODE && resultCode == RESULT_OK){
		        // Gallery result: the full image is decoded first and is replaced by
		        // PictureUtil.getSmallBitmap only for .jpg or .png paths. For other types, or
		        // without external storage, no file is added, and ShanDanDevliverActivity still
		        // starts. Any exception skips the rest of this branch.
		        tempFile = null;
		        try {      
		          Uri uri = data.getData();          
		          ContentResolver resolver = context.getContentResolver();
		          // The full image is decoded from the content Uri. A failure to open it throws
		          // and skips the rest of this branch.
		          bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
		          String[] proj = { MediaStore.Images.Media.DATA };
		          // managedQuery ties the cursor to the activity's lifecycle. Only the first row's
		          // DATA column is read as the file path.
		          Cursor cursor = managedQuery(uri, proj, null, null, null);
		          if(cursor != null){
			          int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			          cursor.moveToFirst();
			          String path = cursor.getString(index);
			          // The suffix match is exact. "a.jpeg" or "a.Jpg" does not match, so for such
			          // files no copy is saved and nothing is added.
			          if(path.endsWith(".jpg")||path.endsWith(".JPG")||path.endsWith(".png")||path.endsWith(".PNG")){
			        	  bitmap = PictureUtil.getSmallBitmap(path);
			              //获取路径中图片的名称给图片命名
			              int  snumberpath=path.lastIndexOf("/");
			              String  pathya=path.substring(snumberpath+1, path.length()); 
			              savePic(bitmap,pathya);
			              String imgPath ;
			              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			            	   imgPath = Environment.getExternalStorageDirectory()
			           		      .getAbsoluteFile() + File.separator + "jalvenex"+ File.separator+pathya;
			            	   tempFile = new File(imgPath);
			             }
			          }
		          }
		          
		          // Adds a thumbnail only when a saved path on external storage was found above.
		          if (tempFile != null) {
		        	  ImageView images;
		        	  images = new ImageView(context);
		      		    images.setLayoutParams(new AbsListView.LayoutParams(imaegWidth,imageheight));
		      		    	        images.setMaxWidth(imaegWidth);
			                images.setMaxHeight(imageheight);
		      		   images.setImageBitmap(bitmap);
		      		   addImageView.add(images);
		      		   listStr.add(tempFile) ;
				  }	           
		      		   
		      		   Configuration.addImageView = addImageView;
 		               Configuration.listStr = listStr;
		              Intent intent = new Intent(MainFragment.this, ShanDanDevliverActivity.class);
		      		  startActivity(intent);
		          
		        } catch (Exception e) {
		          e.printStackTrace();
		        }
	     }else {
	    	 // A cancelled result, or any other request code, discards the pending selection.
	    	 Configuration.mSelectedImage.clear();
	       }
    }
    
    //增加多选按钮弹出点击事件监听
    ShaiDanPopWindowDialog.PopWindowDialogClickListener  PopWindowDialogClickListener=new ShaiDanPopWindowDialog.PopWindowDialogClickListener() {
		
		@Override
		public void TopViewClick() {
			popWindow.dismiss();
			try{
        	// The camera is only launched when external storage is mounted; otherwise only the
        	// highlight is restored.
        	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        
        // 存到sd 卡中
        		String imgPath = Environment.getExternalStorageDirectory()
        		      .getAbsoluteFile() + File.separator + "jalvenex"+ File.separator+"imgs";  
                File imageFold = new File(imgPath);
                if (!imageFold.exists()){
                	imageFold.mkdirs();
                }
                // temp.jpg is deleted and recreated empty each time, so a photo from an earlier
                // capture cannot be read as this one.
                tempFile = new File(imageFold, "temp.jpg"); 
                tempFile.delete();
                if (!tempFile.exists()){
           	     tempFile.createNewFile();
           	    }
        	    //打开相机
           	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定照片保存路径（SD卡）
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                // The camera writes to the Uri given in EXTRA_OUTPUT, and onActivityResult reads
                // that file through tempFile.
                startActivityForResult(intent, REQUEST_CODE);
        	}
            } catch (IOException e) {
                e.printStackTrace();
            }
			
			// Falls back to home when no tab other than search has been clicked yet.
			if (clickBtId == R.id.ll_home) {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_channel) {
                ll_channel.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_mine) {
                ll_mine.setSelected(true);
                ll_search.setSelected(false);
			}else {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			}
			
			
		}
		
		@Override
		public void MiddleViewClick() {
			// Opens ShowImageActivity for multi-select. Its result arrives as
			// SELSEC_REQUEST_CODE_3 and is read from Configuration.mSelectedImage.
			popWindow.dismiss();
	        	 Intent intent = new Intent(MainFragment.this, ShowImageActivity.class);
	        	 intent.putExtra("id", 1);  
	        	 startActivityForResult(intent, SELSEC_REQUEST_CODE_3);
        	
			if (clickBtId == R.id.ll_home) {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_channel) {
                ll_channel.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_mine) {
                ll_mine.setSelected(true);
                ll_search.setSelected(false);
			}else {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			}

		}
		@Override
		public void CancleViewClick() {
			popWindow.dismiss();
			
			if (clickBtId == R.id.ll_home) {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_channel) {
                ll_channel.setSelected(true);
                ll_search.setSelected(false);
			} else if (clickBtId == R.id.ll_mine) {
                ll_mine.setSelected(true);
                ll_search.setSelected(false);
			}else {
                ll_home.setSelected(true);
                ll_search.setSelected(false);
			}
		}
    }; 
    
    //监听返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// Back clears the shared selection and isStart, so the next launch fetches from the
    	// network again, and then finishes the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_UP) {
    		if (popWindow != null) {
				popWindow.dismiss(); 
			}
         	Configuration.mSelectedImage.clear();
         	Configuration.isStart = false;			
         	finish();
         }
		// The key event still reaches the superclass after finish().
		return super.onKeyUp(keyCode, event);
	}
	private void allNoSelect() {
		ll_home.setSelected(false);
		ll_channel.setSelected(false);
		ll_search.setSelected(false);
		ll_mine.setSelected(false);
	}
	private int record;
	/**
	 * Index 2 is never stored in record, so placeView(2) shows the last other tab again. For
	 * example, placeView(3) followed by placeView(2) shows tab 3. This needs mLists, which
	 * initFragment sets.
	 */
	public void placeView(int index){
		if (index != 2) {
			record = index;
		}
		Fragment fragment = mLists.get(record);
		// This transaction has no operations; showTab does the showing and hiding.
		FragmentTransaction ft = obtainFragmentTransaction(record);
		showTab(record);
		ft.commit();
		
		
	}
	/**
	 * Must run after setContentView, because it looks up views in activity_main.
	 */
	private void initView() {
		ll =  findViewById(R.id.ll);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_channel = (LinearLayout) findViewById(R.id.ll_channel);	
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		
		ll_home.setOnClickListener(this);
		ll_channel.setOnClickListener(this);	
		ll_search.setOnClickListener(this);
		ll_mine.setOnClickListener(this);		
		ll_home.setSelected(true);
		
		 text_home= (TextView) findViewById(R.id.text_home);
		 text_channel= (TextView) findViewById(R.id.text_channel);
		 text_search= (TextView)findViewById(R.id.text_search);
		 text_my= (TextView)findViewById(R.id.text_my);
	}
	/**
	 * Root "ll" view from activity_main, exposed to other code through getLl and setLl.
	 */
	private View ll;
	public View getLl() {
		return ll;
	}
	public void setLl(View ll) {
		this.ll = ll;
	}
	
	
	/**
	 * Any existing file of the same name is replaced. The external branch creates the jalvenex
	 * folder when it is missing. The internal branch ignores FileNotFoundException. Quality 90 has
	 * no effect on PNG output.
	 */
	public void savePic(Bitmap b,String imagename){
	  	 FileOutputStream fos  = null;
	  	 try {  
		  	 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		  		 
			  		  // 存到sd 卡中
			  		  String sdpath = Environment.getExternalStorageDirectory()
			  		      .getAbsoluteFile() + File.separator + "jalvenex";
			  		  File f = new File(sdpath,  imagename);
			  		  f.getParentFile().mkdirs();
			  		  if (f.exists()) {
			  		    f.delete();
			  		  }
			  		 fos = new FileOutputStream(f);
			  		  if(fos != null){
			  		    b.compress(Bitmap.CompressFormat.PNG, 90, fos);
			  		    fos.flush();
			  		    fos.close();
			  		  }
		  		}else {
		  		  // 无sd卡时存到应用内部目录，打开失败时不做处理
		  		  try {
		  			 // Writes into the app's private files directory. onActivityResult refers to
		  			 // the same file name under /data/data/com.jalvenex/files.
		  			 fos = this.openFileOutput(imagename, Context.MODE_PRIVATE);
		  		  if(fos != null){
		  		    b.compress(Bitmap.CompressFormat.PNG, 90, fos);
		  		    fos.flush();
		  		    fos.close();
		  		  }
		  		  } catch (FileNotFoundException e) {
		  		  }
		  		}
			  
	  	 }catch (FileNotFoundException e) {
           e.printStackTrace();
           
         }catch (IOException e) {
			e.printStackTrace();
		}
	  	 
	 }
    
	
	
}
