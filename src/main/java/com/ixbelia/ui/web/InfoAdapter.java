/*
 * Renders InfoBean messages with one row per entry in list order, showing title, notify time and
 * content. The list is held by reference, and item ids equal positions.
 */
package com.ixbelia.ui.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.model.InfoBean;

import java.util.List;

/**
 * 消息列表(交易信息/分润信息/系统消息/使用帮助)的适配器
 */
public class InfoAdapter extends BaseAdapter {
    private List<InfoBean> list;
    private LayoutInflater inflater;

    public InfoAdapter(List<InfoBean> list, Context context) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so one is inflated without attaching it
        // to parent, because the ListView attaches it, and its TextViews are kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_info, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.info_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.info_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.info_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The bean is read on every call because a recycled row may still show an earlier message.
        InfoBean bean = list.get(position);
        holder.titleText.setText(bean.getMessTitle());
        holder.timeText.setText(bean.getNotifyTime());
        holder.contentText.setText(bean.getMessContent());
        return convertView;
    }

    /**
     * Per-row cache of the three text fields that getView sets.
     */
    class ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
    }
}
