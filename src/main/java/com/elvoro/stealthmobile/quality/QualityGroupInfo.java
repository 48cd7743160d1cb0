/*
 * Describes one quality setting group, such as stream or resolution. It holds a display name, the
 * current value's name, the index of the chosen child and the list of QualityChildInfo options.
 */
package com.elvoro.stealthmobile.quality;

import java.util.ArrayList;

public class QualityGroupInfo {
    private String mName = "";
    private String mValueName = "";
    private QualityGroupTypeEnum mGroupType;
    /**
     * -1 means no child is chosen yet; nothing here checks it against the child list's size, so
     * callers must keep it in range.
     */
    private int mSelectedIndex = -1;
    private ArrayList<QualityChildInfo> mChildList = new ArrayList<>();

    public enum QualityGroupTypeEnum {
        STREAM, RESOLUTION, FRAMERATE, BITRATE,
    }
    public QualityGroupInfo(String name, String valueName, QualityGroupTypeEnum groupType, ArrayList<QualityChildInfo> childList) {
        this.mName = name;
        this.mGroupType = groupType;
        // The caller's list itself replaces the empty default, and getChild returns that same
        // list, so edits through either side affect this group.
        this.mChildList = childList;
        this.mValueName = valueName;
    }

    public QualityGroupTypeEnum getGroupType() {
        return mGroupType;
    }

    public void setGroupName(String name) {
        this.mName = name;
    }

    public String getGroupName() {
        return mName;
    }

    public void setValueName(String name) {
        this.mValueName = name;
    }

    public String getValueName() {
        return mValueName;
    }

    public void setSelectedIndex(int index) {
        this.mSelectedIndex = index;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public ArrayList<QualityChildInfo> getChild() {
        return mChildList;
    }
}
