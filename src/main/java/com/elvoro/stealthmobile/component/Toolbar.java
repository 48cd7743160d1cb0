/*
 * A horizontally scrolling toolbar that builds one image button per item description and sizes
 * items so that at most five fill the given width. createToolbar replaces any earlier content,
 * wrapping each button in a vertical cell inside a single horizontal row; every button click goes
 * through one shared listener to the optional item click listener. Buttons are later found by
 * their action value to change their selected or enabled state. Layout, scroll and visibility
 * changes report the scroll offset and scrollable range to a scroll callback, which must be set
 * before the view is first laid out, scrolled or shown.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Toolbar extends HorizontalScrollView {

    /**
     * Number of items that fit in the visible width; longer lists overflow and scroll.
     */
    private final static int MAX_ITEMCOUNT_ONE_SHEET = 5;

    private ArrayList<ItemData> mItemDataList;
    private LinearLayout mContentLinearLayout;
    private int mToolbarHeight;

    /**
     * Width of each item cell, computed in createToolbar with integer division before being stored
     * as a float.
     */
    private float mItemWidth;

    /**CallBack*/
    private OnItemClickListener mOnItemClickListener;
    private ScrollCallBack mScrollCallBack;

    /**
     * The cast holds because createToolbar only attaches this listener to ActionImageButton
     * instances. Every action value is forwarded, and nothing happens when no item click listener
     * is set.
     */
    private View.OnClickListener mToolbarItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActionImageButton button = (ActionImageButton) v;
            switch (button.getItemData().getActionID()) {
                case CAPTURE_PIC:
                case RECORD:
                case PTZ:
                case QUALITY:
                case STOP_ALL:
                case VOICE_TALK:
                case ALARM:
                case PLAY_PAUSE:
                case SOUND:
                case ENLARGE:
                case DELETE_IMAGE:
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(button);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public enum ACTION_ENUM {
        CAPTURE_PIC, RECORD, PTZ, QUALITY, STOP_ALL, VOICE_TALK, ALARM, PLAY_PAUSE, SOUND, ENLARGE,DELETE_IMAGE
    }

    /**
     * Pairs an action with the drawable resource used as the button background.
     */
    public static class ItemData {
        ACTION_ENUM mActionID;
        private int mResID;

        public ItemData(ACTION_ENUM actionID, int resID) {
            mActionID = actionID;
            mResID = resID;
        }

        public ACTION_ENUM getActionID() {
            return mActionID;
        }

        public int getResID() {
            return mResID;
        }
    }

    /**
     * Vertical cell holding one horizontally centered button; getActionImageButton returns null
     * until initContent has run.
     */
    private class ItemLayout extends LinearLayout {

        private ActionImageButton button;

        public ItemLayout(Context context) {
            super(context);
            initLayout();
        }

        public ItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout();
        }

        private void initLayout() {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setPadding(0, 0, 0, 0);
            super.setOrientation(LinearLayout.VERTICAL);
        }

        public void initContent(ItemData itemData) {
            button = new ActionImageButton(getContext());
            button.setBackgroundResource(itemData.getResID());
            button.setItemData(itemData);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            super.addView(button, params);
        }

        public ActionImageButton getActionImageButton() {
            return button;
        }
    }

    /**
     * Image button that carries its ItemData, so click handling and lookups can read its action.
     */
    public static class ActionImageButton extends ImageButton {

        private ItemData mItemData;

        public ActionImageButton(Context context) {
            super(context);
        }

        public ActionImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ActionImageButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public void setItemData(ItemData itemData) {
            mItemData = itemData;
        }

        public ItemData getItemData() {
            return mItemData;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ActionImageButton button);
    }

    public Toolbar(Context context) {
        super(context);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Removes the previous buttons and empties the previously passed list object itself, then
     * rebuilds from datalist. With width 1000 and 3 items each cell is 1000 / 3 = 333; with 7
     * items it is (1000 + 1) / 5 = 200, so five cells fill the view and the rest scroll. An empty
     * list throws ArithmeticException from the division.
     */
    public void createToolbar(ArrayList<ItemData> datalist, int width, int height) {
        cleanToolbar();

        mToolbarHeight = height;

        mItemDataList = datalist;

        if (mItemDataList.size() > MAX_ITEMCOUNT_ONE_SHEET) {
            mItemWidth = (width + 1) / MAX_ITEMCOUNT_ONE_SHEET;
        } else {
            mItemWidth = width / mItemDataList.size();
        }

        for (ItemData d : mItemDataList) {
            ItemLayout itemLayout = new ItemLayout(getContext());
            itemLayout.initContent(d);
            // Each cell takes the full toolbar height and the computed width truncated to an int.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) mItemWidth, mToolbarHeight);
            mContentLinearLayout.addView(itemLayout, params);
            itemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
        }
    }

    public void setOnItemsClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** Set the selected state of a specified image button. */
    public void setActionImageButtonSelected(ACTION_ENUM action, boolean selected) {
        ActionImageButton button = null;

        // Scans all cells and keeps the last match, so with duplicate actions only the last button
        // changes; no match leaves every button unchanged.
        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout layout = (ItemLayout) mContentLinearLayout.getChildAt(i);
            ActionImageButton imageButton = layout.getActionImageButton();
            if (imageButton.getItemData().getActionID() == action) {
                button = layout.getActionImageButton();
            }
        }

        if (button != null) {
            button.setSelected(selected);
        }
    }

    /** Set the enable state of a specified image button. */
    public void setActionImageButtonEnable(ACTION_ENUM action, boolean enabled) {
        ActionImageButton button = null;

        // Same lookup as for the selected state: the last button with this action wins, and an
        // absent action is ignored.
        for (int i = 0; i < mContentLinearLayout.getChildCount(); i++) {
            ItemLayout layout = (ItemLayout) mContentLinearLayout.getChildAt(i);
            ActionImageButton imageButton = layout.getActionImageButton();
            if (imageButton.getItemData().getActionID() == action) {
                button = layout.getActionImageButton();
            }
        }

        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    private void cleanToolbar() {
        mContentLinearLayout.removeAllViews();

        if (mItemDataList != null) {
            mItemDataList.clear();
        }
    }

    private void init(Context c) {
        // Only the single horizontal row is added here, since a HorizontalScrollView accepts one
        // direct child.
        super.removeAllViews();
        mContentLinearLayout = new LinearLayout(getContext());
        mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLinearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        super.addView(mContentLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // range is the content width minus the view width, the largest scroll offset: content 1400
        // wide in a 1000-wide view gives 400, and it is negative when the content is narrower.
        // scrollY is always 0.
        mScrollCallBack.onScroll(getScrollX(), 0, mContentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reports after each layout so the callback gets the range once the row is measured, even
        // without scrolling.
        mScrollCallBack.onScroll(getScrollX(), 0, mContentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only becoming visible triggers a report; hiding does not.
        if (visibility == View.VISIBLE) {
            mScrollCallBack.onScroll(getScrollX(), 0, mContentLinearLayout.getMeasuredWidth() - getMeasuredWidth());
        }
    }

    public void setOnScrollCallBack(ScrollCallBack callback) {
        mScrollCallBack = callback;
    }

    public interface ScrollCallBack {
        void onScroll(int scrollX, int scrollY, int range);
    }
}
