/*
 * Shows an about screen whose button saves a bundled drawable into the device's image store
 * through MediaStore and reports the result with a toast, and tells the title fragment which page
 * to show.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixbelia.R;
import com.ixbelia.util.StringUtil;
import com.ixbelia.util.ToastUtil;
import com.ixbelia.ui.fragment.mTitle;

public class About extends Activity {
    private Button saveButton;
    private ImageView followImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        saveButton = (Button) findViewById(R.id.save_follow_img);
        followImage = (ImageView) findViewById(R.id.follow_img);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // insertImage decodes the drawable into a bitmap and returns the new image's
                // content URI as a string, or null when the insert fails, which is what the check
                // below tests.
                String uriString = MediaStore.Images.Media.insertImage(
                        About.this.getContentResolver(),
                        BitmapFactory.decodeResource(About.this.getResources(), R.drawable.follow_img),
                        "示例应用",
                        "关注公众号");
                if (StringUtil.isNotEmpty(uriString)) {
                    ToastUtil.show(About.this, "保存成功");
                } else {
                    ToastUtil.show(About.this, "保存失败");
                }
            }
        });
        // The title bar is a fragment inside the layout, so it can only be found after
        // setContentView; the instanceof check skips the call when it is missing or of another
        // type.
        Fragment pageTitleFragment = getFragmentManager().findFragmentById(
                R.id.layout_title);
        if (pageTitleFragment instanceof mTitle) {
            ((mTitle) pageTitleFragment).showPage(11);
        }
    }

    public void search(View view) {

    }
}
