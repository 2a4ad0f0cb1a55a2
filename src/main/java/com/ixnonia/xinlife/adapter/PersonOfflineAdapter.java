/*
 * Binds offline activity records to the rows of a sticky-header list and supplies one shared
 * header of three radio buttons. Each row shows the URL-decoded title, a validity text built from
 * the begin and end dates, the brief, the joined and maximum participant counts, and an attendance
 * mark. The poster is loaded through the shared Universal Image Loader, and tapping it opens the
 * event detail through UIHelper. Every position reports header id 0. The header's first and third
 * buttons call back into Personal, and getHeaderView reuses the inflater that getView assigns.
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
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonOfflineAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private LayoutInflater mInflater;
		/**
		 * Fades each poster in once per URI; the nested listener below shows how.
		 */
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		private Context context;
		private Personal personal;
		private List<OfflineActivitiesInfo> OfflineActivitiesItem;
		DisplayImageOptions options;

		public PersonOfflineAdapter(Context context,
				List<OfflineActivitiesInfo> OfflineActivitiesItem,Personal personal) {
			this.context = context;
			this.personal = personal;
			this.OfflineActivitiesItem = OfflineActivitiesItem;
			// Same image options as the coupon list: a placeholder while loading, for an empty URI
			// or on failure, both caches, 1-pixel rounded corners and RGB_565.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.place_holder) // resource or drawable
			.showImageForEmptyUri(R.drawable.place_holder) // resource or drawable
			.showImageOnFail(R.drawable.place_holder) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(1))
			.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
	
		@Override
		public int getCount() {
			// A null list counts as empty.
			return OfflineActivitiesItem == null ? 0	: OfflineActivitiesItem.size();
		}
	
		@Override
		public Object getItem(int position) {
			return OfflineActivitiesItem.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids shift when the list changes.
			return position;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			final OfflineActivitiesInfo mInfo = (OfflineActivitiesInfo) getItem(position);
			ViewHolder holder;
			// Set on every bind; getHeaderView depends on this having run at least once.
			mInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.person_event_item, null);
				holder = new ViewHolder();
				holder.posterURL = (ImageView) convertView.findViewById(R.id.offline_poster);
				holder.title = (TextView) convertView.findViewById(R.id.offline_title);
				// Fake bold is applied to the paint once at inflation and stays with the view when
				// it is recycled.
				holder.title.getPaint().setFakeBoldText(true);
				holder.valid = (TextView) convertView.findViewById(R.id.offline_valid);
				holder.valid.getPaint().setFakeBoldText(true);
				holder.description = (TextView) convertView.findViewById(R.id.offline_description);
				holder.joinNumbers = (TextView) convertView.findViewById(R.id.offline_join_number);
				holder.maxNumbers = (TextView) convertView.findViewById(R.id.offline_max_number);
				holder.part = (TextView) convertView.findViewById(R.id.whether_participate);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Titles are URL-decoded as UTF-8, so "a%20b" becomes "a b" and "+" becomes a space.
			// If decoding throws UnsupportedEncodingException, sDest stays null and the title is
			// set to null.
			String sDest=null; 
			try {
				sDest=URLDecoder.decode(mInfo.getEvent_title(), "utf-8");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.title.setText(sDest);
			holder.valid.setText(StringUtils.activityValid(mInfo.getDateBegin(),mInfo.getDateEnd()));
			holder.description.setText(mInfo.getBrief());
			holder.joinNumbers.setText("参加人数:"+mInfo.getCurrent_num());
			// A maximum of 0 means no cap and shows 无上限, while 30 shows "总人数:30".
			if(mInfo.getMaxNum()==0){
				holder.maxNumbers.setText("无上限");
			}else{
				holder.maxNumbers.setText("总人数:"+mInfo.getMaxNum());
			}
			// Only isAttend 1 shows 已参加. Any other value sets empty text, so a recycled row loses
			// the previous mark.
			holder.part.setText(mInfo.getIsAttend() == 1 ? "已参加" : "");
			imageLoader.displayImage(mInfo.getPosterURL(),holder.posterURL, options, animateFirstListener);
			// A fresh listener per bind captures this row's record and position, so a recycled row
			// opens the right event.
			holder.posterURL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.personshowEventDetail(context, mInfo, position);
				}
			});
			return convertView;
		}
	
		/**
		 * The SectionIndexer methods report one section at 0 and no section objects.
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
		 * Builds the shared header once and reuses it through the tag afterwards. text1 reloads
		 * coupons and text3 reloads used coupons via Personal. text2 has no listener here and is
		 * re-checked on every bind, so this header always shows the second option selected.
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
	
				holder.text1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						personal.initCouponsInfo();
					}
				});
				holder.text3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						personal.initUsedCouponsInfo();
					}
				});
				
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			holder.text2.setChecked(true);
			return convertView;
		}
	
		/**
		 * Header id 0 for every position keeps all rows under one header.
		 */
		@Override
		public long getHeaderId(int position) {
			return 0;
		}
	
		class HeaderViewHolder {
			RadioButton text1, text2, text3;
		}
		/**
		 * Holds the cached child views of one row, kept in the row's tag.
		 */
		class ViewHolder {
			public ImageView posterURL;
			public TextView title;
			public TextView valid;
			public TextView description;
			public TextView joinNumbers;
			public TextView maxNumbers;
			public TextView part;
			public boolean isAllDay;
			public String eventBegin;
			public String eventEnd;
			public float latitude;
			public float longitude;
			public int eventID;
			public String eventType;
		}
	
		/**
		 * Fades a poster in over 500 ms the first time its URI loads with a non-null bitmap. This
		 * static, synchronized list belongs to a separate class from the coupon adapter's
		 * listener, so a URI faded in one list can still fade once in the other.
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
