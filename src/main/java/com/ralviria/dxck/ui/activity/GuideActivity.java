/*
 * Shows a three-page first-run guide in a ViewPager; a button on the last page records that the
 * guide has been seen and moves to login.
 */
package com.ralviria.dxck.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralviria.dxck.R;
import com.ralviria.dxck.adapter.GuidePagerAdapter;
import com.ralviria.dxck.constant.AppKey;
import com.ralviria.dxck.util.LogUtils;
import com.ralviria.dxck.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次使用Activity
 * 
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	/**
	 * Page layouts in display order; the last entry must contain the start button, because
	 * initData looks it up only there.
	 */
	private int[] viewArr = {R.layout.view_guide_first, R.layout.view_guide_second, R.layout.view_guide_third};

	private List<View> viewList;
	private ViewPager viewPager;
	private Button btnStart;
	private GuidePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
		// initView must run first, because initData fills the list and uses the adapter created
		// there.
		initData();
	}

	private void initView() {
		viewList = new ArrayList<>();
		// The adapter holds this same list object, so pages added later in initData appear once
		// setAdapter is called.
		pagerAdapter = new GuidePagerAdapter(viewList);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	private void initData() {
		for (int i = 0; i < viewArr.length; i++) {
			View view = LayoutInflater.from(this).inflate(viewArr[i], null);
			if (i == viewArr.length - 1) {
				btnStart = (Button) view.findViewById(R.id.btn_start);
				btnStart.setOnClickListener(this);
			}
			viewList.add(view);
		}
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LogUtils.e("position:" + position + "  offset:" + positionOffset + "  offsetPixel:" + positionOffsetPixels);

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		// Stores false under the first-use key before opening login; finish removes the guide so
		// Back does not return to it.
		SharedPreferenceUtils.saveData(context, AppKey.KEY_FIRST_USE, false);
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
