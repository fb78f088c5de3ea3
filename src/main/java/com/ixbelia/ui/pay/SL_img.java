/*
 * Sets the mTitle title fragment to the page whose number equals the sl_type extra. Nothing
 * happens when sl_type is missing or not positive, or when the title fragment is not an mTitle.
 * Types 8 and 9 each get their own image, while 10 and 26 share the scan image. Any other positive
 * value only sets the title page and leaves the image as the layout defines it.
 */
package com.ixbelia.ui.pay;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixbelia.R;
import com.ixbelia.ui.fragment.mTitle;

/**
 * 按 sl_type 显示对应的说明图片
 */
public class SL_img extends Activity{
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sl_img);
        imageView = (ImageView) findViewById(R.id.image_style);
        int sl_type = getIntent().getIntExtra("sl_type",0);
        if(sl_type > 0){
            Fragment title = getFragmentManager().findFragmentById(R.id.layout_title);
            if(title instanceof mTitle){
                ((mTitle)title).showPage(sl_type);
                switch (sl_type) {
                    case 8:
                        imageView.setImageResource(R.drawable.slimg_wx);
                        break;
                    case 9:
                        imageView.setImageResource(R.drawable.slimg_alipay);
                        break;
                    case 10:
                        imageView.setImageResource(R.drawable.slimg_scan);
                        break;
                    case 26:
                        imageView.setImageResource(R.drawable.slimg_scan);
                        break;
                }
            }
        }
    }
}
