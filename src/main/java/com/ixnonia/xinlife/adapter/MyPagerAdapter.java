/*
 * Shows a fixed list of page views in a ViewPager and turns a tap on a page into navigation driven
 * by the advert at the same index in the application's shared adverts list. The page at position n
 * is always paired with adverts.get(n), so both lists must stay in the same order and adverts must
 * hold at least as many entries as there are pages. A click first writes the advert title and a
 * flag onto the shared application object and then branches on the advert type. Pages are
 * re-parented into the pager on instantiation and removed by position on destroy.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.CouponBottomDetailActivity;
import com.ixnonia.xinlife.bean.CouponsInfo;
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.bean.SellerInfo;
import com.ixnonia.xinlife.util.UIHelper;

import java.util.List;

/**
 * Keys each page by the View itself, so instantiateItem and isViewFromObject rely on returning and
 * comparing the same object.
 */
public class MyPagerAdapter extends PagerAdapter{
    private List<View> mListViews;
    private Context context;
    private BaseApplication baseApplication;


    public MyPagerAdapter(Context context,List<View> mListViews) {
        this.mListViews = mListViews;//构造方法，参数是我们的页卡，这样比较方便。
        this.context = context;
        // Requires the app's Application class to be BaseApplication; any other class makes this
        // cast throw ClassCastException.
        baseApplication=(BaseApplication)context.getApplicationContext();

    }

    @Override
    public int getCount() {
        return mListViews.size();//返回页卡的数量
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page View itself as the
        // key object.
        return view==object;
    }


    @Override
    public Object instantiateItem(View container, final int position) {

        View view=mListViews.get(position);
        // A new listener replaces the old one each time the page is instantiated, and it captures
        // position, so a page always reads the advert at its own index.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throws IndexOutOfBoundsException if adverts holds fewer entries than there are
                // pages.
                baseApplication.advertTitle=baseApplication.adverts.get(position).getAdTitle();
                baseApplication.isUserAdvertTitle=true;
                Intent intentAdvert=new Intent();
                Bundle bundleAdvert=new Bundle();
                // Types 1 to 3 open a detail screen from a new bean that carries only the
                // connected id. Type 4 opens the advert's rich text. Type 5 opens the coupon list
                // for that id. Types 6 and 7 only fill intentAdvert and its bundle.
                switch (baseApplication.adverts.get(position).getAdType()) {
                    case 1:
                        CouponsInfo couponsInfo=new CouponsInfo();
                        couponsInfo.setCouponID(baseApplication.adverts.get(position).getAdConnectId());
                        UIHelper.showCouponsdetail(context, couponsInfo,0);

                        break;
                    case 2:
                        SellerInfo sellerInfo=new SellerInfo();
                        sellerInfo.setSel_id(baseApplication.adverts.get(position).getAdConnectId());
                        UIHelper.showSellerdetailad(context, sellerInfo);
                        break;
                    case 3:
                        OfflineActivitiesInfo offInfo=new OfflineActivitiesInfo();
                        offInfo.setEventID(baseApplication.adverts.get(position).getAdConnectId());
                        UIHelper.showEventDetail(context, offInfo);
                        break;
                    case 4:
                        baseApplication.isFromAdvert=true;
                        intentAdvert.setClass(context, CouponBottomDetailActivity.class);
                        intentAdvert.putExtra("ad_id", baseApplication.adverts.get(position).getAdId());
                        intentAdvert.putExtra("content", baseApplication.adverts.get(position).getAdTitle());
                        context.startActivity(intentAdvert);
                        break;

                    case 5:
                        UIHelper.showCouponslist(context, baseApplication.adverts.get(position).getAdConnectId());
                        break;

                    case 6:
                        bundleAdvert.putInt("sellerlist", baseApplication.adverts.get(position).getAdConnectId());
                        intentAdvert.putExtras(bundleAdvert);
                        break;

                    case 7:
                        bundleAdvert.putInt("eventlist", baseApplication.adverts.get(position).getAdConnectId());
                        intentAdvert.putExtras(bundleAdvert);
                        break;

                    default:
                        break;
                }

            }
        });
        // A View can have only one parent and addView throws IllegalStateException otherwise, so a
        // page still attached elsewhere is detached before it is added at index 0.
        if (mListViews.get(position).getParent()==null) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
        }else {
            ((ViewGroup)mListViews.get(position).getParent()).removeView(mListViews.get(position));
            ((ViewPager) container).addView(mListViews.get(position), 0);
        }
        // The returned object is the key later passed to isViewFromObject and destroyItem.
        return mListViews.get(position);
    }

    /**
     * Removes the page by position from the list rather than using object; both refer to the same
     * View because instantiateItem returned it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(mListViews.get(position));// 销毁view对象
    }

    /**
     * Returning null means the pager restores no adapter state after a configuration change.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
