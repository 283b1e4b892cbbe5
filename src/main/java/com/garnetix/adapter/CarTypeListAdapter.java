/*
 * Lists vehicle types from a CarTypeModel, one row per entry with an image, a name and four price
 * or size texts taken unchanged from the entry. Images load through Glide, and rows alternate
 * between two background colours by position.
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
import com.garnetix.model.CarTypeModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class CarTypeListAdapter extends BaseAdapter {
	Context mContext;
	
	CarTypeModel carTypeModel;

	public CarTypeListAdapter(Context mContext,CarTypeModel carTypeModel) {
		this.mContext = mContext;
		this.carTypeModel = carTypeModel;
	}

	@Override
	public int getCount() {
		// The row count is the size of the model's result list, which must not be null.
		return carTypeModel.getResult().size();
	}

	@Override
	public Object getItem(int position) {
		return carTypeModel.getResult().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are inflated and looked up only when no recycled row is handed over;
		// otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_cartypelist_item, null);
			viewHolder.lyItem = convertView.findViewById(R.id.lyItem);
			viewHolder.ivCarImg = convertView.findViewById(R.id.ivCarImg);
			viewHolder.tvCarTypeName = convertView.findViewById(R.id.tvCarTypeName);
			viewHolder.tvMoneyBy5Km = convertView.findViewById(R.id.tvMoneyBy5Km);
			viewHolder.tvWeight = convertView.findViewById(R.id.tvWeight);
			viewHolder.tvCarLWH = convertView.findViewById(R.id.tvCarLWH);
			viewHolder.tvOverstepMoneyBy1Km = convertView.findViewById(R.id.tvOverstepMoneyBy1Km);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The default-load image shows while loading and again if loading fails, and
		// DiskCacheStrategy.ALL keeps both the fetched and the resized image on disk so scrolling
		// back does not fetch again.
		Glide.with(mContext).load(carTypeModel.getResult().get(position).getCar_url()).error(R.mipmap.ic_defaultload).placeholder(R.mipmap.ic_defaultload).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.ivCarImg);
		viewHolder.tvCarTypeName.setText(carTypeModel.getResult().get(position).getCar_type());
		// These texts are shown exactly as the model holds them; no formatting is added here.
		viewHolder.tvMoneyBy5Km.setText(carTypeModel.getResult().get(position).getCar_start_price());
		viewHolder.tvWeight.setText(carTypeModel.getResult().get(position).getCar_load());
		viewHolder.tvCarLWH.setText(carTypeModel.getResult().get(position).getCar_volume());
		viewHolder.tvOverstepMoneyBy1Km.setText(carTypeModel.getResult().get(position).getCar_charge());
		viewHolder.lyItem.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffffff));
		// Both branches set a colour because a recycled row keeps its old background; position 3
		// gives 3 % 2 = 1 and the color_cdcfd0 background, position 4 gives 0 and color_ffffff.
		if (position % 2 != 0) {//奇数
			viewHolder.lyItem.setBackgroundColor(mContext.getResources().getColor(R.color.color_cdcfd0));
		} else {
			viewHolder.lyItem.setBackgroundColor(mContext.getResources().getColor(R.color.color_ffffff));
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout lyItem;
		TextView tvCarTypeName, tvMoneyBy5Km, tvWeight, tvCarLWH, tvOverstepMoneyBy1Km;
		ImageView ivCarImg;

	}

}
