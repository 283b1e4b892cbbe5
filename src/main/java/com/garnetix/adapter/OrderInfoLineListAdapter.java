/*
 * Displays a route's stops as a read-only timeline, using the same layout_mainline_item rows as
 * LineListAdapter but with no click callback. Each row shows a dot and connectors by position, the
 * address, an optional detail line and an optional contact line. Data comes live from
 * MainLineListModel.getDatas() on every call.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.model.MainLineListModel;
import com.garnetix.utils.MyUtils;

public class OrderInfoLineListAdapter extends BaseAdapter {
    Context mContext;
    MainLineListModel listModel = null;

    /**
     * Stores the model by reference; getDatas() must return a non-null list.
     */
    public OrderInfoLineListAdapter(MainLineListModel listModel, Context context) {
        this.listModel = listModel;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return listModel.getDatas().size();
    }

    @Override
    public Object getItem(int position) {
        return listModel.getDatas().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        // Reuses the holder cached in a recycled view's tag, or inflates a new row and caches its
        // children.
        ViewHoder vh = null;
        if (v == null) {
            vh = new ViewHoder();
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_mainline_item, null);
            vh.topLine = v.findViewById(R.id.topLine);
            vh.botmLine = v.findViewById(R.id.botmLine);
            vh.ivHint = v.findViewById(R.id.ivHint);
            vh.tvStartAddress = v.findViewById(R.id.tvStartAddress);
            vh.tvStartAddressDetitle = v.findViewById(R.id.tvStartAddressDetitle);
            vh.tvName = v.findViewById(R.id.tvName);
            vh.ivDelete = v.findViewById(R.id.ivDelete);
            v.setTag(vh);
        } else {
            vh = (ViewHoder) v.getTag();
        }
        // Resets the toggled views because recycled rows keep their previous state. The action
        // icon is always hidden here, and the name line starts visible until the contact rules
        // below hide it.
        vh.topLine.setVisibility(View.INVISIBLE);
        vh.botmLine.setVisibility(View.INVISIBLE);
        vh.tvStartAddressDetitle.setVisibility(View.GONE);
        vh.ivDelete.setVisibility(View.GONE);
        vh.tvName.setVisibility(View.VISIBLE);
        // Position 0 gets the start dot and only the bottom connector, the last position gets the
        // end dot and only the top connector, and others get both. With one stop, the first branch
        // wins.
        if (position == 0) {
            vh.topLine.setVisibility(View.INVISIBLE);
            vh.botmLine.setVisibility(View.VISIBLE);
            vh.ivHint.setBackgroundResource(R.drawable.point_1488ff_hint);
        } else if (position == listModel.getDatas().size() - 1) {
            vh.topLine.setVisibility(View.VISIBLE);
            vh.botmLine.setVisibility(View.INVISIBLE);
            vh.ivHint.setBackgroundResource(R.drawable.point_f95236_hint);
        } else {
            vh.topLine.setVisibility(View.VISIBLE);
            vh.botmLine.setVisibility(View.VISIBLE);
            vh.ivHint.setBackgroundResource(R.drawable.point_cdcfd0_hint);
        }
        vh.tvStartAddress.setVisibility(View.VISIBLE);
        // The address is set as plain text with no HTML parsing and no placeholder, so an empty
        // address leaves the line blank.
        vh.tvStartAddress.setText(listModel.getDatas().get(position).getAddress());
        if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddressDetail())) {
            vh.tvStartAddressDetitle.setVisibility(View.GONE);
        } else {
            vh.tvStartAddressDetitle.setVisibility(View.VISIBLE);
            vh.tvStartAddressDetitle.setText(listModel.getDatas().get(position).getAddressDetail());
        }
        // A phone number is required for the contact line to appear. It shows the formatted phone
        // alone when there is no name, or the name, a space and the phone when both exist. When
        // the phone is empty, the line is hidden even if a name is present.
        if (TextUtils.isEmpty(listModel.getDatas().get(position).getUserName())) {
            if (!TextUtils.isEmpty(listModel.getDatas().get(position).getPhone())) {
                vh.tvName.setText(MyUtils.INSTANCE.phoneToType344(listModel.getDatas().get(position).getPhone()));
            } else {
                vh.tvName.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(listModel.getDatas().get(position).getPhone())) {
                vh.tvName.setText(listModel.getDatas().get(position).getUserName() + " " +
                        MyUtils.INSTANCE.phoneToType344(listModel.getDatas().get(position).getPhone()));
            } else {
                vh.tvName.setVisibility(View.GONE);
            }
        }
        return v;
    }


    /**
     * Holds one row's child views. ivDelete is looked up but only ever hidden.
     */
    class ViewHoder {
        View topLine;
        View botmLine;
        ImageView ivHint;
        TextView tvStartAddress;
        TextView tvStartAddressDetitle;
        TextView tvName;
        ImageView ivDelete;
    }
}
