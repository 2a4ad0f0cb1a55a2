/*
 * Binds seller records to list rows showing a thumbnail, name, brief, shortened distance and
 * coupon count. Thumbnails go through an afinal FinalBitmap created in the constructor, which
 * shows the same drawable while loading and on failure. Rows recycle their child views through the
 * ViewHolder kept in each row's tag.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.SellerInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SellerAdapter extends BaseAdapter {

	Context context;
	private FinalBitmap couponsImage;

	private LayoutInflater mInflater;

	/**
	 * Held by reference; a null list counts as empty in getCount.
	 */
	private List<SellerInfo> mSellerInfoList;

	public SellerAdapter(Context context,
			List<SellerInfo> mSellerInfoList) {
		this.context = context;
		couponsImage = FinalBitmap.create(this.context);// 初始化FinalBitmap模块
		couponsImage.configLoadfailImage(R.drawable.newprofilea);
		couponsImage.configLoadingImage(R.drawable.newprofilea);
		this.mSellerInfoList = mSellerInfoList;
	}

	@Override
	public int getCount() {
		return mSellerInfoList == null ? 0 : mSellerInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSellerInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SellerInfo mSellerInfo = (SellerInfo) getItem(position);

		ViewHolder holder;
		mInflater = LayoutInflater.from(context);
		// Child views are looked up only for a fresh row; a recycled row reuses the stored holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.seller_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.seller_item_thumb);
			holder.name = (TextView) convertView.findViewById(R.id.seller_item_name);
			holder.brief = (TextView) convertView.findViewById(R.id.seller_item_brief);
			holder.distance = (TextView) convertView.findViewById(R.id.seller_item_distance);
			holder.comment_number = (TextView) convertView.findViewById(R.id.seller_item_comment_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
	
		// Called on every bind so a recycled row's image is replaced by this seller's thumbnail.
		couponsImage.display(holder.thumb, mSellerInfo.getThumb());
		
		holder.name.setText(mSellerInfo.getName());
		holder.brief.setText(mSellerInfo.getBrief());
		// A null distance clears the field. Otherwise only the first 4 characters are kept, so
		// "0.8567" shows as "0.85km".
		if(mSellerInfo.getDistance()!=null){
			String distanceText = mSellerInfo.getDistance();
			// Strings shorter than four characters pass unchanged, so "1.2" shows as "距离：1.2km".
			if(distanceText.length()>=4){
				distanceText = distanceText.substring(0,4);
			}
			
		holder.distance.setText("距离："+distanceText+"km");
		}else{
			holder.distance.setText("");
		}
		// The count is set on every bind, so no recycled row keeps an older seller's value.
		holder.comment_number.setText("优惠券数量："+mSellerInfo.getCouponNum());

		return convertView;
	}

	class ViewHolder {
        public ImageView thumb;
        public TextView name;
        public TextView brief;
        public TextView distance;
        public TextView comment_number;
	}
	
}
