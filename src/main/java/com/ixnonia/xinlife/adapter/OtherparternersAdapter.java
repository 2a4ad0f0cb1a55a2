/*
 * Shows OtherParterners entries as grid cells, each with a label from getTuanName and an icon
 * chosen by getTuanType from a fixed array of eight drawables. getView inflates navigation_gvitem
 * only when no recycled cell is passed in. It keeps the cell's child views in a ViewHolder tag for
 * reuse.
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
import com.ixnonia.xinlife.bean.OtherParterners;

import java.util.List;

public class OtherparternersAdapter extends BaseAdapter {

    private List<OtherParterners> otherParterners;
    private LayoutInflater inflater;
    /**
     * The order matters: type 1 maps to index 0 and type 8 to index 7.
     */
    private int[] photoes = { R.drawable.meituan, R.drawable.nuomi, R.drawable.wowo, R.drawable.dianping,
            R.drawable.tuan800, R.drawable.qqtuan, R.drawable.yilong, R.drawable.xiecheng };
    private Context context;

    public OtherparternersAdapter(Context context, List<OtherParterners> otherParterners) {

        this.context = context;
        this.otherParterners = otherParterners;
    }

    @Override
    public int getCount() {

        return otherParterners.size();
    }

    @Override
    public Object getItem(int position) {

        return otherParterners.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 初始化页面管理器
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new cell must be built, and it is kept in the
            // field.
            inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.navigation_gvitem, null);

            // 初始化界面管理器
            holder = new ViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.tv_sort);

            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_sort);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(otherParterners.get(position).getTuanName());

        // Types are 1-based, so getTuanType() of 3 selects photoes[2]; only values 1 to 8 fall
        // inside the array.
        holder.imageView.setImageResource(photoes[otherParterners.get(position).getTuanType() - 1]);

        return convertView;
    }

    public static class ViewHolder {

        // 界面管理器
        public TextView textView;
        public ImageView imageView;
    }
}
