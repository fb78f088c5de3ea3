/*
 * Activity whose only work is to inflate the activity_query_order layout when created; it adds no
 * logic of its own.
 */
package com.ixbelia.ui.query;

import android.app.Activity;
import android.os.Bundle;

import com.ixbelia.R;

public class QueryOrder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order);
    }
}
