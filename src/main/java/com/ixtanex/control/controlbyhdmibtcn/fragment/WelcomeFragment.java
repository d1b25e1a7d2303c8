/*
 * Supplies the view1 layout as one page, inflated with false so the fragment manager adds it to
 * the container rather than the inflater.
 */
package com.ixtanex.control.controlbyhdmibtcn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtanex.control.controlbyhdmibtcn.R;

//欢迎界面中的一个fragment
public class WelcomeFragment extends Fragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.view1, container, false);
        return viewLayout;
    }

}
