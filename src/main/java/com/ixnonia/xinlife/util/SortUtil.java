/*
 * Orders SellerInfo items by the distance string parsed as a double: ascending when isUp is true,
 * descending when false. Equal distances compare as 0.
 */
package com.ixnonia.xinlife.util;

import com.ixnonia.xinlife.bean.SellerInfo;

import java.util.Comparator;

public class SortUtil implements Comparator<SellerInfo> {

	private boolean isUp;
	
	public SortUtil(boolean isUp){
		this.isUp = isUp;
	}
	@Override
	public int compare(SellerInfo lhs, SellerInfo rhs) {
		int result=1;
		if(isUp){
			 // With distances "1.5" and "2.0" the difference is -0.5, giving -1 here, so lhs sorts
			 // first. A distance that is not numeric makes parseDouble throw NumberFormatException
			 // out of compare.
			 if(Double.parseDouble(lhs.getDistance())-Double.parseDouble(rhs.getDistance())>0){
				 result= 1;
			 }else if(Double.parseDouble(lhs.getDistance())-Double.parseDouble(rhs.getDistance())<0){
				 result=-1;
			 }else{
				 result=0;
			 }
		}else{
			if(Double.parseDouble(lhs.getDistance())-Double.parseDouble(rhs.getDistance())>0){
				 result= -1;
			 }else if(Double.parseDouble(lhs.getDistance())-Double.parseDouble(rhs.getDistance())<0){
				 result=1;
			 }else{
				 result=0;
			 }
		}

		return result;
	}

}
