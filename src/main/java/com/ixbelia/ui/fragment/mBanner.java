/*
 * Shows an auto-advancing image banner. A RollPagerView from the fm_main_banner layout cycles
 * through three drawables supplied by the inner BannerAdapter.
 */
package com.ixbelia.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixbelia.R;
import com.ixbelia.frame.RollPager.RollPagerView;
import com.ixbelia.frame.RollPager.adapter.RollPagerAdapter;

public class mBanner extends Fragment {
    private RollPagerView pager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.fm_main_banner,container, false);
       pager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        // Sets the pause between automatic page changes to 2000 and the change animation to 500,
        // in RollPagerView's own units.
        pager.setPlayDelay(2000);
        pager.setAnimationDurtion(500);
        pager.setAdapter(new BannerAdapter());
        return view;
    }

    private class BannerAdapter extends RollPagerAdapter {

        /**
         * getCount follows this array's length, so adding a drawable here adds a banner page.
         */
        private int[] imageIds = {R.drawable.banner,
                R.drawable.banner2,
                R.drawable.banner3
        };

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            // A new ImageView is built for each page. FIT_XY stretches the image to fill the page
            // without keeping its aspect ratio.
            ImageView view = new ImageView(container.getContext());
            view.setImageResource(imageIds[position]);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
