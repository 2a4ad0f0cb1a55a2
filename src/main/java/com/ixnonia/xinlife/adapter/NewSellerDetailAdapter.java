/*
 * Binds coupons to list rows that show a brief, a distance, an original price, a member price and
 * an image. Two flags on the shared application object change each row: couponsShow hides a
 * layout, and isFromPersonCenter shows a validity period. The price unit follows the coupon
 * category, and a null or "0" price shows as a dash. Errors in the constructor show a toast, and
 * errors while binding a row are swallowed, so the row is returned partly filled.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.util.StringUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewSellerDetailAdapter extends BaseAdapter {
	Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private BaseApplication baseApplication;
    private DisplayImageOptions options;
	FinalBitmap couponsImage;
	private LayoutInflater mInflater;            //获取context相关的layoutInflater对象
	
	private List<CouponsInfo> couponsItem;

	/**
	 * If anything throws before couponsItem is assigned, the field stays null and getCount reports
	 * zero rows instead of crashing.
	 */
	public NewSellerDetailAdapter(Context context,List<CouponsInfo> couponsItem) {
		try {
			this.context=context;

            baseApplication=(BaseApplication) context.getApplicationContext();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.place_holder)
                    .showImageForEmptyUri(R.drawable.place_holder)
                    .showImageOnFail(R.drawable.place_holder)                // 下载失败显示的图片
                    .cacheInMemory(true)
                    .cacheOnDisk(true)                                        // 开启硬盘缓存
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(1))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            this.couponsItem = couponsItem;
        }catch (Exception e){
            Toast.makeText(context,"图片缓存异常",Toast.LENGTH_SHORT).show();
        }

	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never reached with it.
		return couponsItem == null ? 0 : couponsItem.size();
	}

	//刷新ListView的时候调用
	public void refresh(){
        // Callers that change the shared couponsItem list call this so the ListView re-reads
        // getCount and rebinds visible rows.
        notifyDataSetChanged();
    }

	@Override
	public Object getItem(int position) {
		return couponsItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs the whole list on each row bind, so the log cost grows with list size times rows
		// drawn.
		Log.d("qiqi", couponsItem.toString());

		CouponsInfo mCoupons = (CouponsInfo) getItem(position);
		Log.d("qiqie", mCoupons.toString());
		mInflater = LayoutInflater.from(context);
		ViewHolder holder = null;
		// Recycled rows keep their holder in the tag, so findViewById runs only when a row is
		// first inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.newsellerdetail_item,
					null);
			holder = new ViewHolder();
			/**得到各个控件的对象*/
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout03);
			holder.coupons = (ImageView) convertView.findViewById(R.id.itemCouponsImageCoupons);
			holder.introduce = (TextView) convertView.findViewById(R.id.itemCouponsIntroduce);
			holder.taobaojia = (TextView) convertView.findViewById(R.id.itemCouponsTaobaoPrice);
			holder.price = (TextView) convertView.findViewById(R.id.itemCouponsPrice);
			holder.hot = (TextView) convertView.findViewById(R.id.itemCouponsHot);
			holder.bingojia= (TextView) convertView.findViewById(R.id.bingo);
			holder.upTime = (TextView) convertView.findViewById(R.id.itemCouponsUpTime);

			convertView.setTag(holder);
		}
		
		// Any exception from here on is caught silently, and the row is returned with whatever
		// fields were set before the failure.
		try {

			// LinearLayout03 is only ever set to GONE in this method. Nothing here sets it back to
			// VISIBLE.
			if (baseApplication.couponsShow) {
				holder.linearLayout.setVisibility(View.GONE);
			}
			Log.d("qiqiv", ""+mCoupons.getCouponImageURL());
			// When the flag is false, upTime keeps whatever visibility the layout or an earlier
			// bind of this recycled row gave it.
			if (baseApplication.isFromPersonCenter) {
				holder.upTime.setVisibility(View.VISIBLE);
				holder.upTime.setText("有效期:"+StringUtils.activityValid(mCoupons.getStartTime(), mCoupons.getEndTime()));
			}
			
			holder.introduce.setText(""+mCoupons.getBrief());
				
			// The text is cleared first so a row hidden below does not keep the distance of a
			// previous coupon. A distance of "2.5" shows as "2.5km", while null or "0" hides the
			// field.
			holder.taobaojia.setText("");
			if (mCoupons.getDistance()==null) {
				holder.taobaojia.setVisibility(View.GONE);
			}else if (!(mCoupons.getDistance().equals("0"))) {
				holder.taobaojia.setVisibility(View.VISIBLE);
				holder.taobaojia.setText(mCoupons.getDistance()+"km");
			}else {
				holder.taobaojia.setVisibility(View.GONE);
			}
			String unit;
			// Category 1 uses 折 and every other category uses 元, since the branch for 3 matches
			// the default. A category-1 coupon with original value "8" shows "原价:8折".
			if (mCoupons.getCategoryID()==1) {
				unit="折";
			}else if(mCoupons.getCategoryID()==3) {
				unit="元";
			}else {
				unit="元";
			}

			// A null or "0" original value shows a dash, for example "原价:-元" for a non-category-1
			// coupon.
			if(mCoupons.getCouPrimeValue()==null||mCoupons.getCouPrimeValue().equals("0")){
				holder.price.setText("原价:-"+unit);
			}else {
				holder.price.setText("原价:"+mCoupons.getCouPrimeValue()+unit);
			}

			// The member price goes into the hot view using the same rule: "15" in category 3
			// shows "15元", and null or "0" shows "-元".
			if (mCoupons.getCouVIPValue()==null||mCoupons.getCouVIPValue().equals("0")) {
				holder.hot.setText("-"+unit);
			}else {
				holder.hot.setText(mCoupons.getCouVIPValue()+unit);
			}


            // A null listener means these images appear without a first-display fade, unlike
            // NewSellerAdapter.
            imageLoader.displayImage(mCoupons.getCouponImageURL(),holder.coupons,options,null);
            // The holder is reused, so couponId is overwritten with this row's coupon id on every
            // bind.
            holder.couponId = mCoupons.getCouponID();
		} catch (Exception e) {
		}


		return convertView;
	}
	
	class ViewHolder{
		public LinearLayout linearLayout;
		public ImageView coupons;
		public TextView price;
		public TextView bingojia;
		public TextView introduce;
		public TextView taobaojia;
		public TextView hot;
		public TextView upTime;
		public int couponId;
	}
	
}
