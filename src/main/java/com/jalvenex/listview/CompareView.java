/*
 * Click listener whose onClick ignores every click.
 */
package com.jalvenex.listview;

import android.view.View;

public class CompareView implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

}
