/*
 * Shows a three-state check box (all, some, none) as an ImageView background and remembers which
 * state it shows. The starting state comes from the showStyle styled attribute, defaulting to NO;
 * setCheckBoxType changes it later, and any value other than the three constants is treated as NO.
 */
package com.elvoro.stealthmobile.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvoro.stealthmobile.R;

public class CheckBoxImageView extends ImageView  {
    /**
     * These values match the integers read from the showStyle attribute.
     */
    public static final int ALL = 0;
    public static final int SOME = 1;
    public static final int NO = 2;

    private int mStatus = NO;

    public CheckBoxImageView(Context context) {
        this(context, null);
    }

    public CheckBoxImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.customCheckBoxStyle);
    }

    public CheckBoxImageView(Context context, AttributeSet attrs, int defStyle) {
        // The style is applied only through obtainStyledAttributes below, not passed to the
        // superclass.
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyle, 0);
        int type = typedArray.getInt(R.styleable.CustomCheckBox_showStyle, NO);
        setBackGroundType(type);
        // The TypedArray is recycled once the value is read.
        typedArray.recycle();
    }

    private void setBackGroundType(int type) {
        switch (type) {
            case ALL:
                mStatus = ALL;
                setBackgroundResource(R.drawable.list_box_full);
                break;
            case SOME:
                mStatus = SOME;
                setBackgroundResource(R.drawable.list_box_half);
               break;
            case NO:
                    mStatus = NO;
                    setBackgroundResource(R.drawable.list_box_empty);
                break;
            // Unknown values fall back to the empty box and NO, so getCheckBoxType only ever
            // returns one of the three constants.
            default:
                mStatus = NO;
                setBackgroundResource(R.drawable.list_box_empty);
                break;
        }
    }

    public int getCheckBoxType() {
        return mStatus;
    }

    public void setCheckBoxType(int buttonType){
        setBackGroundType(buttonType);
    }
}
