/*
 * Supplies the base adapter's row text from each SellerName, so the list must hold only SellerName
 * items.
 */
package com.ixnonia.xinlife.adapter;

import android.content.Context;

import com.ixnonia.xinlife.bean.SellerName;

import java.util.List;

/** Sellers where a coupon can be used, one name per row. */
public class SellerNameAdapter extends XialaDistanceAdapter {

	public SellerNameAdapter(Context context, List<SellerName> sellerNames) {
		super(context, sellerNames);
	}

	@Override
	protected String text(Object item) {
		return ((SellerName) item).getSellerName();
	}
}
