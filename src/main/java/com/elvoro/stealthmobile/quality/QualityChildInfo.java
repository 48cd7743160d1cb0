/*
 * Holds one selectable option inside a quality group: its index, its display name and a selected
 * flag that callers toggle.
 */
package com.elvoro.stealthmobile.quality;

public class QualityChildInfo {
    private QualityGroupInfo.QualityGroupTypeEnum mGroupType;
    /**
     * The -1 default is always replaced by the constructor, so it stays -1 only when a caller
     * passes -1.
     */
    private int mValueIndex = -1;
    private String mValueName;
    /**
     * Starts unselected; only setSelected changes it.
     */
    private boolean mIsSelected = false;

    public QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum groupType, int valueIndex, String name) {
        this.mGroupType = groupType;
        this.mValueIndex = valueIndex;
        this.mValueName = name;
    }

    public void setSelected(boolean selected) {
        this.mIsSelected = selected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setValueIndex(int index) {
        this.mValueIndex = index;
    }

    public int getValueIndex() {
        return mValueIndex;
    }

    public void setValueName(String name) {
        this.mValueName = name;
    }

    public String getValueName() {
        return mValueName;
    }
}
