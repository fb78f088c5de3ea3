/*
 * Entry screen that compares the version name stored under version in the main SharedPreferences
 * with the running version. If they match, openNextScreen rebuilds the saved session from the same
 * preferences into intent extras and Login's static fields, starts Service or Login, and this
 * activity finishes at once. Otherwise the four guide images are shown in a JazzyViewPager, and
 * the current version is saved immediately so the next launch of the same version skips the guide.
 * The button on the last guide page opens Login.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.ixbelia.R;
import com.ixbelia.config.GlobalState;
import com.ixbelia.util.AppUtil;

/**
 * APP的入口显示的页面，判断当前版本是否首次启动，如果不是直接进入以前的场景
 * 否则显示完所有的引导页面。
 */
public class Index extends Activity {

    /**
     * Also read by the adapter to register page views and look them up again; released in
     * onDestroy.
     */
    private JazzyViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        viewPager = (JazzyViewPager) findViewById(R.id.jazzyViewPager);
        SharedPreferences preferences = getSharedPreferences("main", MODE_PRIVATE);
        //如果已保存的版本与当前版本一致
        if (preferences.getString("version", "").equals(AppUtil.getVersionName(this))) {
            openNextScreen();
            finish();
        } else {
            //当前版本首次启动
            GlobalState.paused = true;
            viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
            viewPager.setPageMargin(20);
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(new StartPagerAdapter());
            viewPager.setOnPageChangeListener(null);

            // The version is written before the user reaches the last page, so leaving the guide
            // midway still counts as having seen it.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("version", AppUtil.getVersionName(this));
            editor.commit();
        }

    }

    /**
     * 通过判断是否已经登录来打开相应的第一个界面
     */
    private void openNextScreen() {
        // A loginType of 0, which is also the default when nothing is stored, opens Login with no
        // extras. Any other value opens Service with the saved fields attached.
        Intent intent = null;
        SharedPreferences preferences = getSharedPreferences("main", MODE_PRIVATE);
        int loginType = preferences.getInt("loginType", 0);
        if (loginType != 0) {
            intent = new Intent(this, Service.class);
            // The phone number is stored per login type under name followed by the type; for
            // example, type 2 reads name2.
            String currentPhoneNo = preferences.getString("name" + loginType, "");
            String mchtName = preferences.getString("mchtName", "");
            String mchtNo = preferences.getString("mchtNo", "");
            String msg = preferences.getString("msg", "");
            int recommendNo = preferences.getInt("RecommendNO", -1);
            String peopleName = preferences.getString("peopleName", "");
            String cardNo = preferences.getString("cardNo", "");
            int checkState = preferences.getInt("checkState", 0);
            String mchtCode = preferences.getString("mchtCode", "");
            // For type 2, the isSYY flag switches the target to Login, passing the saved ID and
            // setting Login.loginType to 4. The extras below go onto whichever intent was chosen,
            // and Login.loginType is assigned here only for type 2.
            if (loginType == 2) {
                boolean isSYY = preferences.getBoolean("isSYY", false);
                if (isSYY) {
                    intent = new Intent(this, Login.class);
                    intent.putExtra("ID", preferences.getString("ID", ""));
                    Login.loginType = 4;
                } else {
                    Login.loginType = loginType;
                }
            }
            intent.putExtra("msg", msg);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("phone", currentPhoneNo);
            intent.putExtra("peopleName", peopleName);
            intent.putExtra("mchtNo", mchtNo);
            intent.putExtra("mchtName", mchtName);
            intent.putExtra("mchtCode", mchtCode);
            intent.putExtra("checkState", checkState);
            Log.d("appDebug", "initData: "+mchtNo);
            // The same restored values are also copied into Login's static fields, along with the
            // recommend number, which is not sent as an extra.
            Login.merchantName = mchtName;
            Login.currentPhoneNo = currentPhoneNo;
            Login.recommendState = recommendNo;
            Login.lastMessage = msg;
            Log.d("appDebug", "initData: " + currentPhoneNo);
        } else {
            intent = new Intent(this, Login.class);
        }
        startActivity(intent);
    }

    /**
     * Clears the pager's drawing cache and drops the reference; called from onDestroy before the
     * superclass call.
     */
    private void releasePager() {
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
        }
        viewPager = null;
    }

    @Override
    protected void onDestroy() {
        releasePager();
        super.onDestroy();
    }

    /**
     * viewPager的适配器
     */
    class StartPagerAdapter extends PagerAdapter {

        /**
         * Four guide images. getCount follows this array's length, and the last entry gets the
         * layout with the button.
         */
        private int[] imageIds =
                {
                        R.drawable.start1,
                        R.drawable.start2,
                        R.drawable.start3,
                        R.drawable.start4,
                };

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Only the last position (3 with four images) inflates view_last_image, whose taste
            // button opens Login and finishes this activity. Earlier positions get a full-screen
            // ImageView stretched with FIT_XY.
            if (position == imageIds.length - 1) {
                Runtime.getRuntime().gc();
                view = View.inflate(Index.this, R.layout.view_last_image, null);
                ImageView last_image = (ImageView) view.findViewById(R.id.last_image);
                last_image.setImageResource(imageIds[position]);
                Button taste = (Button) view.findViewById(R.id.taste);
                taste.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Index.this, Login.class));
                        finish();
                    }
                });
                container.addView(view);
                // Registering the view under its position is what lets destroyItem find it again
                // through findViewFromObject.
                viewPager.setObjectForPosition(view, position);
            } else {
                ImageView imageView = new ImageView(Index.this);
                view = imageView;
                imageView.setImageResource(imageIds[position]);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                container.addView(view);
                viewPager.setObjectForPosition(view, position);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view to remove is looked up from the pager by position rather than taken from
            // the object argument.
            container.removeView(viewPager.findViewFromObject(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // When a page is wrapped in an OutlineContainer, the page returned by instantiateItem
            // is its first child, so that child is what gets compared.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }
    }

}
