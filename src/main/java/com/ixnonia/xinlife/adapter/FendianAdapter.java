/*
 * Binds a list of SellerInfo to branch rows showing the title, the address with line breaks
 * removed, and the distance from the device position held on BaseApplication. A phone icon on each
 * row opens the dialer for that seller. Views are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.CommonUtil;

import java.util.List;

public class FendianAdapter extends BaseAdapter{
	
    private BaseApplication baseApplication;
    private List<SellerInfo> mSellerInfoList;
	public  FendianAdapter(Context context, List<SellerInfo> mSellerInfoList){
		this.context=context;
		this.mSellerInfoList=mSellerInfoList;
	    baseApplication = (BaseApplication) context.getApplicationContext();

	}
	public int getCount() {
		return mSellerInfoList==null ? 0 : mSellerInfoList.size();
	}

	public Object getItem(int position) {
		return mSellerInfoList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	Context context;
	private LayoutInflater mInflater;
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listener created below captures this row's seller.
		final SellerInfo mSellerInfo=(SellerInfo) getItem(position);
		mInflater = LayoutInflater.from(context);
		ViewHolder holder ;
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.fendian_item, null);
			holder=new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.seller_item_name);
			holder.brief=(TextView) convertView.findViewById(R.id.seller_item_brief);
			holder.distance=(TextView) convertView.findViewById(R.id.seller_item_distance);
			holder.phone=(ImageView) convertView.findViewById(R.id.imageviewb);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
 
		   holder.name.setText(mSellerInfo.getTitle());
		   // getTextLocation must not return null here, since replaceAll is called on it directly.
		   holder.brief.setText(mSellerInfo.getTextLocation().replaceAll("\n", ""));
		   // The helper's result is divided by 1000 and printed unrounded, so 1234.5 becomes
		   // 1.2345 before the km suffix.
		   Double distances = (CommonUtil.distanceByLngLat(baseApplication.longitude, baseApplication.latitude, mSellerInfo.getLongitude(), mSellerInfo.getLatitude()))/1000;
		   holder.distance.setText("距离："+distances+"km");
		   // A new listener is set on every bind, replacing the one from the row's previous use,
		   // so a recycled row always dials its current seller. ACTION_DIAL fills in the number
		   // without placing the call.
		   holder.phone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:"+mSellerInfo.getPhoneNum()); 
				Intent intent = new Intent(Intent.ACTION_DIAL, uri); 
				context.startActivity(intent); 
			}
		});
		return convertView;
		
	}
	class ViewHolder
	{
		public TextView name;
		public TextView brief;
		public TextView distance;
		public ImageView phone;
	}
}
