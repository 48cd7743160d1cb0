/*
 * Inflates the pageitem_layout resource into itself as children when it is constructed. Every
 * constructor stores the context and then calls buildSubComponent, so the frame holds the same
 * content whether it is built in code or from XML.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elvoro.stealthmobile.R;

public class PageItemLayout extends FrameLayout
{
    /**
     * Kept from the constructor but not read by buildSubComponent, which uses getContext()
     * instead.
     */
    private Context mContext;

    public PageItemLayout(Context context)
    {
        super(context);
        mContext = context;
        buildSubComponent();
    }

    public PageItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        buildSubComponent();
    }

    public PageItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
        buildSubComponent();
    }

    private void buildSubComponent()
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views are added directly under this frame,
        // so the returned view is not needed.
        li.inflate(R.layout.pageitem_layout, this, true);
    }

}
