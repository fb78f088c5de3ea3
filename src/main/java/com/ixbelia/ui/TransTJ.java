/*
 * Shows a static screen whose only control, the return image, closes the activity.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixbelia.R;

public class TransTJ extends Activity implements View.OnClickListener {
    // views
    private ImageView returnImage;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_transtj_return:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transtj);
        returnImage = (ImageView) findViewById(R.id.image_transtj_return);
        returnImage.setOnClickListener(this);
    }
}
