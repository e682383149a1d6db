/*
 * Shows a row of four titles above a ViewPager whose pages are HomeFragmentData instances built
 * from the lists in Configuration.allList. A title tap and a swipe both lead to setBackground,
 * which enlarges the selected title and moves the pager. onPageSelected also slides an indicator
 * image from the previous tab's position to the new one, using the offset zero and the image width
 * that initImage computes beforehand. index holds the previously selected page so the slide knows
 * where to start.
 */
package com.jalvenex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenex.R;
import com.jalvenex.adapter.MyFragmentAdapter;
import com.jalvenex.tool.Configuration;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

	private View view;
	List<Fragment> mFragments;
	private Context context = null;
	private TextView titlll = null;
	private TextView title1 = null;
	private TextView title2 = null;
	private TextView title3 = null;
	private TextView title4 = null;
	private ViewPager mViewPager = null;
	private ImageView search;
	private ImageView imageView = null;
	private int imageWidth = 0;
	private int zero = 0;
	private int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment, null);
		title1 = (TextView) view.findViewById(R.id.title1);
		title2 = (TextView) view.findViewById(R.id.title2);
		title3 = (TextView) view.findViewById(R.id.title3);
		title4 = (TextView) view.findViewById(R.id.title4);
		search = (ImageView) view.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		title1.setOnClickListener(new OnClickListenerImp(0));
		title2.setOnClickListener(new OnClickListenerImp(1));
		title3.setOnClickListener(new OnClickListenerImp(2));
		title4.setOnClickListener(new OnClickListenerImp(3));
		initImage();
		initPager();
		return view;
	}

	public void initPager() {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mFragments = new ArrayList<Fragment>();
		// One page per entry of Configuration.urls, but only while allList has a list at that
		// index: with 4 urls and 2 lists, pages 0 and 1 are made and the loop stops; with no lists
		// the pager gets no pages. Page i gets the i-th list that HidddenFragment added.
		for (int i = 0; i < Configuration.urls.length; i++) {
			if (Configuration.allList.size() > 0) {
				if (Configuration.allList.size() > i)
					mFragments.add(HomeFragmentData.newInstance(i,
							Configuration.allList.get(i)));
				else
					break;
			}
		}
		// With the limit set to the page count, no page fragment is destroyed when it goes off
		// screen.
		mViewPager.setOffscreenPageLimit(Configuration.urls.length);
		MyFragmentAdapter adapter = new MyFragmentAdapter(
				getActivity().getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new PageChangeListenerImp());

	}

	private void initImage() {
		imageView = (ImageView) view.findViewById(R.id.pager_image);
		imageWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.roller).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sWidth = 0;
		// A 720-pixel-wide screen gets a fixed 300; any other width uses half of it.
		if (dm.widthPixels == 720)
			sWidth = 300;
		else
			sWidth = dm.widthPixels / 2;
		System.out.println("sWidth::::::::::::::::::::" + sWidth);
		// Example: a 1080-pixel screen gives sWidth 540; with a 60-pixel image and 4 urls, zero =
		// (180 - 60) / 4 = 30, all in integer division. The image starts shifted right by zero.
		zero = (sWidth / 3 - imageWidth) / Configuration.urls.length;
		Matrix matrix = new Matrix();
		matrix.postTranslate(zero, 0);
		imageView.setImageMatrix(matrix);
	}

	private class OnClickListenerImp implements View.OnClickListener {
		private int index = 0;

		public OnClickListenerImp(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			setBackground(index);
			// Changing the page fires onPageSelected, so taps run the same title and indicator
			// updates as swipes.
			mViewPager.setCurrentItem(index);
		}

	}

	/**
	 * The chosen title is set to 17 and the others to 15 (setTextSize(float) uses sp); positions
	 * outside 0 to 3 change nothing. Its setCurrentItem does nothing when called from
	 * onPageSelected with that page already shown.
	 */
	private void setBackground(int position) {
		switch (position) {
		case 0:
			title1.setTextSize(17);
			title2.setTextSize(15);
			title3.setTextSize(15);
			title4.setTextSize(15);
			mViewPager.setCurrentItem(0);
			break;
		case 1:
			title2.setTextSize(17);
			title1.setTextSize(15);
			title3.setTextSize(15);
			title4.setTextSize(15);
			mViewPager.setCurrentItem(1);
			break;
		case 2:
			title3.setTextSize(17);
			title1.setTextSize(15);
			title2.setTextSize(15);
			title4.setTextSize(15);
			mViewPager.setCurrentItem(2);
			break;
		case 3:
			title4.setTextSize(17);
			title1.setTextSize(15);
			title2.setTextSize(15);
			title3.setTextSize(15);
			mViewPager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	private class PageChangeListenerImp implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			setBackground(position);
			// one is the step between tab slots: zero on each side plus the image width. With zero
			// 30 and a 60-pixel image, one is 120, two 240 and three 360, so moving from tab 1 to
			// tab 3 animates from 120 to 360.
			int one = zero * 2 + imageWidth;
			int two = one * 2;
			int three = one * 3;
			Animation animation = null;
			switch (position) {
			case 0:
				if (index == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (index == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (index == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				break;
			case 1:
				if (index == 0) {
					animation = new TranslateAnimation(zero, one, 0, 0);
				} else if (index == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (index == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				break;
			case 2:
				if (index == 0) {
					animation = new TranslateAnimation(zero, two, 0, 0);
				} else if (index == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (index == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				break;
			case 3:
				if (index == 0) {
					animation = new TranslateAnimation(zero, three, 0, 0);
				} else if (index == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (index == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				break;

			default:
				break;
			}
			// Saved so the next selection starts the slide from this tab.
			index = position;
			// The animation does not move the view itself, so fillAfter keeps the image at the end
			// position once the 300 ms are over.
			animation.setFillAfter(true);
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}
	}
}
