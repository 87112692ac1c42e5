/*
 * Builds its page in code as one TextView holding the phone text, made with the hosting activity,
 * without inflating a layout or using the container.
 */
package com.oblezo.android.pico.genericlogin.gvt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblezo.android.pico.StringIds;

/**
 * The tutorial's page on calling over phone.
 */
public class GVTTutorialFragmentPhone extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView page = new TextView(getActivity());
        page.setText(StringIds.gvt_tutorial_phone);
        return page;
    }
}
