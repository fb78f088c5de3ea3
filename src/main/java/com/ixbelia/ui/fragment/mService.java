/*
 * Shows a static service page by inflating its layout with no attached views, listeners or state.
 */
package com.ixbelia.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbelia.R;

public class mService extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fm_main_service,container,false);
        return root;
    }
}
