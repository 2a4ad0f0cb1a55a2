/*
 * Binds a list of OfflineActivitiesInfo records to rows built from the person_event_item layout.
 * getView reuses a recycled row through the ViewHolder kept in the view's tag, or inflates a new
 * row and caches one. It then fills the title, validity period, brief, participant counts and
 * attendance mark. Poster images load asynchronously through the shared ImageLoader, using the
 * options built in the constructor. The nested listener fades each image in the first time its URI
 * finishes loading.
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
import com.ixnonia.xinlife.bean.OfflineActivitiesInfo;
import com.ixnonia.xinlife.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OfflineActivitiesAdapter extends BaseAdapter {
    private List<OfflineActivitiesInfo> OfflineActivitiesItem;
    private Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private LayoutInflater mInflater;
    DisplayImageOptions options;

    public OfflineActivitiesAdapter(Context context, List<OfflineActivitiesInfo> OfflineActivitiesItem) {
        // 构造
        super();
        this.context = context;
        this.OfflineActivitiesItem = OfflineActivitiesItem;

        // Shows the placeholder while loading, for an empty URI and on failure. Caches images in
        // memory and on disk, draws them with 1-pixel rounded corners, and decodes them as
        // RGB_565, which takes two bytes per pixel instead of four and has no alpha.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.place_holder)
                .showImageForEmptyUri(R.drawable.place_holder)
                .showImageOnFail(R.drawable.place_holder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(1))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing.
        return OfflineActivitiesItem == null ? 0 : OfflineActivitiesItem.size();
    }

    @Override
    public Object getItem(int position) {
        return OfflineActivitiesItem.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final OfflineActivitiesInfo mInfo = (OfflineActivitiesInfo) getItem(position);
        mInflater = LayoutInflater.from(context);
        ViewHolder holder;
        // Child views are inflated and looked up only when there is no recycled row; the holder
        // saved with setTag lets later calls skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.person_event_item, null);

            // 初始化界面管理器
            holder = new ViewHolder();

            holder.posterURL = (ImageView) convertView.findViewById(R.id.offline_poster);
            holder.title = (TextView) convertView.findViewById(R.id.offline_title);
            holder.title.getPaint().setFakeBoldText(true);// 设置字体加粗
            holder.valid = (TextView) convertView.findViewById(R.id.offline_valid);
            holder.valid.getPaint().setFakeBoldText(true);// 设置字体加粗
            holder.description = (TextView) convertView.findViewById(R.id.offline_description);
            holder.joinNumbers = (TextView) convertView.findViewById(R.id.offline_join_number);
            holder.maxNumbers = (TextView) convertView.findViewById(R.id.offline_max_number);
            holder.part = (TextView) convertView.findViewById(R.id.whether_participate);

            // 将填充好的界面放入缓存
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 修改UTF-8码
        String sDest = null;
        try {
            // Titles arrive URL-encoded and are decoded back to text, for example "a+b" becomes "a
            // b". If the charset were unsupported, sDest would stay null and be passed to setText.
            sDest = URLDecoder.decode(mInfo.getEvent_title(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.title.setText(sDest);// 标题
        holder.valid.setText(StringUtils.activityValid(mInfo.getDateBegin(), mInfo.getDateEnd()));
        holder.description.setText(mInfo.getBrief());
        holder.joinNumbers.setText("参加人数:" + mInfo.getCurrent_num());
        // A maximum of 0 means no limit and shows "无上限"; otherwise a maximum of 30 gives "总人数:30".
        if (mInfo.getMaxNum() == 0) {
            holder.maxNumbers.setText("无上限");
        } else {
            holder.maxNumbers.setText("总人数:" + mInfo.getMaxNum());
        }
        // Setting the empty string for rows not attended clears any mark left on a recycled view.
        holder.part.setText(mInfo.getIsAttend() == 1 ? "已参加" : "");

        // The placeholder from options shows in holder.posterURL until the bitmap arrives, and
        // animateFirstListener then decides whether to fade it in.
        imageLoader.displayImage(mInfo.getPosterURL(), holder.posterURL, options, animateFirstListener);
        return convertView;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI completes with a non-null bitmap.
     * displayedImages is static, so every adapter instance shares it and it remembers each
     * distinct URI for the life of the process. Later loads of the same URI appear without
     * animation.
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

    /**
     * Holds the row's child views, looked up once when the row is inflated and then reused on
     * every rebind.
     */
    class ViewHolder {
        // 界面管理器
        public ImageView posterURL;
        public TextView title;
        public boolean isAllDay;// 是否全天
        public int eventID;// 活动ID;
        public String eventType;// 活动类型;
        public String eventBegin;// 开始时间
        public String eventEnd;// 结束时间
        public TextView valid;
        public float longitude;
        public float latitude;
        public TextView joinNumbers;
        public TextView maxNumbers;
        public TextView part;
        public TextView description;
    }
}
