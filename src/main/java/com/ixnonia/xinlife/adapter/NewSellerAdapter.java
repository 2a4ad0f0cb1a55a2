/*
 * Binds a list of sellers to rows that each show a thumbnail and a name. Thumbnails load through
 * the shared Universal Image Loader instance, using a placeholder while loading, for an empty URI
 * and on failure, with memory and disk caching. A listener fades an image in the first time its
 * URI finishes loading. It tracks seen URIs in a static list shared by every instance of this
 * adapter, so later displays of the same URI appear without the fade.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.SellerInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewSellerAdapter extends BaseAdapter {
    Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
    private LayoutInflater mInflater;            //获取context相关的layoutInflater对象

    private List<SellerInfo> mSellerInfoList;

    public NewSellerAdapter(Context context,List<SellerInfo> mSellerInfoList) {
        this.context = context;




        // RoundedBitmapDisplayer(1) rounds corners by one pixel, and RGB_565 stores two bytes per
        // pixel with no alpha, halving memory against ARGB_8888.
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

        this.mSellerInfoList = mSellerInfoList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are not called and never
        // dereference it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SellerInfo mSellerInfo = (SellerInfo) getItem(position);
        // The inflater is fetched again on every bind, though only the branch that inflates a new
        // row uses it.
        mInflater = LayoutInflater.from(context);
        ViewHolder holder = null;
        // A recycled row reuses the holder from its tag, so only new rows pay for findViewById.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.newsellerlist_item, null);
            holder = new ViewHolder();
            /**得到各个控件的对象*/
            holder.thumb = (ImageView) convertView.findViewById(R.id.seller_item_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.seller_name);
            convertView.setTag(holder);
        }


        // Passing the ImageView binds the request to the view, so a recycled row shows the new
        // URI's image with the first-display fade listener.
        imageLoader.displayImage(mSellerInfo.getSel_thumb(),holder.thumb,options,animateFirstListener);
        holder.name.setText(mSellerInfo.getSel_name());
        return convertView;


    }

    class ViewHolder {
        public ImageView thumb;
        public TextView name;
    }
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so all adapters and loader threads share one record; it only
         * grows and is never cleared, and contains scans it linearly.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load gives a null bitmap, so the placeholder shows without the fade and the
            // URI is not recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // The fade lasts 500 milliseconds and runs only once per URI for the life of
                    // the process.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
