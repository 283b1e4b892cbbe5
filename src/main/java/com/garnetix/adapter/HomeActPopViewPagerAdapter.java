/*
 * Supplies the pages of a home-screen pop-up, one image per HomeActPopModel result entry, loaded
 * through Glide with a default image while loading or on failure. Tapping an image opens a screen
 * chosen by the entry's type field, which is read from the model at the moment of the tap.
 */
package com.garnetix.adapter;

import garnetix.WebActivity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnetix.R;
import com.garnetix.activity.user.LoginActivity;
import com.garnetix.activity.user.RechargeMoneyActivity;
import com.garnetix.activity.user.RelevanceHintActivity;
import com.garnetix.model.HomeActPopModel;
import com.bumptech.glide.Glide;

public class HomeActPopViewPagerAdapter extends PagedAdapter {
	private Context mContext;
	private HomeActPopModel homeactpopmodel;

	public HomeActPopViewPagerAdapter(Context mContext, HomeActPopModel homeactpopmodel) {
		this.mContext = mContext;
		this.homeactpopmodel = homeactpopmodel;
	}

	@Override
	public int getCount() {
		return homeactpopmodel.getResult().size();
	}

	@Override
	public Object getItem(int position) {
		return homeactpopmodel.getResult().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_homeactpop_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.imageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Glide.with(mContext).load(homeactpopmodel.getResult().get(position).getPopUrl()).placeholder(R.mipmap.ic_defaultload).error(R.mipmap.ic_defaultload).into(viewHolder.imageView);

		// The listener is replaced on each bind and captures the current position, so a reused
		// view opens the entry it now shows.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1, 2 and 3 each open a fixed screen with no extras; any other value, 0
				// included, falls through to the web page case.
				switch (homeactpopmodel.getResult().get(position).getType()) {
					case 1:
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
						break;
					case 2:
						Intent intent2 = new Intent(mContext, RelevanceHintActivity.class);
						mContext.startActivity(intent2);
						break;
					case 3:
						Intent intent3 = new Intent(mContext, RechargeMoneyActivity.class);
						mContext.startActivity(intent3);
						break;
					default:
						Intent intent4 = new Intent(mContext, WebActivity.class);
						// WebActivity receives the entry's detail URL under the path key and a
						// fixed title string under the title key.
						intent4.putExtra("path", homeactpopmodel.getResult().get(position).getDetailUrl());
						intent4.putExtra("title", "活动详情");
						mContext.startActivity(intent4);
						break;
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;

	}

}
