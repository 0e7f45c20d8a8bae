package com.nordaza.code.activity.pay;

/**
 * 评分回调接口
 * 
 */
public interface RatingListener {

	/**
	 * 当评分改变时调用
	 */
	public void onScoreChanged(int position, int value, int scores, float scoreIndex);
}
