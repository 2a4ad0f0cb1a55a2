package com.ixnonia.xinlife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnonia.bingo.R;
import com.ixnonia.xinlife.bean.SellerName;

import java.util.List;

/** Sellers where a coupon can be used, one name per row. */
public class SellerNameAdapter extends BaseAdapter {

	private Context context;
	private List<SellerName> sellerNames;

	public SellerNameAdapter(Context context, List<SellerName> sellerNames) {
		this.context = context;
		this.sellerNames = sellerNames;
	}

	@Override
	public int getCount() {
		return sellerNames.size();
	}

	@Override
	public Object getItem(int position) {
		return sellerNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.xiala_item, parent, false);
		((TextView) convertView.findViewById(R.id.xiala_item_text))
				.setText(sellerNames.get(position).getSellerName());
		return convertView;
	}
}
