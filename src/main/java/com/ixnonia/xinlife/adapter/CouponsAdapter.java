/*
 * Binds a list of CouponsInfo to coupon rows, filling in the brief, distance, original price and
 * VIP price. Each coupon image loads through the Universal Image Loader singleton with the options
 * built in the constructor. Flags read from the shared BaseApplication at bind time decide which
 * parts appear: couponsShow hides a layout block and isFromPersonCenter shows the validity line.
 * Rows are recycled through a ViewHolder stored as the view's tag, and an image fades in only the
 * first time its URL finishes loading.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.util.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CouponsAdapter extends BaseAdapter{
	
	Context context;	
	FinalBitmap couponsImage;
	private BaseApplication baseApplication;
	private List<CouponsInfo> couponsItem;
	
	public CouponsAdapter(Context context,	List<CouponsInfo> couponsItem)
	{
		try{
		this.context=context;
		baseApplication = (BaseApplication) context.getApplicationContext();
		// Images are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel, and
		// drawn with a corner radius of 1. The placeholder shows while loading, for an empty URL
		// and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.place_holder)
				.showImageForEmptyUri(R.drawable.place_holder)
				.showImageOnFail(R.drawable.place_holder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1))
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		            this.couponsItem=couponsItem;
		} catch (Exception e) {
	          Toast.makeText(context, "图片缓存异常", Toast.LENGTH_SHORT).show();

	    }
	}
	public int getCount() {
		// A null list gives an empty adapter instead of an exception, but getItem still assumes a
		// list is present.
		return couponsItem==null ? 0 : couponsItem.size();
	}

	public void refresh(){
		 this.notifyDataSetChanged();
		
	 }
	public Object getItem(int position) {
		return couponsItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	private LayoutInflater mInflater;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CouponsInfo mCoupons=(CouponsInfo) getItem(position);
		mInflater = LayoutInflater.from(context);
		ViewHolder holder ;
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.activity_main, null);
			holder=new ViewHolder();
			holder.linearLayout=(LinearLayout) convertView.findViewById(R.id.LinearLayout03);
			holder.coupons=(ImageView) convertView.findViewById(R.id.itemCouponsImageCoupons);
            holder.introduce=(TextView)convertView.findViewById(R.id.itemCouponsIntroduce);
            holder.taobaojia=(TextView) convertView.findViewById(R.id.itemCouponsTaobaoPrice);
            holder.price=(TextView) convertView.findViewById(R.id.itemCouponsPrice);
            holder.hot = (TextView) convertView.findViewById(R.id.itemCouponsHot);
            holder.bingojia = (TextView) convertView.findViewById(R.id.bingo);
            holder.upTime = (TextView) convertView.findViewById(R.id.itemCouponsUpTime);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		

		if(baseApplication.couponsShow){
			holder.linearLayout.setVisibility(View.GONE);
		}
		/*
	    * 呈现卡券数据
	    */
		try{
			
		if(baseApplication.isFromPersonCenter){
			holder.upTime.setVisibility(View.VISIBLE);
			holder.upTime.setText("有效期:"+StringUtils.activityValid(mCoupons.getStartTime(),mCoupons.getEndTime()));
		}
		
		// 动态设置商家介绍
		holder.introduce.setText(""+mCoupons.getBrief());
		
		// 动态设置距离
		holder.taobaojia.setText("");
		// Distance shows with a km suffix only when it is present and is not the string "0". For
		// example "2.5" shows 2.5km, while null or "0" hides the field.
		if(mCoupons.getDistance()==null){
			holder.taobaojia.setVisibility(View.GONE);
		}else if(!mCoupons.getDistance().equals("0")){
			holder.taobaojia.setVisibility(View.VISIBLE);
			holder.taobaojia.setText(mCoupons.getDistance()+"km");
		}else{
			holder.taobaojia.setVisibility(View.GONE);
		}
		
		
		String unit= new String();
		// Category 1 uses the first unit; every other category, including 3, uses the second.
		if(mCoupons.getCategoryID() == 1){
			unit = "折";  
		}else if(mCoupons.getCategoryID() == 3){
			unit ="元" ;
		}else{
			unit ="元" ;
		}
		
		// 动态设置原价
		holder.bingojia.setText("VIP价:");
		// For category 2 the original-price text is cleared and the label swapped whatever the
		// value is. For other categories a missing or "0" value shows a dash before the unit.
		if(mCoupons.getCouPrimeValue()==null||mCoupons.getCouPrimeValue().equals("0")){
			if(mCoupons.getCategoryID()==2){
				holder.price.setText("");
				holder.bingojia.setText("代金券:");
			}else{
				holder.price.setText("原价:"+"-"+unit);
			}
		}else{
			if(mCoupons.getCategoryID()==2){
				holder.price.setText("");
				holder.bingojia.setText("代金券:");
			}else{
			holder.price.setText("原价:"+mCoupons.getCouPrimeValue()+unit);
			}
		}
		
		
		// 动态设置会员价
		if(mCoupons.getCouVIPValue()==null||mCoupons.getCouVIPValue().equals("0")){
			// The VIP value follows the same rule: null or "0" shows "-" plus the unit, while a
			// value such as "8" shows 8 followed by the category's unit.
			holder.hot.setText("-"+unit);
		}else{
			holder.hot.setText((mCoupons.getCouVIPValue())+unit);
		}
 
			imageLoader.displayImage(couponsItem.get(position).getCouponImageURL(), holder.coupons,options,animateFirstListener);
			
		
		holder.couponId=mCoupons.getCouponID();
		
		}catch(Exception e){
			
		}
		
		return convertView;
	}
	class ViewHolder
	{
		public ImageView coupons;  // 卡券图片
		public TextView introduce; // 商家介绍
		public TextView taobaojia; // 距离
		public TextView price;     // 原价
		public TextView hot;       // 会员价
		public TextView bingojia;
		public int couponId;
		public TextView upTime;   // 有效期
		public LinearLayout linearLayout;
	}
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 处理图片的显示
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so every adapter instance shares one first-display record, which
		 * grows for the life of the process. It is wrapped as a synchronized list so concurrent
		 * access to it is serialized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Each URL fades in over 500 ms only on its first successful load; later loads of
				// the same URL appear at once.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
