/*
 * Captures microphone PCM, encodes it for the chosen audio kind and passes each encoded block to a
 * registered AudioDataCallBack. startRecord sizes the buffers through initAudioFormat, creates an
 * AudioRecord, registers this object for a notification every mPeriodInFrames frames, opens an
 * encoder and starts recording. Each onPeriodicNotification reads one period, encodes it and calls
 * the callback. stopRecord stops and releases the recorder, clears the callback and closes the
 * encoder; because it, the notification handler and setAudioDataCallBack are synchronized on the
 * instance, none of them runs at the same time as another.
 */
package com.elvoro.stealthmobile.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.hik.audiocodec.AudioCodec;
import com.elvoro.stealthmobile.util.CustomLog;

public class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener{
    private final String TAG = "AudioRecoder";

    //instance fields

    private int mSampleRateInHz = 8000;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Initialisers run in order from the default 8000 Hz: the buffer is 8000 * 16 = 128000 bytes,
     * which is 8 seconds of mono 16-bit audio.
     */
    private int mBufferSizeBytes = (mSampleRateInHz * 16);
    /**
     * By default a period is 8000 / 25 = 320 frames (40 ms), and mBuffLen is 640 bytes because
     * each mono 16-bit frame takes 2 bytes.
     */
    private int mPeriodInFrames = mSampleRateInHz / 25 * 1;

    //mBuffLen拷贝的字节
    private int mBuffLen = mPeriodInFrames * 2;
    private AudioRecord mAudioRecorder = null;

    //录制数据的缓存区
    private byte[] mAudioBuffer = null;

    private AudioDataCallBack mDataCallBack = null;

    private int mEncoderHandle = -1;

    private byte[] mEncOutBuffer = null;

    /**
     * The encoder output buffer is sized to one period of raw PCM, the same as the read buffer.
     */
    private int mEncOutBufferSize = mPeriodInFrames * 2;
    /**
     * This fixed per-kind length is what the callback receives as iDataLen.
     */
    private int mEncOutSize = 160;

    /**
     * Returns false while a recorder already exists; the result of initAudioFormat is ignored, so
     * an unrecognised kind keeps the previous settings.
     */
    public boolean startRecord(int audioKind){
        if (null != mAudioRecorder) {
            return false;
        }

        //录制前重新设置录制的编码格式，编码后的数据大小，判断AudioKind语音信道类型
        initAudioFormat(audioKind);

        /* 麦克风数据大小：
         * 1.录制使用的音频源：麦克风
         * 2.设置录制的音频采样率,每秒钟能够采集的样本数
         * 3.描述音频通道的常量：单声道
         * 4.音频数据编码位数格式：16位PCM
         * 5.存储缓冲区的大小（音频数据）
         */
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        CustomLog.printLogI(TAG, "minBufferSize=" + minBufferSize);

        // The recorder buffer uses mBufferSizeBytes; the platform minimum computed above is only
        // logged.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRateInHz,
                         CHANNEL_CONFIG, AUDIO_FORMAT,
                         mBufferSizeBytes);

        // On failure the recorder is released before the encoder is opened, so there is nothing
        // else to undo.
        if (AudioRecord.STATE_INITIALIZED != mAudioRecorder.getState()) {
            CustomLog.printLogI(TAG, "mAudioRecorder is not initialized!");
            mAudioRecorder.release();
            mAudioRecorder = null;
            return false;
        }

        mAudioBuffer=new byte[mBuffLen];

        if (null == mAudioBuffer) {
            CustomLog.printLogI(TAG, "To new AudioBuffer failed!");
            mAudioRecorder = null;
            return false;
        }
        /*设置录制通知监听器：
         * 网络传输使用AudioRecord的setRecordPositionUpdateListener方法，并实现OnRecordPositionUpdateListener监听器*/
        mAudioRecorder.setRecordPositionUpdateListener(this);
        //设置mAudioRecorder每录制完mPeriodInFrames帧音频数据时就会触发的OnRecordPositionUpdateListener事件(通知标志)
        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);

        // stopRecord closes this handle only when it is 0 or greater.
        mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(audioKind);

        mEncOutBuffer = new byte[mEncOutBufferSize]; //编码数据缓冲

        //开始录制
        mAudioRecorder.startRecording();
        //执行完录制对象后进行调用此方法
        mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
        // The single read just above takes one buffer of samples that is neither encoded nor
        // passed to the callback.
        CustomLog.printLogI(TAG, "start record");
        return true;
    }

    public synchronized int stopRecord() {
        /* 停止录制并释放AudioRecord资源，关闭编码器 */
        if (null != mAudioRecorder) {
            //停止录制&设置停止录制
            mAudioRecorder.stop();
            //定时执行的监听器设置为null
            mAudioRecorder.setRecordPositionUpdateListener(null);
            //手动释放录制对象
            mAudioRecorder.release();
            mAudioRecorder = null;
            CustomLog.printLogI(TAG, "stop record");
            // The callback is cleared only when a recorder existed, so setAudioDataCallBack has to
            // be called again for each new session.
            mDataCallBack = null;
        }

        //抓取完毕后关闭编码器
        if (mEncoderHandle >= 0) {
            AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
            mEncoderHandle = -1;
        }

        mEncOutBuffer = null;
        return 0;
    }

    //标记监听器
    @Override
    public void onMarkerReached(final AudioRecord recorder) {
    }

    //周期监听器
    @Override
    public synchronized void onPeriodicNotification(final AudioRecord recorder) {
        CustomLog.printLogI("TAG", "onPeriodicNotification");

        // Each notification reads at most one period, which is mBuffLen bytes.
        if (recorder != null) {
            /* 1.抓取音频数据
             * 2.原始录音进行编码压缩*/
            int iInSize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
            // Samples are encoded only when bytes were read and a callback is set; otherwise they
            // are dropped.
            if ((iInSize > 0) && (mDataCallBack != null)) {
                int iOutSize = AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, iInSize, mEncOutBuffer);
                CustomLog.printLogI("TAG", "insize: " + iInSize + " outsize: " + iOutSize);
                // The callback receives mEncOutSize, the fixed size for the kind (160 bytes for
                // kinds 1 and 2), not iOutSize.
                mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
            }
        }
    }

    /**
     * Being synchronized, a change of callback waits until any notification in progress has
     * finished.
     */
    public synchronized void setAudioDataCallBack(AudioDataCallBack dataCbf) {
        mDataCallBack = dataCbf;
    }

    //根据语音信道类型设置采样率和缓冲区大小
    protected boolean initAudioFormat(int audioKind) {
        boolean bResult = true;
        int iSamplePerFrame = 320;
        if (audioKind == 0) {
            mSampleRateInHz = 16000;
            mEncOutSize = 80;
            iSamplePerFrame = 1280;
        }
        else if ((audioKind == 1) || (audioKind == 2)) {
            mSampleRateInHz = 8000;
            mEncOutSize = 160;
            iSamplePerFrame = 320;
        }
        else if (audioKind == 3) {
            mSampleRateInHz = 8000;
            mEncOutSize = 80;
            iSamplePerFrame = 640;
        }
        else {
            return false;
        }
        mBufferSizeBytes = (mSampleRateInHz * 16);
        mPeriodInFrames = iSamplePerFrame / 2;
        mBuffLen = mPeriodInFrames * 2;
        mEncOutBufferSize = mPeriodInFrames * 2;
        return bResult;
    }

    /**
     * Called from onPeriodicNotification while the recorder's lock is held; the buffer is reused
     * on every period.
     */
    public interface AudioDataCallBack {
        public void onAudioDataCallBack(byte[] pData, int iDataLen);
    }
}
