/*
 * The search tab of the main screen. It shows only a text view, and a tap on it starts
 * SearchActivity, where the real search happens.
 */
package com.jalvenex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvenex.R;

/**
 * MainFragment's tab at index 2: a search box that opens SearchActivity, where the keyword is
 * typed or picked.
 */
public class SearchFragment extends BaseFragment {
	private TextView search_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent and returned to the fragment manager, which
		// attaches it.
		View view = inflater.inflate(R.layout.search_fragment, null);
		search_text = (TextView) view.findViewById(R.id.search_text);
		search_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a new screen on every tap and passes no extras.
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}
}
