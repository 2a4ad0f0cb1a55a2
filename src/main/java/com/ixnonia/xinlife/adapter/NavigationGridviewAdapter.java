/*
 * Fills a grid of category shortcuts, taking each cell's label from the fixed foods array and its
 * icon from the cells list at the same position. A touch listener on each icon darkens it with a
 * colour matrix while pressed and restores it on release or cancel. On release it also resets
 * three shared flags on the application object and opens a listing chosen by the cell's position.
 * Labels and targets follow position, not cell content, so editing cells shifts which icon sits on
 * which label and action.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.activity.BaseApplication;
import com.ixnonia.xinlife.activity.NewSellerlistActivity;
import com.ixnonia.xinlife.util.UIHelper;
import com.tundem.widget.gridview.adapter.AnimatedAdapter;

import java.util.List;

public class NavigationGridviewAdapter extends AnimatedAdapter {

    private LayoutInflater inflater;
    List<Integer> cells;
    Context context;
    private BaseApplication baseApplication;
    private Bundle bundle;
    /**
     * Labels are indexed by position, so cells may hold at most six entries; a seventh makes
     * getView throw ArrayIndexOutOfBoundsException.
     */
    String[] foods = new String[]{
            "美食",
            "快餐",
            "KTV",
            "电影",
            "酒店",
            "全部"
    };
    int[] images = new int[]{
            R.drawable.food,
            R.drawable.kuaican,
            R.drawable.ktv,
            R.drawable.movie,
            R.drawable.hotel,
            R.drawable.all
    };
    /**
     * Rows are R, G, B, A, and the fifth column is an offset. -80 subtracts 80 from each colour
     * channel on a 0 to 255 scale. Alpha is unchanged, so the icon darkens while pressed.
     */
    public final float[] BT_SELECTED = new float[]{
            1, 0, 0, 0, -80,
            0, 1, 0, 0, -80,
            0, 0, 1, 0, -80,
            0, 0, 0, 1, 0
    };	//图片 点击色调变深

    //没有点击的色调
    public final float[] BT_NOT_SELECTED = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0
    };
    //构造方法，context就是我们上下文
    public NavigationGridviewAdapter(Context context, List<Integer> cells) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cells = cells;
        baseApplication=(BaseApplication) context.getApplicationContext();
        bundle=new Bundle();

    }
    @Override
    public void removeItem(int position) {
        // Only cells changes while labels stay fixed, so later icons shift down a label; removing
        // position 1 puts the former position-2 icon under "快餐" and gives it the position-1
        // action.
        cells.remove(position);

    }

    @Override
    public void addItem(Object item, boolean enabled) {
        // item must be an Integer drawable id, otherwise this cast throws ClassCastException after
        // the superclass has already recorded the item.
        super.addItem(item, enabled);
        cells.add((Integer)item);

    }

    public int getCount() {
        return this.cells.size();//返回我们cells集合的长度
    }

    public Object getItem(int position) {
        return this.cells.get(position);

    }

    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Recycled cells reuse the holder stored in the tag, so findViewById runs only when a cell
        // is first inflated.
        if (convertView == null) {

            //布局我们写个navigation_gvitem,
            convertView = inflater.inflate(R.layout.navigation_gvitem, null);
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.tv_sort);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_sort);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        //navigation_gvitem 中ImageView 和 TextView ，text参数也是我们一个个铺进集合中的
        holder.textView.setText(foods[position]);
        // Each cells entry is a drawable resource id set as the background, and the touch listener
        // below tints that background rather than the image content.
        holder.imageView.setBackgroundResource(this.cells.get(position));
        // A new listener replaces the old one on every bind, and it captures position, so a
        // recycled cell acts on its current position.
        holder.imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 改变为选中状态
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_SELECTED));
                        v.setBackgroundDrawable(v.getBackground());
                        break;
                    // Moving the finger keeps the darkened tint until the gesture is released or
                    // cancelled.
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 回复未选中状态
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                        v.setBackgroundDrawable(v.getBackground());

                        break;
                    case MotionEvent.ACTION_UP:
                        //监听点击
                        v.getBackground().setColorFilter(new ColorMatrixColorFilter(BT_NOT_SELECTED));
                        v.setBackgroundDrawable(v.getBackground());
                        // These three flags are reset before every navigation so the opened screen
                        // starts from the same shared state whichever cell was tapped.
                        baseApplication.tag=null;
                        baseApplication.isSort=true;
                        baseApplication.iscoupons=true;
                        // Maps each position to one target: 0 calls showall with 1, 1 opens
                        // NewSellerlistActivity, 2 uses 34, 3 uses 36, 4 uses 4 and 5 uses -1.
                        // Positions above 5 restore the tint but do not navigate.
                        switch (position) {
                            case 0:
                                UIHelper.showall(context, 1);
                                break;
                            case 1:
                                context.startActivity(new Intent(context, NewSellerlistActivity.class));
                                break;
                            case 2:
                                UIHelper.showall(context, 34);
                                break;
                            case 3:
                                UIHelper.showall(context, 36);
                                break;
                            case 4:
                                UIHelper.showall(context, 4);
                                break;
                            case 5:
                                UIHelper.showall(context, -1);
                                break;
                        }
                        break;
                }
                // Consuming every event means no click listener on the icon ever fires. Navigation
                // happens on any ACTION_UP, even after the finger has moved.
                return true;

            }
        });
        return convertView;
    }

    //navigation_gvitem 对应布局中的内容（TextView和ImageView）,声明对应类型就行了
    public static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

}
