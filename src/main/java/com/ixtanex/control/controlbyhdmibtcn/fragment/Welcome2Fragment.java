/*
 * Shows the view3 page and, when its go button is pressed, hides the host activity's ViewPager and
 * logo, shows its licence layout and saves the first-run flag through Common. The fragment looks
 * up and changes views that belong to its host activity, so that activity's layout must contain
 * viewPager, logo and rel_licence.
 */
package com.ixtanex.control.controlbyhdmibtcn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtanex.control.controlbyhdmibtcn.R;
import com.ixtanex.control.controlbyhdmibtcn.common.Common;

public class Welcome2Fragment extends Fragment {

	private Button btn_go;
	private ViewPager viewPager;
	private ImageView logo;
	private RelativeLayout rel_licence;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewLayout = inflater.inflate(R.layout.view3, container, false);
		// Runs on every view creation; if the activity lacks any of the three ids, findViewById
		// returns null and the setVisibility calls throw.
		initView();
		btn_go = (Button) viewLayout.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				changeView();
			}
		});

		return viewLayout;
	}

	/**
	 * Resets the host screen to welcome mode, with the pager visible and the logo and licence
	 * hidden.
	 */
	private void initView() {
		viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);
		logo = (ImageView) getActivity().findViewById(R.id.logo);
		rel_licence = (RelativeLayout) getActivity().findViewById(R.id.rel_licence);
		viewPager.setVisibility(View.VISIBLE);
		logo.setVisibility(View.GONE);
		rel_licence.setVisibility(View.GONE);
	}

	private void changeView() {
		viewPager.setVisibility(View.GONE);
		logo.setVisibility(View.GONE);
		rel_licence.setVisibility(View.VISIBLE);
		// Saved only after the licence layout is shown, so the flag is written once the go button
		// has been pressed.
		Common.saveFirstFlag(getActivity());
	}
}
