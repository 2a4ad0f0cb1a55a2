/*
 * Binds notifications to list rows that show a title, a brief and a time. The image slot always
 * gets the same default drawable, whatever the item holds. The announcement id is stored on the
 * row's holder on each bind. A FinalBitmap instance is set up in the constructor with a loading
 * image and a failure image.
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
import com.ixnonia.xinlife.bean.NotificationInfo;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NotificationAdapter extends BaseAdapter {
	public static final String CACHE = "/sdcard/xinlife/Cache/nfts/";
	Context context;
	private LayoutInflater mInflater;  
	private List<NotificationInfo> mNotificationInfoList;
	private FinalBitmap couponsImage;
	
	public NotificationAdapter(Context context,List<NotificationInfo> mNotificationInfoList) {
		this.context=context;
		// FinalBitmap.create needs the Context, so this line depends on the context assignment
		// just above.
		couponsImage = FinalBitmap.create(this.context);
		couponsImage.configLoadfailImage(R.drawable.newprofilea);
		couponsImage.configLoadingImage(R.drawable.newprofilea);
		this.mNotificationInfoList=mNotificationInfoList;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getItem never dereferences it.
		return mNotificationInfoList == null ? 0 : mNotificationInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationInfo mNotificationInfo=(NotificationInfo) getItem(position);
		mInflater = LayoutInflater.from(context);  
		ViewHolder holder = null;  
		if (convertView != null) {  
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.notification_item,null);
			holder = new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.ntf_item_image);
			holder.title=(TextView) convertView.findViewById(R.id.ntf_item_title);
			holder.brief=(TextView) convertView.findViewById(R.id.ntf_item_brief);
			holder.time=(TextView) convertView.findViewById(R.id.nft_item_time);
			// Bold is set once when the row is inflated; because it changes the TextView's paint,
			// it persists when the row is recycled.
			holder.time.getPaint().setFakeBoldText(true);
			convertView.setTag(holder);
		}
		// Every row is given default_photo as its background, whatever the notification contains.
		holder.image.setBackgroundResource(R.drawable.default_photo);
		holder.title.setText(mNotificationInfo.getTitle()); 
		holder.brief.setText(mNotificationInfo.getBrief());
		holder.time.setText(mNotificationInfo.getAnn_time());
		// The holder is shared by a recycled row, so ann_id always reflects the notification most
		// recently bound to that row.
		holder.ann_id=mNotificationInfo.getAnn_id();
		return convertView;
	}
	
	  class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView brief;
		public TextView time;
		public int ann_id;

		}


}
