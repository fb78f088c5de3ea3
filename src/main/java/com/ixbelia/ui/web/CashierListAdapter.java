/*
 * Shows a list of cashiers, held by reference, with one row per CashierBean in list order and
 * getItemId equal to the position.
 */
package com.ixbelia.ui.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixbelia.R;
import com.ixbelia.model.CashierBean;

import java.util.List;

/**
 * 收银员列表的适配器: 姓名、手机号、状态(FrozenState "0" 为正常, 其余为冻结)
 */
public class CashierListAdapter extends BaseAdapter {
    private List<CashierBean> list;
    private LayoutInflater inflater;

    public CashierListAdapter(Context context, List<CashierBean> list) {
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

    /**
     * Inflates a row only when no recycled view is offered, and caches its three TextViews in the
     * view's tag so later calls skip findViewById.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cashier, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.cashier_name);
            holder.phoneText = (TextView) convertView.findViewById(R.id.cashier_phone);
            holder.stateText = (TextView) convertView.findViewById(R.id.cashier_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CashierBean bean = list.get(position);
        holder.nameText.setText(bean.getName());
        holder.phoneText.setText(bean.getPhoneNumber());
        // Only the exact text "0" reads as active; null or any other value, such as "1", reads as
        // frozen.
        holder.stateText.setText("0".equals(bean.getFrozenState()) ? "正常" : "已冻结");
        return convertView;
    }

    /**
     * Keeps a row's child views so a recycled row can be refilled directly.
     */
    class ViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView stateText;
    }
}
