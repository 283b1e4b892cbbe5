/*
 * Binds each stop of a route, read from MainLineListModel.getDatas(), into a row of
 * layout_mainline_item and draws it as a vertical timeline: connector lines above and below, plus
 * a coloured dot. The first row is the start, the last row is the destination, and any rows
 * between are intermediate stops. A tap on a row's trailing icon goes to the LineClickInterFace
 * passed in at construction. The list is read live on every call, so changes to it show once the
 * adapter is notified.
 */
package com.garnetix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnetix.R;
import com.garnetix.callback.LineClickInterFace;
import com.garnetix.model.MainLineListModel;
import com.garnetix.utils.MyUtils;

/**
 * 线路列表
 */
public class LineListAdapter extends BaseAdapter {
    /**
     * Holds the model by reference. Count and row content always reflect the list's current
     * contents, and getDatas() must not return null.
     */
    Context mContext;
    MainLineListModel listModel = null;
    LineClickInterFace clickInterFace;
    public LineListAdapter(MainLineListModel listModel, Context context,LineClickInterFace clickInterFace) {
        this.listModel = listModel;
        this.mContext = context;
        this.clickInterFace = clickInterFace;
    }

    @Override
    public int getCount() {
        // Equals the number of stops; an empty list gives zero rows.
        return listModel.getDatas().size();
    }

