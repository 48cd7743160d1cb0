/*
 * Draws a horizontal row of page marks, one child per page, and tracks which pages show as
 * selected. mItemCount, mSelectIndex and mSelectedList are shared state: buildItems recreates
 * every child and prunes the selection to the new count, then updateSelected copies the selection
 * onto each child's selected state. The text and drawable setters change existing children in
 * place without a rebuild.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvoro.stealthmobile.R;

import java.util.ArrayList;

/**
 * A row of page marks, one PageItemLayout per page; the mark of the selected page is in the
 * selected state of the item drawable. XML attributes come from the PageIndicator styleable.
 */
public class PageIndicatorsView extends LinearLayout {
	private int mItemCount = 0;
	private int mSelectIndex = 0;
	private boolean mIsMultiSelectable = false;
	private boolean mIsShowPageNumber = false;
	private int mItemDrawable = R.drawable.pageindicators_selector;
	private final ArrayList<PageItemLayout> mItems = new ArrayList<PageItemLayout>();
	/**
	 * Indices of the marked pages; mSelectIndex is the page selected last.
	 */
	private final ArrayList<Integer> mSelectedList = new ArrayList<Integer>();

	public PageIndicatorsView(Context context) {
		super(context);
		init();
	}

	public PageIndicatorsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read before init so the first buildItems uses the XML values; the page-number flag has
		// no attribute here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		mSelectIndex = a.getInt(R.styleable.PageIndicator_currentPage, 0);
		mItemCount = a.getInt(R.styleable.PageIndicator_totalPages, 0);
		mIsMultiSelectable = a.getBoolean(R.styleable.PageIndicator_isMultiSelect, false);
		mItemDrawable = a.getResourceId(R.styleable.PageIndicator_itemDrawable, R.drawable.pageindicators_selector);
		a.recycle();
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		buildItems();
	}

	/**
	 * Rebuilds the marks; the selection is kept when it is still a page, else it goes to page 0.
	 */
	public void setItemCount(int count) {
		if (count < 0) {
			count = 0;
		}
		mItemCount = count;
		buildItems();
	}

	/**
	 * Single-select mode selects only this page; multi-select mode adds it to the selected pages.
	 */
	public void setSelectIndex(int index) {
		mSelectIndex = index;
		if (!mIsMultiSelectable) {
			mSelectedList.clear();
		}
		// The check keeps indices unique; an index outside the pages is kept and marks nothing.
		if (!mSelectedList.contains(index)) {
			mSelectedList.add(index);
		}
		updateSelected();
	}

	public void setMultiSelectable(boolean multi) {
		mIsMultiSelectable = multi;
		// Leaving multi-select narrows the selection to the page selected last; turning it on
		// keeps the current marks.
		if (!multi) {
			mSelectedList.clear();
			mSelectedList.add(mSelectIndex);
			updateSelected();
		}
	}

	public void setIsShowPageNumber(boolean show) {
		mIsShowPageNumber = show;
		for (int i = 0; i < mItems.size(); i++) {
			setItemText(mItems.get(i), i);
		}
	}

	public void setItemDrawable(int drawableId) {
		mItemDrawable = drawableId;
		for (PageItemLayout item : mItems) {
			item.findViewById(R.id.liveview_pageindicator_item_layout).setBackgroundResource(mItemDrawable);
		}
	}

	private void buildItems() {
		removeAllViews();
		mItems.clear();
		// Example: shrinking from 5 pages to 3 with page 4 selected moves mSelectIndex to 0, drops
		// 4 from the list and adds 0.
		if (mSelectIndex >= mItemCount || mSelectIndex < 0) {
			mSelectIndex = 0;
		}
		// Walks backwards because remove(int) removes by position, and removing shifts only the
		// entries already visited.
		for (int i = mSelectedList.size() - 1; i >= 0; i--) {
			if (mSelectedList.get(i) >= mItemCount) {
				mSelectedList.remove(i);
			}
		}
		// The current page is always among the marks after a rebuild.
		if (!mSelectedList.contains(mSelectIndex)) {
			mSelectedList.add(mSelectIndex);
		}
		for (int i = 0; i < mItemCount; i++) {
			PageItemLayout item = new PageItemLayout(getContext());
			item.findViewById(R.id.liveview_pageindicator_item_layout).setBackgroundResource(mItemDrawable);
			setItemText(item, i);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER_VERTICAL;
			addView(item, p);
			mItems.add(item);
		}
		updateSelected();
	}

	private void setItemText(PageItemLayout item, int index) {
		TextView text = item.findViewById(R.id.liveview_pageindicator_item_text);
		if (mIsShowPageNumber) {
			// Shown numbers start at 1, so mark 0 reads "1".
			text.setText(String.valueOf(index + 1));
			text.setVisibility(View.VISIBLE);
		} else {
			text.setText("");
			// GONE rather than INVISIBLE, so a hidden label takes no room in the mark.
			text.setVisibility(View.GONE);
		}
	}

	private void updateSelected() {
		for (int i = 0; i < mItems.size(); i++) {
			// A mark is selected exactly when its position is in the list.
			mItems.get(i).setSelected(mSelectedList.contains(i));
		}
	}
}
