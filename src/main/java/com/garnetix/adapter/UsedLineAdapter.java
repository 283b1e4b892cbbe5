/*
 * Renders a route's stops as a vertical timeline, in list order. The first entry is styled as the
 * start, the last as the end and the rest as middle stops, each with its own marker and connector
 * lines. Each row shows the address, or a fallback string when it is empty, plus an optional
 * detail line and a name-and-phone line. A delete icon appears on every row except the first once
 * the list holds more than two stops, and a tap on it passes the row index to the
 * LineClickInterFace callback, which does any removal.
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
import com.garnetix.callback.LineClickInterFace;
import com.garnetix.model.MainLineListModel;

public class UsedLineAdapter extends BaseAdapter {
    Context mContext;
    LineClickInterFace clickInterFace;//点击删除
    /**
     * Source of the stop list via getDatas(); count, item and row binding all index into it, so it
     * must be non-null.
     */
    MainLineListModel listModel = null;

    public UsedLineAdapter(MainLineListModel listModel, Context mContext, LineClickInterFace clickInterFace) {
        this.listModel = listModel;
        this.mContext = mContext;
        this.clickInterFace = clickInterFace;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_mainline_item, null);
            viewHoder.topLine = convertView.findViewById(R.id.topLine);
            viewHoder.botmLine = convertView.findViewById(R.id.botmLine);
            viewHoder.ivHint = convertView.findViewById(R.id.ivHint);
            viewHoder.tvStartAddress = convertView.findViewById(R.id.tvStartAddress);
            viewHoder.tvStartAddressDetitle = convertView.findViewById(R.id.tvStartAddressDetitle);
            viewHoder.tvName = convertView.findViewById(R.id.tvName);
            viewHoder.ivDelete = convertView.findViewById(R.id.ivDelete);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        // Hides the connectors, delete icon, detail line and name line before the branches, so a
        // recycled row starts from a known state and each branch turns on only what its entry
        // needs.
        viewHoder.topLine.setVisibility(View.INVISIBLE);
        viewHoder.botmLine.setVisibility(View.INVISIBLE);
        viewHoder.ivDelete.setVisibility(View.INVISIBLE);
        viewHoder.tvStartAddressDetitle.setVisibility(View.GONE);
        viewHoder.tvName.setVisibility(View.GONE);
        // Branch order matters: with one entry, index 0 is also the last index, but this branch
        // wins, so the row is styled as the start with only the lower connector. With two entries,
        // row 0 is the start, row 1 the end, and no middle row exists.
        if (position == 0) {
            viewHoder.topLine.setVisibility(View.INVISIBLE);
            viewHoder.botmLine.setVisibility(View.VISIBLE);
            // Start marker, connector only below, and fallback text_042 when the address is empty.
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_1488ff_hint);
            //startAddress
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddress()))
                viewHoder.tvStartAddress.setText(mContext.getText(R.string.text_042));
            else
                viewHoder.tvStartAddress.setText(listModel.getDatas().get(position).getAddress());
            //address详情
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddressDetail()))
                viewHoder.tvStartAddressDetitle.setVisibility(View.GONE);
            else {
                viewHoder.tvStartAddressDetitle.setVisibility(View.VISIBLE);
                viewHoder.tvStartAddressDetitle.setText(listModel.getDatas().get(position).getAddressDetail());
            }

            // The name line is hidden only when both user name and phone are empty; if just one is
            // present the text is still built from both, e.g. user name "A" with an empty phone
            // shows "A ".
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getUserName()) && TextUtils.isEmpty(listModel.getDatas().get(position).getPhone()))
                viewHoder.tvName.setVisibility(View.GONE);
            else {
                viewHoder.tvName.setVisibility(View.VISIBLE);
                String name = listModel.getDatas().get(position).getUserName() + " ";
                viewHoder.tvName.setText(name + listModel.getDatas().get(position).getPhone());
            }


        } else if (position == listModel.getDatas().size() - 1) {
            // End marker, connector only above, and fallback text_021 when the address is empty.
            viewHoder.topLine.setVisibility(View.VISIBLE);
            viewHoder.botmLine.setVisibility(View.INVISIBLE);
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_f95236_hint);

            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddress()))
                viewHoder.tvStartAddress.setText(mContext.getText(R.string.text_021));
            else
                viewHoder.tvStartAddress.setText(listModel.getDatas().get(position).getAddress());
            //address详情
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddressDetail()))
                viewHoder.tvStartAddressDetitle.setVisibility(View.GONE);
            else {
                viewHoder.tvStartAddressDetitle.setVisibility(View.VISIBLE);
                viewHoder.tvStartAddressDetitle.setText(listModel.getDatas().get(position).getAddressDetail());
            }

            if (TextUtils.isEmpty(listModel.getDatas().get(position).getUserName()) && TextUtils.isEmpty(listModel.getDatas().get(position).getPhone()))
                viewHoder.tvName.setVisibility(View.GONE);
            else {
                viewHoder.tvName.setVisibility(View.VISIBLE);
                String name = listModel.getDatas().get(position).getUserName() + " ";
                viewHoder.tvName.setText(name + listModel.getDatas().get(position).getPhone());
            }
        } else {
            // Middle stop: connectors above and below so the line runs through the marker, with
            // fallback text_022 for an empty address.
            viewHoder.topLine.setVisibility(View.VISIBLE);
            viewHoder.botmLine.setVisibility(View.VISIBLE);
            viewHoder.ivHint.setBackgroundResource(R.drawable.point_cdcfd0_hint);

            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddress()))
                viewHoder.tvStartAddress.setText(mContext.getText(R.string.text_022));
            else
                viewHoder.tvStartAddress.setText(listModel.getDatas().get(position).getAddress());
            //address详情
            if (TextUtils.isEmpty(listModel.getDatas().get(position).getAddressDetail()))
                viewHoder.tvStartAddressDetitle.setVisibility(View.GONE);
            else {
                viewHoder.tvStartAddressDetitle.setVisibility(View.VISIBLE);
                viewHoder.tvStartAddressDetitle.setText(listModel.getDatas().get(position).getAddressDetail());
            }


            if (TextUtils.isEmpty(listModel.getDatas().get(position).getUserName()) && TextUtils.isEmpty(listModel.getDatas().get(position).getPhone()))
                viewHoder.tvName.setVisibility(View.GONE);
            else {
                viewHoder.tvName.setVisibility(View.VISIBLE);
                String name = listModel.getDatas().get(position).getUserName() + " ";
                viewHoder.tvName.setText(name + listModel.getDatas().get(position).getPhone());
            }
        }

        // Delete is offered only above two stops, so this icon cannot take a route below two
        // entries. For example, 3 stops show delete on rows 1 and 2, while 2 stops show it on
        // none.
        if (listModel.getDatas().size() > 2) {
            viewHoder.ivDelete.setVisibility(View.VISIBLE);
            viewHoder.ivDelete.setImageResource(R.mipmap.ic_deleteline);
        } else {
            viewHoder.ivDelete.setVisibility(View.INVISIBLE);
        }
        // Applied after the size check so it overrides it: the start row never shows delete.
        if (position == 0) {
            viewHoder.ivDelete.setVisibility(View.INVISIBLE);
        }

        //删除
        viewHoder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickInterFace.deleteclick(position);
            }
        });
        return convertView;
    }

    class ViewHoder {
        View botmLine, topLine;
        TextView tvStartAddress, tvName, tvStartAddressDetitle;
        ImageView ivHint, ivDelete;
    }
}
