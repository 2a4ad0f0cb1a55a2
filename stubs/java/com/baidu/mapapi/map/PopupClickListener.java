// Stand-in for Baidu map SDK's PopupClickListener: a tap on the index-th image of a PopupOverlay.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
