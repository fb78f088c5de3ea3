/*
 * Shows one message passed as an InfoBean in the infoBean extra, in one of two forms chosen by the
 * type extra. Type 0, which is also the default, asks the title fragment for page 17 and shows the
 * notify time plus a 标题： heading. Any other type asks for page 30, prefixes the title with 问： and
 * hides the time row. In both cases the content is indented by two tab characters.
 */
package com.ixbelia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.model.InfoBean;
import com.ixbelia.ui.fragment.mTitle;

/**
 * 信息详情
 */

public class InfoDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_details);

        TextView titles = (TextView) findViewById(R.id.titles);
        TextView times = (TextView) findViewById(R.id.times);
        TextView msg = (TextView) findViewById(R.id.msg);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_title);
        // Every branch below reads this bean, so callers must always supply the infoBean extra.
        InfoBean infoBean = (InfoBean) intent.getSerializableExtra("infoBean");
        if (type == 0) {
            if(fragment instanceof mTitle){
                ((mTitle)fragment).showPage(17);
            }
            times.setText(infoBean.getNotifyTime());
            titles.setText("标题：" + infoBean.getMessTitle());
        }else {
            if(fragment instanceof mTitle){
                ((mTitle)fragment).showPage(30);
            }
            titles.setText("问："+infoBean.getMessTitle());
            times.setVisibility(View.GONE);
        }
        msg.setText("\t\t"+infoBean.getMessContent());
    }


}
