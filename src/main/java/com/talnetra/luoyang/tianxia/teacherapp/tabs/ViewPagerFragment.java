/*
 * Shows two activities as pages of a ViewPager. DayListActivity and YuyueListActivity are started
 * inside a LocalActivityManager, and their decor views become page 0 and page 1. Tapping a title
 * jumps to its page, and onPageSelected makes only the matching indicator view visible. pageViews
 * must be filled before setAdapter, because the adapter reads it for both its count and its items.
 */
package com.talnetra.luoyang.tianxia.teacherapp.tabs;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.yuyue.DayListActivity;
import com.talnetra.luoyang.tianxia.teacherapp.yuyue.YuyueListActivity;

import java.util.ArrayList;

public class ViewPagerFragment extends Fragment {
	View rootView;

	ViewPager viewPager;
	TextView signTitle,reserveTitle;
	TextView signImage, reserveImage;
	ArrayList<View> pageViews;
	LocalActivityManager activityManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		initViews();

		pageViews = new ArrayList<View>();
		// dispatchCreate receives the saved state and has to run before the startActivity calls
		// below.
		activityManager = new LocalActivityManager(getActivity(), true);
		activityManager.dispatchCreate(savedInstanceState);
		Intent intent = new Intent(getActivity(), DayListActivity.class);
		//将日期列表页面的activity作为pageViews的第一个item
		View pageOne = activityManager.startActivity("one", intent).getDecorView();
		pageViews.add(pageOne);
		View pageTwo = activityManager.startActivity("two", new Intent(getActivity(), YuyueListActivity.class)).getDecorView();
		pageViews.add(pageTwo);

		// pagerAdapter is a field initialized at construction, but it only reads pageViews when
		// the pager calls it, which is after both pages were added.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 0 shows the sign indicator and position 1 the reserve one. INVISIBLE
				// keeps the hidden one's space in the layout.
				signImage.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
				reserveImage.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		signTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		reserveTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		return rootView;
	}

	public void initViews() {
		viewPager = (ViewPager) rootView.findViewById(R.id.menu_viewpager);
		signTitle = (TextView) rootView.findViewById(R.id.menu_titile_sign);
		reserveTitle = (TextView) rootView.findViewById(R.id.menu_titile_yuyue);
		signImage = (TextView) rootView.findViewById(R.id.menu_img_sign);
		reserveImage = (TextView) rootView.findViewById(R.id.menu_img_yuyue);
	}

	/**
	 * Pages are built once and kept in pageViews. instantiateItem adds the stored view and returns
	 * it as its own key, which is why isViewFromObject compares by identity, and destroyItem only
	 * detaches it.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = pageViews.get(position);
			container.addView(view);
			return view;
		}
	};

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		// Shows the root view while the menu is visible and sets it to GONE otherwise, once
		// getView() is non-null.
		super.setMenuVisibility(menuVisible);

		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
}
