/*
 * Decides the first screen. When Common already holds the saved permission, the app goes straight
 * to MainActivity and the layout is never inflated. Otherwise activity_main is shown, and Common's
 * first-run flag picks between a ViewPager of the three welcome fragments and the licence panel,
 * with the pager and logo hidden. Accepting stores the permission, so later launches skip this
 * screen, and then opens MainActivity; rejecting only closes the activity.
 */
package com.ixtanex.control.controlbyhdmibtcn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.control.controlbyhdmibtcn.common.Common;
import com.ixtanex.control.controlbyhdmibtcn.fragment.Welcome1Fragment;
import com.ixtanex.control.controlbyhdmibtcn.fragment.Welcome2Fragment;
import com.ixtanex.control.controlbyhdmibtcn.fragment.WelcomeFragment;

/**
 * 欢迎界面：首次运行显示三个引导页，之后显示许可协议；同意后进入主界面。
 */
public class WelcomeActivity extends FragmentActivity {
	/**
	 * Built once per activity instance, and the adapter hands out these same objects by position,
	 * so getItem may only see positions 0 to 2.
	 */
	private final Fragment[] fragments = { new WelcomeFragment(), new Welcome1Fragment(), new Welcome2Fragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Common.getSavePermission(this)) {
			startMain();
			return;
		}
		setContentView(R.layout.activity_main);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		ImageView logo = (ImageView) findViewById(R.id.logo);
		RelativeLayout rel_licence = (RelativeLayout) findViewById(R.id.rel_licence);
		Button btn_accept = (Button) findViewById(R.id.btn_accept);
		Button btn_reject = (Button) findViewById(R.id.btn_reject);
		btn_accept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Common.savePermission(WelcomeActivity.this);
				startMain();
			}
		});
		btn_reject.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (Common.getSaveFirstFlag(this)) {
			viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return fragments[position];
				}

				@Override
				public int getCount() {
					return fragments.length;
				}
			});
		} else {
			viewPager.setVisibility(View.GONE);
			logo.setVisibility(View.GONE);
			rel_licence.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * finish takes this screen off the back stack, so Back in MainActivity does not return here.
	 */
	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
