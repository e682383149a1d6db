/*
 * Fragment base that, once created, keeps the host activity's application object in app, and
 * carries an integer index that only setIndex changes.
 */
package com.jalvenex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvenex.app.JalvenexApplication;

public class BaseFragment extends Fragment{
	public JalvenexApplication app;
	private int index;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JalvenexApplication) getActivity().getApplication();
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

}
