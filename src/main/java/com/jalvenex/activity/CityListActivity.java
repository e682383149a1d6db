/*
 * Lets the user pick a region by drilling down through up to three list levels (province, city,
 * district) in one ListView and one adapter. Each tap appends the chosen name to address, records
 * its code, and points the provoces field at the next level's list, which the adapter then shows.
 * When a tapped entry reports isEnd(), or a district is tapped, back() hands the built address
 * text to the caller with result code 1000 and closes the screen. The back button returns whatever
 * text has been built so far.
 */
package com.jalvenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.csctek.iserver.android.area.IServerAreaSupport;
import com.csctek.iserver.android.area.obj.IServerAreaComponents;
import com.jalvenex.R;
import com.jalvenex.tool.BrandTextView;

import java.util.List;

public class CityListActivity extends Activity implements View.OnClickListener {
    private BrandTextView title, tv_right;
    private FrameLayout backfl;
    private ListView list;
    private List<IServerAreaComponents> provoces, citys, districts;
    // 当前的区域相关等级,1,省2,市,3区
    private int level = 1;
    private MyAdapter myAdapter;
    /**
     * Collects the chosen names with no separator between levels, so a province tap followed by a
     * city tap yields the two names run together.
     */
    private StringBuffer address;
    /**
     * Each tap overwrites this, so it holds the code of the last tapped entry only.
     */
    private String addresscode;
    /**
     * Set when the tapped province's name ends in "市"; at the next level the city name is then
     * left out of address.
     */
    private boolean flag = false;//标记当前省线用市选择

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citylist);
        init();
    }

    private void init() {
        address = new StringBuffer();
        title = (BrandTextView) findViewById(R.id.title);
        tv_right = (BrandTextView) findViewById(R.id.tv_right);
        backfl = (FrameLayout) findViewById(R.id.backfl);
        list = (ListView) findViewById(android.R.id.list);
        tv_right.setVisibility(View.GONE);
        title.setText("选择地区");
        backfl.setOnClickListener(this);
        provoces = IServerAreaSupport.getProviceList();
        myAdapter = new MyAdapter();
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At level 1 the provoces field still holds the province list loaded in init().
                if (level == 1) {
                    address.append(provoces.get(position).getDistrictName());
                    addresscode = provoces.get(position).getDistrictCode();
                    level = 2;
                    // Reset before the check so a value from an earlier pick cannot carry over.
                    flag = false;
                    if (provoces.get(position).getDistrictName().endsWith("市")) {
                        flag = true;
                    }
                    if (!provoces.get(position).isEnd()) {
                        citys = IServerAreaSupport.getCityList(provoces.get(position).getDistrictCode());
                        // MyAdapter reads the provoces field on every call, so reassigning it
                        // switches the rows, and notifyDataSetChanged makes the ListView ask
                        // again.
                        provoces.clear();
                        provoces = citys;
                        myAdapter.notifyDataSetChanged();
                    } else {
                        back();
                    }
                } else if (level == 2) {
                    // Appending "" leaves address unchanged, so for a "市" province the text goes
                    // straight from the province name to the district name.
                    if (flag) {
                        address.append("");
                    } else {
                        address.append(citys.get(position).getDistrictName());
                    }
                    addresscode = citys.get(position).getDistrictCode();
                    level = 3;
                    // After the level-1 step provoces and citys refer to the same list, so this
                    // checks the tapped city.
                    if (!provoces.get(position).isEnd()) {
                        districts = IServerAreaSupport.getCountyList(citys.get(position).getDistrictCode());
                        provoces.clear();
                        provoces = districts;
                        myAdapter.notifyDataSetChanged();
                    } else {
                        back();
                    }
                } else if (level == 3) {
                    address.append(districts.get(position).getDistrictName());
                    addresscode = districts.get(position).getDistrictCode();
                    // A district tap always ends the selection.
                    level = 1;
                    back();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backfl:
                back();
                break;
        }
    }

    /**
     * The intent is only the result payload given to setResult; the address text is the sole
     * extra, and addresscode is not returned.
     */
    private void back() {
        Intent i = new Intent();
        i.setClass(this, AddressAddActivity.class);
        i.putExtra("address", address.toString());
        setResult(1000, i);
        finish();
    }

    /**
     * Rows come from whichever list the provoces field points at, one row per entry.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return provoces.size();
        }

        @Override
        public Object getItem(int position) {
            return provoces.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(CityListActivity.this).inflate(android.R.layout.simple_expandable_list_item_1, null);
            }
            TextView name = (TextView) convertView.findViewById(android.R.id.text1);
            // Each row is given full width and a fixed height of 120 pixels on every bind,
            // including recycled views.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 120);
            name.setLayoutParams(params);
            name.setTextSize(16.0f);
            name.setText(provoces.get(position).getDistrictName());
            return convertView;
        }

    }
}
