/*
 * Gives wheel adapters observer bookkeeping and a default of no empty views, leaving the item
 * count and item views to subclasses. Subclasses call notifyDataChangedEvent or
 * notifyDataInvalidatedEvent to reach each registered observer; for WheelView, that means
 * rebinding its views or discarding them.
 */
package com.nortatra.xidi.ui.dialog.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环view adapter 基类: 管理数据观察者, 默认没有空item
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	// 数据观察者
	private List<DataSetObserver> datasetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Null leaves rows past either end of the wheel blank.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration, and an observer already present is not added
		// twice.
		if (datasetObservers == null) {
			datasetObservers = new ArrayList<>();
		}
		if (!datasetObservers.contains(observer)) {
			datasetObservers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/**
	 * 通知数据已改变, 循环view重新绑定item
	 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			// Iterating over a copy lets an observer unregister during its own callback.
			for (DataSetObserver observer : new ArrayList<>(datasetObservers)) {
				observer.onChanged();
			}
		}
	}

	/**
	 * 通知数据已失效, 循环view丢弃全部item view
	 */
	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : new ArrayList<>(datasetObservers)) {
				observer.onInvalidated();
			}
		}
	}
}
