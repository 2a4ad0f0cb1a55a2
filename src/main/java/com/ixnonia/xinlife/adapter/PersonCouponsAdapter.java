/*
 * Binds a list of coupon records to the rows of a sticky-header list and supplies one shared
 * header of three radio buttons. Each row shows the brief, an optional distance, and the original
 * and member values with a unit chosen by category. The image is loaded through the shared
 * Universal Image Loader instance, and tapping it opens the coupon detail through UIHelper. Every
 * position reports header id 0, so the whole list sits under one header, and its first two buttons
 * call back into Personal. getHeaderView reuses the inflater that getView assigns.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.util.UIHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonCouponsAdapter extends BaseAdapter implements
		StickyListHeadersAdapter, SectionIndexer {
	Context context;
	/**
	 * Built once in the constructor: a placeholder while loading, for an empty URI and on failure,
	 * memory and disk caching, EXIF orientation honoured, 1-pixel rounded corners, and RGB_565
	 * bitmaps at two bytes per pixel.
	 */
	DisplayImageOptions options;
	
	private Personal person;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Assigned on every getView call and only there, so getHeaderView depends on at least one row
	 * having been bound first.
	 */
	private LayoutInflater mInflater;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Held by reference, not copied; after the caller changes this list, refresh() must run so the
	 * view re-reads getCount and the rows.
	 */
	private List<CouponsInfo> couponsItem;

	public PersonCouponsAdapter(Context context, List<CouponsInfo> couponsItem, Personal person) {
		this.context = context;
		this.person = person;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.place_holder) // resource or drawable
		.showImageForEmptyUri(R.drawable.place_holder) // resource or drawable
		.showImageOnFail(R.drawable.place_holder) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(1))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.couponsItem = couponsItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows.
		return couponsItem == null ?
		        0 : couponsItem.size();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return couponsItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}




	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CouponsInfo mCoupons = (CouponsInfo) getItem(position);

		ViewHolder holder;
		mInflater = LayoutInflater.from(context);
		// Child views are inflated and looked up only for a fresh row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_main, null);
			holder = new ViewHolder();
			holder.coupons = (ImageView) convertView
					.findViewById(R.id.itemCouponsImageCoupons);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.itemCouponsIntroduce);
			holder.taobaojia = (TextView) convertView
					.findViewById(R.id.itemCouponsTaobaoPrice);
			holder.price = (TextView) convertView
					.findViewById(R.id.itemCouponsPrice);
			holder.hot = (TextView) convertView
					.findViewById(R.id.itemCouponsHot);
			holder.bingojia = (TextView) convertView.findViewById(R.id.bingo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.introduce.setText("" + mCoupons.getBrief());
			// Cleared first so a recycled row never keeps the previous coupon's distance. A null
			// or "0" distance hides the field, while "2.5" shows as "2.5km".
			holder.taobaojia.setText("");
			if (mCoupons.getDistance() == null) {
				holder.taobaojia.setVisibility(View.GONE);
			} else if (!mCoupons.getDistance().equals("0")) {
				holder.taobaojia.setVisibility(View.VISIBLE);
				holder.taobaojia.setText(mCoupons.getDistance() + "km");
			} else {
				holder.taobaojia.setVisibility(View.GONE);
			}
			String unit;
			// Category 1 gets the unit 折, category 3 gets 元, and any other id gets 代金券. For
			// example, category 3 with an original value of 50 shows "原价:50元".
			if (mCoupons.getCategoryID() == 1) {
				unit = "折";
			} else if (mCoupons.getCategoryID() == 3) {
				unit = "元";
			} else {
				unit = "代金券";
			}
			holder.price.setText("原价:" + (mCoupons.getCouPrimeValue() == null ? "-" : mCoupons.getCouPrimeValue()) + unit);
			String vipUnit;
			if (mCoupons.getCategoryID() == 1) {
				vipUnit = "折";
			} else if (mCoupons.getCategoryID() == 3) {
				vipUnit = "元";
			} else {
				vipUnit = "代金券";
			}
			// The member value uses the same category-to-unit mapping, and a null value shows as
			// "-" followed by the unit.
			holder.hot.setText((mCoupons.getCouVIPValue() == null ? "-" : mCoupons.getCouVIPValue()) + vipUnit);
			// The listener fades the image in only on the first completed load of each URI.
			imageLoader.displayImage(mCoupons.getCouponImageURL(),
					holder.coupons, options, animateFirstListener);// url为图片地址
			holder.couponId = mCoupons.getCouponID();

			// A new listener is set on every bind and captures this row's coupon and position, so
			// a recycled row opens the coupon it now shows.
			holder.coupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.personshowCouponsdetail(context, mCoupons,
							3, position);
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * The SectionIndexer methods report a single section at 0 and no section objects.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Builds the shared header once and reuses it from the tag afterwards. Only text1 and text2
	 * get listeners: text1 reloads coupons and text2 reloads events through Personal. text3 is
	 * re-checked on every bind, so this header always shows the third option selected.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.personmenu, parent, false);
			holder.text1 = (RadioButton) convertView.findViewById(R.id.text1);
			holder.text2 = (RadioButton) convertView.findViewById(R.id.text2);

			holder.text3 = (RadioButton) convertView.findViewById(R.id.text3);
			holder.text2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					person.initEventInfo();
				}
			});
			holder.text1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					person.initCouponsInfo();
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.text3.setChecked(true);
		return convertView;
	}

	/**
	 * Returning 0 for every position puts all rows under one header.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	class HeaderViewHolder {
		RadioButton text1, text2, text3;
	}
	class ViewHolder {
		public TextView taobaojia;
		public ImageView coupons;
		public TextView hot;
		public TextView introduce;
		public TextView price;
		public TextView bingojia;
		public int couponId;

	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading with a non-null
	 * bitmap. The URI list is static and synchronized, so every adapter of this class shares it,
	 * and a URI already recorded does not fade again.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
