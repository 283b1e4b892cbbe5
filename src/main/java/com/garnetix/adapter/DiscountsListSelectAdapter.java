/*
 * Shows a list of vouchers and marks one as chosen. The choice is kept only as an index in
 * positon, which starts at 0, so the first voucher is marked until setPositon is given another
 * index. Each bind compares that index with the row position and sets the row background and
 * ivInfo visibility to match.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.model.VoucherModel;

import java.util.List;

public class DiscountsListSelectAdapter extends BaseAdapter {
    Context mContext;

    /**
     * Holds the voucher of the row bound most recently; getView overwrites it on each call, so
     * afterwards it refers to no particular row.
     */
    VoucherModel.VoucherInfo item;
    List<VoucherModel.VoucherInfo> datalist;
    /**
     * Index of the chosen voucher; a value outside 0 to getCount() - 1, such as -1, leaves every
     * row unmarked.
     */
    int positon = 0;


    public DiscountsListSelectAdapter(List<VoucherModel.VoucherInfo> data, Context mContext) {
        datalist = data;
        this.mContext = mContext;
    }


    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Only stores the index; rows already on screen keep their look until the list redraws them,
     * for example after notifyDataSetChanged.
     */
    public void setPositon(int positon) {
        this.positon = positon;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder = null;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_discountslistselectadapter_item, null);
            viewHoder.ivInfo = convertView.findViewById(R.id.ivInfo);
            viewHoder.tvMoeny = convertView.findViewById(R.id.tvMoeny);
            viewHoder.tvStaues = convertView.findViewById(R.id.tvStaues);
            viewHoder.tvTypeName = convertView.findViewById(R.id.tvTypeName);
            viewHoder.tvUseTime = convertView.findViewById(R.id.tvUseTime);
            viewHoder.lyItem = convertView.findViewById(R.id.lyItem);
            viewHoder.lyBg = convertView.findViewById(R.id.lyBg);


            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        item = datalist.get(position);

        viewHoder.tvMoeny.setText(item.getV_money());
        viewHoder.tvTypeName.setText(item.getSource());
        // Start and end times share one text view, on two lines.
        viewHoder.tvUseTime.setText(item.getV_starttime() + "\n" + item.getV_endtime());
        viewHoder.tvStaues.setText(item.is_effective_name());
        viewHoder.lyBg.setBackground(mContext.getResources().getDrawable(R.mipmap.ic_discountcouponbg_hintno));
        viewHoder.ivInfo.setVisibility(View.GONE);

        // Both states are set explicitly because a recycled row may still carry the marked look of
        // another voucher; with positon 2, only row 2 gets the hint background and a visible
        // ivInfo.
        if (positon==position){
            viewHoder.lyBg.setBackground(mContext.getResources().getDrawable(R.mipmap.ic_discountcouponbg_hint));
            viewHoder.ivInfo.setVisibility(View.VISIBLE);
        }else {
            viewHoder.lyBg.setBackground(mContext.getResources().getDrawable(R.mipmap.ic_discountcouponbg_hintno));
            viewHoder.ivInfo.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHoder {
        TextView tvTypeName, tvUseTime, tvMoeny, tvStaues;
        LinearLayout lyItem, lyBg;
        ImageView ivInfo;
    }

}
