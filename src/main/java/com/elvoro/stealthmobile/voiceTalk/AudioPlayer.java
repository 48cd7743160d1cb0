/*
 * Decodes compressed audio chunks and plays the resulting PCM through a streaming AudioTrack.
 * startPlay sets the sample rate and frame sizes for the audio kind, opens a decoder handle,
 * allocates buffers and starts the track. inputData gathers incoming bytes in an 8000-byte staging
 * buffer, decodes every whole input frame, writes the output to the track and keeps the remainder.
 * stopPlay releases the track, closes the decoder and drops the buffers, so inputData only works
 * between startPlay and stopPlay.
 */
package com.elvoro.stealthmobile.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.hik.audiocodec.AudioCodec;
import com.elvoro.stealthmobile.util.CustomLog;

public class AudioPlayer {
    private final String TAG = "AudioPlayer";

    private int mSampleRateInHz = 8000;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private AudioTrack mAudioPlayer = null;
    private int mPlayBufferSize = 0;
    private int mDecodeHandle = -1;
    private byte[] mDecOutBuffer = null;

    private final int mDataBufferSize = 8000;
    private byte[] mDataBuffer = null;
    private byte[] mDecInBuffer = null;
    private int mDecInBufferSize = 320;
    private int mDataBufferOffset = 0;

    private int mDecOutSize = 640;

    /**
     * Returns false while a track already exists. The result of initAudioFormat is ignored, so an
     * unrecognised kind keeps the previous sizes.
     */
    public boolean startPlay(int audioKind){
        if (mAudioPlayer != null) {
            return false;
        }

        //初始化数据
        initAudioFormat(audioKind);
        // stopPlay closes this handle only when it is not -1.
        mDecodeHandle = AudioCodec.getInstance().OpenAudioDecoder(audioKind);
        mDecInBuffer = new byte[mDecInBufferSize];

        mDecOutBuffer = new byte[mDecOutSize];
        mDataBuffer = new byte[mDataBufferSize];

        /* 1.获取AudioTrack所需的最小的PCM缓存（音频数据）
	     * 2.MODE_STREAM：开发者每次将需要播放的PCM音频数据写入AudioTrack，其方式是调用其write函数*/
        mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz,
                CHANNEL_CONFIG, AUDIO_FORMAT);
        CustomLog.printLogI(TAG, "minBufferSize=" + mPlayBufferSize);

        //真正的创建Audio播放对象
        try {
            mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC,
                    mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
                    mPlayBufferSize, AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        //播放对象开始播放
        try {
            mAudioPlayer.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Released and cleared so that a later startPlay is not refused as already running;
            // stopPlay then closes the decoder.
            mAudioPlayer.release();
            mAudioPlayer = null;
            stopPlay();
            return false;
        }

        CustomLog.printLogI(TAG, "start play");
        return true;
    }

    /**
     * Every step checks its own state, so this can be called when nothing is playing, and it
     * always returns true.
     */
    public boolean stopPlay() {
        if (null != mAudioPlayer) {
            // flush discards queued data that has not been played yet, so stop ends playback at
            // once instead of draining the queue.
            mAudioPlayer.flush();
            mAudioPlayer.stop();
            //手动释放
            mAudioPlayer.release();
            mAudioPlayer = null;

            CustomLog.printLogI(TAG, "stop play");
        }

        if (mDecodeHandle != -1) {
            AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
            mDecodeHandle = -1;
        }

        mDecOutBuffer = null;
        mDecInBuffer = null;

        mDataBuffer = null;
        // Resetting the offset makes the next session start with an empty staging buffer.
        mDataBufferOffset = 0;
        return true;
    }

    //输入音频数据，解码后播放
    public int inputData(byte[] audioData, int iLen){
        int iReturn = -1;
        // A chunk larger than 1600 bytes, or one that would overflow the staging buffer, is
        // rejected with -1 and nothing is stored.
        if ((iLen > 1600) || (mDataBufferOffset + iLen > mDataBuffer.length)) {
            return iReturn;
        }

        System.arraycopy(audioData, 0, mDataBuffer, mDataBufferOffset, iLen);
        mDataBufferOffset += iLen;

        // Example for kind 1 (160-byte frames): an offset of 500 gives 3 frames; bytes 0 to 479
        // are decoded and 20 bytes are left over.
        int iFrames = (mDataBufferOffset / mDecInBufferSize);
        CustomLog.printLogI(TAG, "input data frames: " + iFrames);

        for (int i = 0; i < iFrames; i++) {
            //将一块数据copy到另外一块
            System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);

            //解码将输入的数据完成解码
            int iOutSize = AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
            // Only the byte count the decoder reports is written to the track.
            mAudioPlayer.write(mDecOutBuffer, 0, iOutSize);
            mDataBufferOffset -= mDecInBufferSize;
        }

        //将未解码的剩余数据移到缓冲区开头
        if (iFrames > 0 && mDataBufferOffset > 0) {
            // The leftover tail is moved to index 0; when no frame was decoded the data is already
            // at the front and is left in place.
            System.arraycopy(mDataBuffer, iFrames * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);
        }

        return 0;
    }

    /**
     * Kind 0 uses 16 kHz with 80-byte input frames and 1280 bytes of PCM out; kinds 1 and 2 use 8
     * kHz with 160 in and 320 out; kind 3 uses 8 kHz with 80 in and 640 out. Any other kind
     * returns false and changes nothing.
     */
    protected boolean initAudioFormat(int audioKind) {
        boolean bResult = true;

        if (0 == audioKind) {
            mSampleRateInHz = 16000;
            mDecInBufferSize = 80;
            mDecOutSize = 1280;
        }
        else if ((1 == audioKind) || (2 == audioKind)) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 160;
            mDecOutSize = 320;
        }
        else if (3 == audioKind) {
            mSampleRateInHz = 8000;
            mDecInBufferSize = 80;
            mDecOutSize = 640;
        }
        else {
            return false;
        }

        CustomLog.printLogI(TAG, "Dec in buffer size: " + mDecInBufferSize + "  Dec out buffer size: " + mDecOutSize);

        return bResult;
    }
}
