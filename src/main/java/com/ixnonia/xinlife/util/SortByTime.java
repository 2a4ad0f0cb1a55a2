/*
 * Orders NotificationInfo items by get_id: ascending when isShengXu is true, descending otherwise.
 * No time value is read.
 */
package com.ixnonia.xinlife.util;

import com.ixnonia.xinlife.bean.NotificationInfo;

import java.util.Comparator;

/**
 * 排序
 */
public class SortByTime implements Comparator<NotificationInfo>
{

	/**
	 * 顺序（若取消则反序）
	 */
	private boolean isShengXu;

	public SortByTime(boolean isShengXu)
	{
		this.isShengXu = isShengXu;
	}

	@Override
	public int compare(NotificationInfo lhs, NotificationInfo rhs) {
		if(isShengXu){

				int l = lhs.get_id();
				int r = rhs.get_id();
				// Returns the id difference: ids 3 and 7 give -4, so lhs sorts first.
				return l-r;


		}else{

				int l = lhs.get_id();
				int r = rhs.get_id();
				return r-l;

		}
	}

}
