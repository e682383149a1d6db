/*
 * Loads the home screen's data behind the splash layout and publishes it through static fields of
 * Configuration. On the first start (Configuration.isStart false) GetDataTask makes six requests
 * one after another, caches each raw response in a "home" file and parses it into Configuration's
 * lists, allList, cities and mShop. On later starts readFile parses the cached files instead. The
 * order of the allList adds, data1 to data4, decides which list each HomeFragment page receives,
 * and a successful download or any cache read ends by incrementing the four DATA_COUNT counters.
 */
package com.jalvenex.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvenex.R;
import com.jalvenex.app.JalvenexApplication;
import com.jalvenex.tool.Configuration;
import com.jalvenex.tool.FileUtils;
import com.jalvenex.tool.HttpHelper;
import com.jalvenex.tool.JsonListTool;
import com.jalvenex.tool.NetworkProberUtil;
import com.jalvenex.tool.SharedPreferenceUtil;

import java.io.IOException;

public class HidddenFragment extends Fragment {
	private View view;
	private Context context;
	private SharedPreferenceUtil preference;
	private boolean first = false;
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.splash_activity, null);
		// The application context lives as long as the process, so keeping it in a static field
		// does not hold on to this activity.
		JalvenexApplication.mContext = getActivity().getApplicationContext();
		preference=new SharedPreferenceUtil(getActivity());
		first=preference.readSharedPreferences("first", false);
		// With no network on the first start nothing is loaded and only a toast is shown.
		if(!Configuration.isStart){
		if(NetworkProberUtil.isNetworkActivity(getActivity())){
			new GetDataTask().execute();
		}else{
			Toast.makeText(getActivity(), getResources().getString(R.string.not_found_net), Toast.LENGTH_SHORT).show();
		}
		}else{
			readFile();
		}
		return view;
	}
	
	public void readFile() {
		String json=FileUtils.externalReadFile("home", "data1");
		// Each later file is read only if the one before it was found, so a missing file stops the
		// chain; for example, if data3 is absent, data4 and head are not read. allList is appended
		// to, not cleared, so each call adds more entries.
		if (null != json) {
			Configuration.mListItems = JsonListTool.parseHoneDataJson(json,context,false);
			Configuration.allList.add(Configuration.mListItems);
		}
		if (null != json) {
			json=FileUtils.externalReadFile("home", "data2");
			Configuration.mListItems2 = JsonListTool.parseHoneDataJson(json,context,false);
			Configuration.allList.add(Configuration.mListItems2);
		}
		if (null != json) {
			json=FileUtils.externalReadFile("home", "data3");
			Configuration.mListItems3 = JsonListTool.parseHoneDataJson(json,context,false);
			Configuration.allList.add(Configuration.mListItems3);
		}
		if (null != json) {
			json=FileUtils.externalReadFile("home", "data4");
			Configuration.mListItems4 = JsonListTool.parseHoneDataJson(json,context,false);
			Configuration.allList.add(Configuration.mListItems4);
		}
		if (null != json) {
			json=FileUtils.externalReadFile("home", "head");
			Configuration.cities = JsonListTool
					.parseCitiesJson(json);
		}
		// The counters are incremented even when no cached file was found.
		Configuration.DATA_COUNT1++;
		Configuration.DATA_COUNT2++;
		Configuration.DATA_COUNT3++;
		Configuration.DATA_COUNT4++;
	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String str = null;
			try {
				// The requests run in sequence on the background thread; an IOException in any of
				// them skips all the saves and parses after it.
				str = HttpHelper
						.postHttpRquest(
								"http://www.shop.example/api/client/get_list/count=5&infoType=0&page=1",
								"", "UTF-8");
				FileUtils.externalSaveFile("home", "data1", str);
				Configuration.mListItems = JsonListTool.parseHoneDataJson(str,
						context,false);
				Configuration.allList.add(Configuration.mListItems);
				str = HttpHelper
						.postHttpRquest(
								"http://www.shop.example/api/client/get_list/count=5&infoType=1&page=1",
								"", "UTF-8");
				FileUtils.externalSaveFile("home", "data2", str);
				Configuration.mListItems2 = JsonListTool.parseHoneDataJson(str,
						context,false);
				Configuration.allList.add(Configuration.mListItems2);
				str = HttpHelper
						.postHttpRquest(
								"http://www.shop.example/api/client/get_list/count=5&infoType=2&page=3",
								"", "UTF-8");
				FileUtils.externalSaveFile("home", "data3", str);
				Configuration.mListItems3 = JsonListTool.parseHoneDataJson(str,
						context,false);
				Configuration.allList.add(Configuration.mListItems3);
				str = HttpHelper
						.postHttpRquest(
								"http://www.shop.example/api/client/get_list/count=5&infoType=6&page=4",
								"", "UTF-8");
				FileUtils.externalSaveFile("home", "data4", str);
				Configuration.mListItems4 = JsonListTool.parseHoneDataJson(str,
						context,false);
				Configuration.allList.add(Configuration.mListItems4);
				str = HttpHelper.postXml(
						"http://www.shop.example/api/client/get_focus/", " ");
				FileUtils.externalSaveFile("home", "head", str);
				Configuration.cities = JsonListTool
						.parseCitiesJson(str);
				str = HttpHelper
						.postHttpRquest(
								"http://www.shop.example/api/client/get_list/count=5&infoType=10&page=1",
								"", "UTF-8");
				// This response goes into groupData, the same file GroupFragment's readFile reads,
				// and into Configuration.mShop; a null response skips only this step.
				if (str != null) {
					FileUtils.externalSaveFile("home", "groupData", str);
					Configuration.mShop = JsonListTool.parseGroupDataJson(str,
							getActivity(), false);
				}
			} catch (IOException e) {
				e.printStackTrace();
				str = null;
			}
			// null when any request failed. onPostExecute only checks that one value.
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != result) {
				// Setting isStart makes the next creation of this fragment, and of GroupFragment,
				// read the cached files instead of downloading.
				preference.saveSharedPreferences("first", true);
				Configuration.isStart=true;
				Configuration.DATA_COUNT1++;
				Configuration.DATA_COUNT2++;
				Configuration.DATA_COUNT3++;
				Configuration.DATA_COUNT4++;
			}
		}
	}
}
