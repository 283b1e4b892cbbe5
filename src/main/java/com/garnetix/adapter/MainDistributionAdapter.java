/*
 * Lists orders from OrderListModel.getResult(), showing each one's execution text, status name,
 * start and end addresses, and a static map image. Rows are recycled through a Viewhoder tag. The
 * map image is fetched with Glide from a URL built out of the driver, start and end coordinates.
 * Tapping a row's detail area opens WayBillInfoDetileActivity for that order.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.activity.waybill.WayBillInfoDetileActivity;
import com.garnetix.model.OrderListModel;
import com.bumptech.glide.Glide;

/**
 * 首页派发订单
 */
public class MainDistributionAdapter extends BaseAdapter {
    /**
     * The model is held by reference; getResult() must return a non-null list, since count and
     * binding read it directly.
     */
    private Context mContext;
    private OrderListModel orderListModel;

    public MainDistributionAdapter(Context context,OrderListModel orderListModel) {
        this.mContext = context;
        this.orderListModel = orderListModel;
    }

    @Override
    public int getCount() {
        return orderListModel.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        return orderListModel.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View v, ViewGroup arg2) {
        // A fresh row is inflated and its views cached in the tag only when there is no recycled
        // view; otherwise the tag's holder is reused.
        Viewhoder vh = null;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.layout_maindistribution_item,
                    null);
            vh = new Viewhoder();
            vh.tvContent = v.findViewById(R.id.tvContent);
            vh.tvContentEnd = v.findViewById(R.id.tvContentEnd);
            vh.ivMapView = v.findViewById(R.id.ivMapView);
            vh.lyDetile = v.findViewById(R.id.lyDetile);
            vh.tvOrderStatusName = v.findViewById(R.id.tvOrderStatusName);
            vh.tvOrderExecute = v.findViewById(R.id.tvOrderExecute);
            v.setTag(vh);
        } else {
            vh = (Viewhoder) v.getTag();
        }
        // The execution value is followed by a fixed suffix.
        vh.tvOrderExecute.setText(orderListModel.getResult().get(i).getOrder_execute() + " 签到");
        vh.tvOrderStatusName.setText(orderListModel.getResult().get(i).getOrderStatusName());
        // The main address is shown in the dark colour. When a detail address exists, it is
        // appended in grey inside parentheses. Both parts are HTML-escaped so their text is never
        // parsed as markup.
        if (TextUtils.isEmpty(orderListModel.getResult().get(i).getOrder_start_detail_address())) {
            vh.tvContent.setText(Html.fromHtml("<font color='#394043'>" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_start_address()) + "</font>"));
        } else {
            vh.tvContent.setText(Html.fromHtml("<font color='#394043'>" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_start_address()) + "</font>" + "<font color='#999999'>" + "(" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_start_detail_address()) + ")" + "</font>"));
        }
        // Same rule for the end address as for the start.
        if (TextUtils.isEmpty(orderListModel.getResult().get(i).getOrder_end_detail_address())) {
            vh.tvContentEnd.setText(Html.fromHtml("<font color='#394043'>" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_end_address()) + "</font>"));
        } else {
            vh.tvContentEnd.setText(Html.fromHtml("<font color='#394043'>" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_end_address()) + "</font>" + "<font color='#999999'>" + "(" + TextUtils.htmlEncode(orderListModel.getResult().get(i).getOrder_end_detail_address()) + ")" + "</font>"));
        }

        // Builds a static map request with three markers (driver, start, end), each given as
        // longitude,latitude and separated by the encoded pipe %7C, plus a green path from start
        // to end. For example, a start at 116.3,39.9 becomes "0:116.3,39.9" in the marker list.
        String url="http://restapi.amap.com/v3/staticmap?zoom=10&markers=-1,http://assets.example/appimge/ios_img/ic_driver_locaiton_p.png?id=158688.png,0:"+orderListModel.getResult().get(i).getDriverLongitude()+","+orderListModel.getResult().get(i).getDriverLatitude()+"%7C-1,http://assets.example/appimge/ios_img/ic_position_start.png,0:"+orderListModel.getResult().get(i).getOrder_start_longitude()+","+orderListModel.getResult().get(i).getOrder_start_latitude()+"%7C-1,http://assets.example/appimge/ios_img/ic_position_end.png,0:"+orderListModel.getResult().get(i).getOrder_end_longitude()+","+orderListModel.getResult().get(i).getOrder_end_latitude()+"&paths=5,0x008000,0.8,,:"+orderListModel.getResult().get(i).getOrder_start_longitude()+","+orderListModel.getResult().get(i).getOrder_start_latitude()+";"+orderListModel.getResult().get(i).getOrder_end_longitude()+","+orderListModel.getResult().get(i).getOrder_end_latitude()+"&key=YOUR_AMAP_KEY";

        // Shows ic_defaultload while loading and when the request fails. Loading into a recycled
        // ImageView replaces any earlier Glide request for that view.
        Glide.with(mContext).load(url).error(R.mipmap.ic_defaultload).placeholder(R.mipmap.ic_defaultload).into(vh.ivMapView);
        // The listener is replaced on every bind so the captured index i matches the row currently
        // shown. userId is sent as an empty string.
        vh.lyDetile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WayBillInfoDetileActivity.class);
                intent.putExtra("orderId", orderListModel.getResult().get(i).getOrderId());
                intent.putExtra("userId", "");
                mContext.startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Caches the child views of one inflated row.
     */
    class Viewhoder {
        TextView tvContent;
        TextView tvContentEnd;
        ImageView ivMapView;
        LinearLayout lyDetile;
        TextView tvOrderStatusName;
        TextView tvOrderExecute;
    }
}
