/*
 * Binds CouponsInfo records to coupon rows in a sticky-header list and supplies one shared header
 * with three radio buttons. getView fills each row with a brief, distance, original and VIP price,
 * an optional validity line and an image loaded through ImageLoader. The units and labels depend
 * on the category ID, and tapping the image opens the coupon detail through UIHelper. Flags on the
 * BaseApplication instance are read on every bind and decide whether the layout group and the
 * validity line show. The header's second and third buttons call the Personal object given to the
 * constructor. getHeaderView inflates with mInflater, which only getView assigns, so a row must be
 * bound before the header is built.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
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
import com.ixnonia.xinlife.personalcenter.Personal;
import com.ixnonia.xinlife.util.StringUtils;
import com.ixnonia.xinlife.util.UIHelper;
import com.ixnonia.xinlife.view.MyDialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonCoupAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private List<CouponsInfo> couponsItem;
    Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater mInflater;
    private BaseApplication baseApplication;
    Personal personal;

    FinalBitmap couponsImage;
    DisplayImageOptions options;

    /**
     * All setup sits in one try block, and couponsItem is assigned last. If the cast to
     * BaseApplication or building the options throws, a toast appears, the list stays null and
     * getCount returns 0.
     */
    public PersonCoupAdapter(Context context, List<CouponsInfo> couponsItem, Personal personal) {
        // 构造
        try {
            this.context = context;
            this.personal = personal;
            baseApplication = (BaseApplication) context.getApplicationContext();
            // Same image settings as the other list adapters: placeholder on load, empty URI and
            // failure, memory and disk cache, 1-pixel rounded corners, RGB_565 decoding.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.place_holder)
                    .showImageForEmptyUri(R.drawable.place_holder)
                    .showImageOnFail(R.drawable.place_holder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(1))
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            this.couponsItem = couponsItem;
        } catch (Exception e) {
            Toast.makeText(context, "图片缓存异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getCount() {
        return couponsItem == null ? 0 : couponsItem.size();
    }

    /**
     * Call this after changing the list passed to the constructor, so the widget rebinds every
     * visible row.
     */
    public void refresh() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CouponsInfo mCoupons = (CouponsInfo) getItem(position);
        mInflater = LayoutInflater.from(context);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_main, null);

            // 初始化界面管理器
            holder = new ViewHolder();

            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.LinearLayout03);
            holder.coupons = (ImageView) convertView.findViewById(R.id.itemCouponsImageCoupons);
            holder.introduce = (TextView) convertView.findViewById(R.id.itemCouponsIntroduce);
            holder.taobaojia = (TextView) convertView.findViewById(R.id.itemCouponsTaobaoPrice);
            holder.price = (TextView) convertView.findViewById(R.id.itemCouponsPrice);
            holder.hot = (TextView) convertView.findViewById(R.id.itemCouponsHot);
            holder.bingojia = (TextView) convertView.findViewById(R.id.bingo);
            holder.upTime = (TextView) convertView.findViewById(R.id.itemCouponsUpTime);

            // 将填充好的界面放入缓存
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // When the application's couponsShow flag is true, the LinearLayout03 group is hidden.
        if (baseApplication.couponsShow) {
            holder.linearLayout.setVisibility(View.GONE);
        }

        // Any exception while binding is caught and ignored; the row is still returned with
        // whatever was set before it.
        try {

            // The validity line is shown only when the application marks this list as opened from
            // the personal center.
            if (baseApplication.isFromPersonCenter) {
                holder.upTime.setVisibility(View.VISIBLE);
                holder.upTime.setText("有效期:" + StringUtils.activityValid(mCoupons.getStartTime(), mCoupons.getEndTime()));
            }

            holder.introduce.setText("" + mCoupons.getBrief());// 简介

            // Cleared first so a recycled row never keeps an old distance. A null or "0" distance
            // hides the view; otherwise "1.5" shows as "1.5km".
            holder.taobaojia.setText("");
            if (mCoupons.getDistance() == null) {
                holder.taobaojia.setVisibility(View.GONE);
            } else {
                if (!mCoupons.getDistance().equals("0")) {
                    holder.taobaojia.setVisibility(View.VISIBLE);
                    holder.taobaojia.setText(mCoupons.getDistance() + "km");// 距离
                } else {
                    holder.taobaojia.setVisibility(View.GONE);
                }
            }

            // 标志位，决定优惠券的类型
            String unit;
            // Category 1 uses "折" as the unit; every other category, including 3, uses "元".
            if (mCoupons.getCategoryID() == 1) {
                unit = "折";
            } else if (mCoupons.getCategoryID() == 3) {
                unit = "元";
            } else {
                unit = "元";
            }

            // Category 2 relabels the row "代金券:" and blanks the original price whatever its value.
            // Other categories show a null or "0" original price as "原价:-" plus the unit; category
            // 3 with "100" gives "原价:100元".
            holder.bingojia.setText("VIP价:");
            if (mCoupons.getCouPrimeValue() != null && !mCoupons.getCouPrimeValue().equals("0")) {
                if (mCoupons.getCategoryID() == 2) {
                    holder.price.setText("");
                    holder.bingojia.setText("代金券:");
                } else {
                    holder.price.setText("原价:" + mCoupons.getCouPrimeValue() + unit);// 原价
                }
            } else {
                if (mCoupons.getCategoryID() == 2) {
                    holder.price.setText("");
                    holder.bingojia.setText("代金券:");
                } else {
                    holder.price.setText("原价:-" + unit);// 原价
                }
            }
            // Category 1 with a VIP value of "8" shows "8折"; a null or "0" value shows "-" plus
            // the unit.
            if (mCoupons.getCouVIPValue() != null && !mCoupons.getCouVIPValue().equals("0")) {
                holder.hot.setText(mCoupons.getCouVIPValue() + unit);// hot
            } else {
                holder.hot.setText("-" + unit);// hot
            }

            imageLoader.displayImage(couponsItem.get(position).getCouponImageURL(), holder.coupons, options, animateFirstListener);

            holder.couponId = mCoupons.getCouponID();
            // 长按事件
            holder.coupons.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    final MyDialog dialog = new MyDialog(context, R.style.MyDialogStyle);// 创建Dialog并设置样式主题
                    LayoutInflater inflater = LayoutInflater.from(context);
                    final View view = inflater.inflate(R.layout.logindialog, null);
                    dialog.setContentView(view);// 设置布局
                    // 获得Dialog样式
                    final Button sure = (Button) view.findViewById(R.id.button_sure);
                    Button cancel = (Button) view.findViewById(R.id.button_cancel);
                    final TextView title = (TextView) view.findViewById(R.id.tv_title);
                    title.setText("是否删除该优惠券？");
                    sure.setText("立即删除");
                    cancel.setText("暂时保留");
                    sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 当用户按下是否按钮会自动触发此方法

                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            // 点击跳转当前优惠券详情
            holder.coupons.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mCoupons and position are captured per bind, and each bind sets a new
                    // listener, so a recycled row opens the coupon it currently shows.
                    UIHelper.personshowCouponsdetail(context, mCoupons, 2, position);
                }
            });
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * Section indexing returns fixed values: every position maps to section 0, and no section
     * array is provided.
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
     * Every row returns header id 0, so all rows share a single header.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Uses mInflater, which is set only in getView, so at least one row must have been
            // bound first.
            convertView = mInflater.inflate(R.layout.personmenu, parent, false);
            holder.text1 = (RadioButton) convertView.findViewById(R.id.text1);
            holder.text2 = (RadioButton) convertView.findViewById(R.id.text2);
            holder.text3 = (RadioButton) convertView.findViewById(R.id.text3);

            // text2 and text3 hand control to Personal, to load event info or used coupons
            // respectively; text1 has no listener.
            holder.text2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personal.initEventInfo();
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

        // text1 is re-checked on every header bind, so the header always shows the first option
        // selected.
        holder.text1.setChecked(true);
        return convertView;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI completes with a non-null bitmap.
     * The static list is separate from the one in the activities adapter, so URIs are tracked per
     * adapter class, shared by all of this class's instances and never removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

    // HeaderView
    class HeaderViewHolder {
        RadioButton text1, text2, text3;
    }

    class ViewHolder {
        // 界面管理器
        public ImageView coupons;
        public TextView introduce;
        public TextView taobaojia;
        public TextView price;
        public TextView hot;
        public TextView upTime;
        public TextView bingojia;
        public LinearLayout linearLayout;
        public int couponId;
    }
}
