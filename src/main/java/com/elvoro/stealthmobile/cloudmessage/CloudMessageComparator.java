/*
 * Sorts cloud messages newest first by their timestamps in milliseconds.
 */
package com.elvoro.stealthmobile.cloudmessage;

import java.util.Comparator;

public class  CloudMessageComparator implements Comparator<CloudMessageStruct> {

    // 按消息时间降序排列，较新的消息排在前面
    @Override
    public int compare(CloudMessageStruct lhs, CloudMessageStruct rhs) {
        // An earlier lhs yields 1 and sorts later; equal timestamps give 0.
        return (lhs.getCalendar().getTimeInMillis() < rhs.getCalendar()
                .getTimeInMillis()) ? 1 : (lhs.getCalendar().getTimeInMillis() > rhs
                .getCalendar().getTimeInMillis()) ? -1 : 0;
    }
}
