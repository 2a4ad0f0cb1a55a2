/*
 * Binds SellerInfo rows for the branch list, showing the seller name, address, phone number and
 * distance from the device position stored on BaseApplication. Besides showing the distance, it
 * writes it back into each SellerInfo, so the list passed in is changed whenever a row is bound.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.CommonUtil;

import java.util.List;

public class FendianBranchAdapter extends BaseAdapter{
	
	private BaseApplication baseApplication;
	private List<SellerInfo> mSellerInfoList;
	public FendianBranchAdapter(Context context,List<SellerInfo> mSellerInfoList){
		this.context=context;
		baseApplication = (BaseApplication) context.getApplicationContext();
		this.mSellerInfoList=mSellerInfoList;
		
		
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
		SellerInfo mSellerInfo=(SellerInfo) getItem(position);
		mInflater = LayoutInflater.from(context);
		ViewHolder holder ;
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.kuaicanfendian_item, null);
			holder=new ViewHolder();
		    holder.name=(TextView)convertView.findViewById(R.id.sellername);
		    holder.location=(TextView)convertView.findViewById(R.id.textlocation);
		    holder.distance=(TextView)convertView.findViewById(R.id.sellerdistance);
		    holder.phone=(TextView)convertView.findViewById(R.id.textphone);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
 
		   holder.name.setText(mSellerInfo.getSellerName());
		   holder.location.setText("地址："+mSellerInfo.getTextLocation().replaceAll("\n", ""));
		   Double distances = (CommonUtil.distanceByLngLat(baseApplication.longitude, baseApplication.latitude, mSellerInfo.getLongitude(), mSellerInfo.getLatitude()))/1000;
		   // The stored distance is the same unrounded string that is displayed, such as "0.75"
		   // for a helper result of 750. Only rows that have been bound get updated.
		   mSellerInfo.setDistance(distances+"");
		   holder.distance.setText(distances+"km");
		   // An empty phone number clears the field, so a recycled row does not keep the previous
		   // seller's number; getPhoneNum must not return null.
		   if(mSellerInfo.getPhoneNum().length()>0){
			   holder.phone.setText("电话："+mSellerInfo.getPhoneNum());
		   }else{
			   holder.phone.setText("");
		   }
		return convertView;
		
	}
	class ViewHolder
	{
		public TextView name;
		public TextView location;
		public TextView distance;
		public TextView phone;
	}
}
