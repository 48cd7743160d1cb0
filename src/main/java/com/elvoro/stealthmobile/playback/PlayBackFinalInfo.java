/*
 * Two public playback timing constants, each with the value 5000.
 */
package com.elvoro.stealthmobile.playback;

public class PlayBackFinalInfo
{
    //定义回退search的时间；
    public static final int PLAYBACK_MOVE_BACK_TIME = 5000;
    
    public static final long RESUME_PLAYBACK_TIME = 5000;
}
