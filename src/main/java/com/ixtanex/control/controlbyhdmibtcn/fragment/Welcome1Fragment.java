/*
 * Inflates the view2 layout as this fragment's page, passing false so the fragment manager, not
 * the inflater, attaches it to the container.
 */
package com.ixtanex.control.controlbyhdmibtcn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.control.controlbyhdmibtcn.R;

public class Welcome1Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewLayout = inflater.inflate(R.layout.view2, container, false);
		return viewLayout;

	}

}
