package com.nortatra.xidi.ui.dialog.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环view adapter
 *
 */
public interface WheelViewAdapter {
	/**
	 * DateWheelTextAdapter.getItem returns null for indexes outside 0..getItemsCount()-1.
	 */
	int getItemsCount();

	/**
	 * 获得一个View cell
	 * @param index item index 当前所在的位置
	 * @param convertView 当前要载入的convertView
	 * @param parent the parent ViewGroup
	 * @return the View that corresponds to the data at the specified position
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获得一个空的item View
	 * @param convertView 当前要载入的convertView
	 * @param parent the parent ViewGroup
	 * @return the View represents empty item view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 为当前循环view注册一个数据观察者
	 * @param observer the observer to be registered
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Pass the same observer instance that was registered.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