    @Override
    public Object getItem(int position) {
        return listModel.getDatas().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it is not stable when stops are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup arg2) {
        // A new row is inflated and its child views cached in a ViewHoder tag only when no
        // recycled view is passed in; otherwise the cached holder is reused.
        ViewHoder vh = null;
        if (v == null) {
            vh = new ViewHoder();
            // Inflating with a null parent means the layout params on the item's root are not
            // applied.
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
        // Resets every toggled view first, because a recycled row keeps the state of whatever
        // position it showed before; without this, lines, detail text, names or icons could leak
        // from another row.
        vh.topLine.setVisibility(View.INVISIBLE);
        vh.botmLine.setVisibility(View.INVISIBLE);
        vh.tvStartAddressDetitle.setVisibility(View.GONE);
        vh.tvName.setVisibility(View.GONE);
        vh.ivDelete.setVisibility(View.GONE);
        // The start row shows only the bottom connector and the start dot, with no action icon.
        // With a single stop, position 0 is also the last position, but this branch wins, so a
        // lone stop is drawn as a start.
        if (position == 0) {
            vh.topLine.setVisibility(View.INVISIBLE);
            vh.botmLine.setVisibility(View.VISIBLE);
            vh.ivDelete.setVisibility(View.GONE);
            vh.ivHint.setBackgroundResource(R.drawable.point_1488ff_hint);

        } else if (position == listModel.getDatas().size() - 1) {
            // This is the last row. Position 3 as the last index means four stops, and the icon
            // there is the delete image; any other last row gets the add image. For example, with
            // three stops the last row is at 2 and shows add. The prompt text set here is replaced
            // below when the stop has an address.
            if(position==3){
                vh.topLine.setVisibility(View.VISIBLE);
                vh.botmLine.setVisibility(View.INVISIBLE);
                vh.ivHint.setBackgroundResource(R.drawable.point_f95236_hint);
                vh.ivDelete.setVisibility(View.VISIBLE);
                vh.ivDelete.setImageResource(R.mipmap.ic_deleteline);
                vh.tvStartAddress.setText(mContext.getText(R.string.text_021));
                if(vh.tvStartAddress.getText().toString().equals("请输入目的地")){
                    vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                }else{
                    vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_394043));
                }
            }else {
                vh.topLine.setVisibility(View.VISIBLE);
                vh.botmLine.setVisibility(View.INVISIBLE);
                vh.ivHint.setBackgroundResource(R.drawable.point_f95236_hint);
                vh.ivDelete.setVisibility(View.VISIBLE);
                vh.ivDelete.setImageResource(R.mipmap.ic_addline);
                vh.tvStartAddress.setText(mContext.getText(R.string.text_021));
                if(vh.tvStartAddress.getText().toString().equals("请输入目的地")){
                    vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_999999));
                }else{
                    vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_394043));
                }
            }
        } else {
            // Intermediate stops show both connectors, a neutral dot and the delete icon.
            vh.topLine.setVisibility(View.VISIBLE);
            vh.botmLine.setVisibility(View.VISIBLE);
            vh.ivHint.setBackgroundResource(R.drawable.point_cdcfd0_hint);
            vh.ivDelete.setVisibility(View.VISIBLE);
            vh.ivDelete.setImageResource(R.mipmap.ic_deleteline);
        }
        // TextUtils.isEmpty treats null and "" alike. The last row then shows text_021 and every
        // other row shows text_022, while the detail and name lines stay hidden from the reset.
        if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddress())) {
            if (position == listModel.getDatas().size() - 1) {
                vh.tvStartAddress.setText(mContext.getText(R.string.text_021));
            } else {
                vh.tvStartAddress.setText(mContext.getText(R.string.text_022));
            }
            vh.tvStartAddressDetitle.setVisibility(View.GONE);
            vh.tvName.setVisibility(View.GONE);
        } else {
            // The address is HTML-escaped before Html.fromHtml, so characters such as < or & in it
            // display literally instead of being read as markup.
            vh.tvStartAddress.setVisibility(View.VISIBLE);
            // When isLocation() returns 1, a fixed label in grey is appended after two spaces.
            if(listModel.getDatas().get(position).isLocation()==1) {
                vh.tvStartAddress.setText(Html.fromHtml(TextUtils.htmlEncode(listModel.getDatas().get(position).getAddress()) + "<font color=\"#999999\">  " + "当前位置" + "</font>"));
            }else{
                vh.tvStartAddress.setText(Html.fromHtml(TextUtils.htmlEncode(listModel.getDatas().get(position).getAddress())));
            }
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddressDetail())) {
                vh.tvStartAddressDetitle.setVisibility(View.GONE);
            } else {
                vh.tvStartAddressDetitle.setVisibility(View.VISIBLE);
                vh.tvStartAddressDetitle.setText(listModel.getDatas().get(position).getAddressDetail());
            }
            // The name line is hidden only when both user name and phone are empty. With a phone
            // present, it shows the name, a space, then the phone formatted by phoneToType344.
            if(TextUtils.isEmpty(listModel.getDatas().get(position).getUserName())&&TextUtils.isEmpty(listModel.getDatas().get(position).getPhone())){
                vh.tvName.setVisibility(View.GONE);
            }else{
                vh.tvName.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(listModel.getDatas().get(position).getPhone())){
                    vh.tvName.setText(listModel.getDatas().get(position).getUserName());
                }else{
                    vh.tvName.setText(listModel.getDatas().get(position).getUserName()+" "+ MyUtils.INSTANCE.phoneToType344(listModel.getDatas().get(position).getPhone()));
                }
            }
        }

        // The final text colour is chosen from whatever text ended up in the view: grey when it
        // equals the fixed prompt literal, dark otherwise. It is set on every bind because a
        // recycled TextView keeps its old colour.
        if(vh.tvStartAddress.getText().toString().equals("请输入目的地")){
            vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }else{
            vh.tvStartAddress.setTextColor(mContext.getResources().getColor(R.color.color_394043));
        }
        // Set on every bind so the captured position matches this row. The choice follows the icon
        // shown: the last row calls addclick unless it sits at position 3 (four rows), and any other
        // row calls deleteclick.
        vh.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==listModel.getDatas().size()-1&&position!=3){
                    clickInterFace.addclick(position);
                }else{
                    clickInterFace.deleteclick(position);
                }
            }
        });
        return v;
    }



    /**
     * Caches the child lookups so findViewById runs once per inflated row rather than on every
     * bind.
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
