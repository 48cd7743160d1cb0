/*
 * Holds the state of one device channel (name, number, type, stream type, enable and play state,
 * and the views bound to it) and drives its stream configuration. The constructor wires a
 * StreamConfig to three private callbacks. Each callback logs in to the owning DeviceInfo, makes
 * an HCNetSDK request for this channel and logs out again. getAbility copies capabilities and the
 * current quality level from that StreamConfig into the inner ChannelStreamInfo. setQualityLevel
 * writes a preset level or custom stream parameters back, adjusts the stream type and saves the
 * channel to the database. setDevice must be called before any callback runs, because each
 * callback dereferences mDevice.
 */
package com.elvoro.stealthmobile.devicemanager;

import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.elvoro.stealthmobile.R;
import com.elvoro.stealthmobile.global.GlobalAppManager;
import com.elvoro.stealthmobile.global.GlobalApplication;
import com.elvoro.stealthmobile.quality.QualityControl;
import com.elvoro.stealthmobile.util.CustomLog;
import com.elvoro.stealthmobile.util.FinalInfo;
import com.elvoro.stealthmobile.util.NetStatusUtil;
import com.elvoro.stealthmobile.util.StringByteUtils;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.IntValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only isChannelPlaying and setPlaying are synchronized; all other fields are read and written
 * without locking.
 */
public class ChannelInfo
{
    public static final String TAG = "ChannelInfo";

    private DeviceInfo mDevice = null;
    private View mChannelView = null;
    private View mFavoriteView = null;
    /**
     * Derived from mLivePlayingCount inside setPlaying and not assigned anywhere else.
     */
    private boolean mIsPlaying = false;
    private int mLivePlayingCount = 0;    // 0:not playing,  other:playing
    private boolean mIsSelected = false;
    private String mName = "";
    private boolean mIsNameUpdated = false;
    private int mChannelNo = -1;
    private boolean mEnable = true;
    private int mStreamType = FinalInfo.SUBSTREAM;    // 1:substream 0: main stream
    private int mChannelType = FinalInfo.CHANNEL_TYPE_DIGIT;    // 0:ip
    private long mDeviceID = -1;
    /**
     * Final, and getCompressCFG returns this same object, so every caller that fills or reads it
     * shares one instance per channel.
     */
    private final NET_DVR_COMPRESSIONCFG_V30 mCompressCfg = new NET_DVR_COMPRESSIONCFG_V30();
    private boolean mIsAbilityDefault = false;
    private REALPLAY_OPEN_TYPE_ENUM mRealPlayOpenType = REALPLAY_OPEN_TYPE_ENUM.NORMAL;

    /**
     * Filled by getAbility and read through getAbilityAndStreamInfo. For level 3, setQualityLevel
     * edits its current StreamPara in place.
     */
    private final ChannelStreamInfo mChannelStreamInfo = new ChannelStreamInfo();
    private StreamConfig mStreamConfig = null;
    private boolean mIsCompressSuccess = false;
    private boolean mIsHavePlayFile = false;

    /**
     * StreamConfig receives the channel number as it is here. The callbacks read the mChannelNo
     * field, so a later setChannelNo changes what they request but not the number StreamConfig was
     * built with.
     */
    public ChannelInfo(long deviceID, String name, int channelType, int num, boolean isEnable)
    {
        mName = name;
        setChannelType(channelType);
        mChannelNo = num;
        mEnable = isEnable;
        mDeviceID = deviceID;
        mStreamConfig = new StreamConfig(mChannelNo,
            new IGetVideoAbility()
            {
                @Override
                public String GetVideoAbilityImpl(int nChannel)
                {
                    return getVideoAbility(nChannel);
                }
            },
            new IGetCompressInfo()
            {
                @Override
                public int GetCompressInfoImpl(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg)
                {
                    return getCompressInfo(nChannel, compressCfg);
                }
            },
            new ISetCompressInfo()
            {
                @Override
                public int SetCompressInfoImpl(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg)
                {
                    return setCompressInfo(nChannel, compressCfg);
                }
            });

    }

    public void setDevice(DeviceInfo d)
    {
        mDevice = d;
    }

    public DeviceInfo getDevice()
    {
        return mDevice;
    }

    public void setbindItemView(View v)
    {
        mChannelView = v;
    }

    public View getTagView()
    {
        return mChannelView;
    }

    public void setFavoriteBindItemView(View v)
    {
        mFavoriteView = v;
    }

    public View getFavoriteBindItemView()
    {
        return mFavoriteView;
    }

    public long getDeviceID()
    {
        return mDeviceID;
    }

    public void setDeviceID(long id)
    {
        mDeviceID = id;
    }

    public void setName(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Zero-type channels and renamed channels (isUpdated true) return channelName unchanged.
     * Otherwise the result is the localized kCamera label, a space and channelName, prefixed with
     * "Ip" for digit-type channels. For example, an unrenamed digit channel named "5" gives "Ip" +
     * label + " 5", while a non-digit, non-zero type gives label + " 5".
     */
    public static String getChannelName(int channelType, String channelName, boolean isUpdated)
    {
        String orgName = "";
        if (FinalInfo.CHANNEL_TYPE_ZERO == channelType)
        {
            orgName += channelName;
        }
        else
        {
            if (isUpdated)
                orgName += channelName;
            else
            {
                String label = GlobalApplication.getInstance().getApplicationContext().getResources()
                    .getString(R.string.kCamera);
                StringBuilder builder = new StringBuilder();
                if (FinalInfo.CHANNEL_TYPE_DIGIT == channelType)
                {
                    builder.append("Ip");
                }
                label = String.format(label + " " + channelName);
                builder.append(label);
                orgName += builder.toString();
            }

        }
        return orgName;
    }

    public int getChannelType()
    {
        return mChannelType;
    }

    public void setChannelType(int type)
    {
        mChannelType = type;
    }

    public void setEnable(boolean isEnable)
    {
        mEnable = isEnable;
    }

    public boolean isEnable()
    {
        return mEnable;
    }

    public void setStreamType(int streamType)
    {
        mStreamType = streamType;
    }

    public int getStreamType()
    {
        return mStreamType;
    }

    public void setChannelNo(int num)
    {
        mChannelNo = num;
    }

    public int getChannelNo()
    {
        return mChannelNo;
    }

    public synchronized boolean isChannelPlaying()
    {
        return mIsPlaying;
    }

    /**
     * Reference-counts live plays. Each true adds one and each false removes one, the count is
     * clamped at zero, and mIsPlaying is true while the count is above zero. For example, true,
     * true, false leaves the count at 1 and the channel still playing. A false at count zero is
     * absorbed by the clamp.
     */
    public synchronized void setPlaying(boolean playing)
    {
        if (playing)
        {
            mLivePlayingCount++;
        }
        else
        {
            mLivePlayingCount--;
        }

        if (mLivePlayingCount < 0)
        {
            mLivePlayingCount = 0;
        }

        if (mLivePlayingCount > 0)
        {
            mIsPlaying = true;
        }
        else
        {
            mIsPlaying = false;
        }
    }

    public void setSelected(boolean sel)
    {
        mIsSelected = sel;
    }

    public boolean isSelected()
    {
        return mIsSelected;
    }

    public NET_DVR_COMPRESSIONCFG_V30 getCompressCFG()
    {
        return mCompressCfg;
    }

    public static enum REALPLAY_OPEN_TYPE_ENUM
    {
        NORMAL,
        CODE_COMPRESS
    }

    public void setRealPlayOpenType(REALPLAY_OPEN_TYPE_ENUM type)
    {
        mRealPlayOpenType = type;
    }

    public REALPLAY_OPEN_TYPE_ENUM getRealPlayOpenType()
    {
        return mRealPlayOpenType;
    }

    public void setIsAbilityDefault(boolean isDefault)
    {
        mIsAbilityDefault = isDefault;
    }

    public boolean isAbilityDefault()
    {
        return mIsAbilityDefault;
    }

    /**
     * Writes compressCfg to the device for mChannelNo using a fresh login, and logs out after both
     * SDK outcomes. Returns 0 on success and also when login fails, where only the log records the
     * failure. A failed SDK call returns NET_DVR_GetLastError.
     */
    private int setCompressInfo(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg)
    {
        int lastError = 0;
        if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == mDevice.login(false))
        {
            CustomLog.printLogE(TAG, "SetCompressInfo device invalide : " + mDevice.getName());
        }
        else
        {
            if( !HCNetSDK.getInstance().NET_DVR_SetDVRConfig(mDevice.getUserID(), HCNetSDK.NET_DVR_SET_COMPRESSCFG_V30, mChannelNo,
                compressCfg) )
            {
                mDevice.logout();
                lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            }
            else
            {
                mDevice.logout();
            }
        }
        return lastError;
    }

    /**
     * Same login and logout pattern as setCompressInfo. It also records in mIsCompressSuccess
     * whether the read worked, and getAbility relies on that flag.
     */
    private int getCompressInfo(int nChannel, NET_DVR_COMPRESSIONCFG_V30 compressCfg)
    {
        int lastError = 0;
        if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == mDevice.login(false))
        {
            CustomLog.printLogE(TAG, "GetCompressInfo device invalide : " + mDevice.getName());
            // A failed login returns 0 just as success does, so only isGetCompressSuccess tells
            // the two apart.
            setCompressSuccess(false);
        }
        else
        {
            if( !HCNetSDK.getInstance().NET_DVR_GetDVRConfig(
                mDevice.getUserID(), HCNetSDK.NET_DVR_GET_COMPRESSCFG_V30, mChannelNo,
                compressCfg))
            {
                CustomLog.printLogE(TAG, "GetCompressInfo fail" + HCNetSDK.getInstance().NET_DVR_GetLastError());
                setCompressSuccess(false);
                mDevice.logout();
                lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            }
            else
            {
                setCompressSuccess(true);
                mDevice.logout();
            }
        }
        return lastError;
    }

    /**
     * Returns "" when login fails, and null when encoding fails or the request fails (after one
     * retry for error 1001).
     */
    private String getVideoAbility(int nChannel)
    {
        String strAbility = null;

        // From here on, every exit path calls logout before returning, including both failure
        // branches of the ability request.
        if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL == mDevice.login(false))
        {
            CustomLog.printLogE(TAG, "GetCompressInfoImpl device invalide : " + mDevice.getName());
            strAbility = "";
            return strAbility;
        }

        String requestXml = createRequestXml(mChannelNo);
        byte[] strInByte = null;

        try
        {
            // If createRequestXml returned null, getBytes throws a NullPointerException, which
            // this catch handles the same way as an encoding failure.
            strInByte = requestXml.getBytes("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDevice.logout();
            return strAbility;
        }

        // The first request uses a 64 KiB (65536-byte) output buffer. Only on SDK error 1001 is it
        // repeated once, with a fresh 128 KiB buffer and a new INT_PTR. A successful retry falls
        // through to the same parsing below.
        int nOutBufferLength = 1024 * 64;
        byte[] arrayOutBuffer = new byte[nOutBufferLength];
        INT_PTR intRtp = new INT_PTR();
        if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(mDevice.getUserID(), 8, strInByte,
            strInByte.length, arrayOutBuffer, nOutBufferLength, intRtp))
        {
            int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
            CustomLog.printLogE(TAG, "Get xml ability failed 1! Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
            if (1001 == lastError)
            {
                nOutBufferLength = 1024 * 128;
                arrayOutBuffer = new byte[nOutBufferLength];
                intRtp = new INT_PTR();
                if (!HCNetSDK
                    .getInstance()
                    .NET_DVR_GetXMLAbility(mDevice.getUserID(), 8, strInByte, strInByte.length, arrayOutBuffer,
                        nOutBufferLength, intRtp))
                {
                    CustomLog.printLogE(TAG, " Get xml ability failed 2! Error: " + HCNetSDK.getInstance().NET_DVR_GetLastError());
                    mDevice.logout();
                    return strAbility;
                }
            }
            else
            {
                mDevice.logout();
                return strAbility;
            }
        }

        // Only the bytes kept by parseByteToString become the ability string.
        strAbility = parseByteToString(arrayOutBuffer);
        mDevice.logout();

        return strAbility;
    }

    /**
     * Builds a root element with one child. For channel 2 the result is
     * <AudioVideoCompressInfo><VideoChannelNumber>2</VideoChannelNumber></AudioVideoCompressInfo>
     * with no XML declaration. Any exception from the DOM or transformer APIs is swallowed and
     * null is returned.
     */
    private String createRequestXml(int channel)
    {
        String strInBuffer = null;
        try
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("AudioVideoCompressInfo");

            Element channelNumElement = doc.createElement("VideoChannelNumber");
            channelNumElement.setTextContent(String.valueOf(channel));
            rootElement.appendChild(channelNumElement);

            doc.appendChild(rootElement);

            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transFormer = transFactory.newTransformer();
            // 设置输出编码, 不输出XML声明
            transFormer.setOutputProperty("encoding", "UTF-8");
            transFormer.setOutputProperty("omit-xml-declaration", "yes");

            StringWriter strWriter = new StringWriter();
            Source source = new DOMSource(doc);
            Result result = new StreamResult(strWriter);
            transFormer.transform(source, result);
            strInBuffer = strWriter.toString();
        }
        catch (Exception e)
        {
        }
        return strInBuffer;
    }

    /**
     * The length is the number of non-zero bytes anywhere in bBuf, and that many bytes are copied
     * from its start. For example, a 65536-byte buffer holding 300 text bytes followed only by
     * zeros gives a 300-byte array. Returns null if the conversion throws.
     */
    private String parseByteToString(byte[] bBuf)
    {
        String strVal = null;
        byte[] strOutByte = null;
        try
        {
            int iLen = 0;
            int i = 0;
            // 算出有效数据(非0字节)的长度
            for (i = 0; i < bBuf.length; i++)
            {
                if (0 != bBuf[i])
                {
                    iLen++;
                }
            }

            // 将有效字节copy到strOutByte中, 并转换成字符串
            strOutByte = new byte[iLen];
            for (i = 0; i < iLen; i++)
            {
                strOutByte[i] = bBuf[i];
            }
            strVal = StringByteUtils.byteTOString(strOutByte);
            return strVal;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strVal;
    }

    /**
     * Copies capabilities from mStreamConfig. Sub-stream resolutions are fetched only when
     * sub-stream is supported; otherwise the earlier array is left as it was. Main resolutions and
     * the clear, balance, fluent and level-3 support flags are always fetched, and level 3 is the
     * level stored as the custom flag. The current level is refreshed from StreamConfig unless it
     * is already 3, passing 0 on Wi-Fi and 1 otherwise. For example, a channel on mobile data at
     * level 0 is refreshed with getQualityLevel(streamType, 1).
     */
    public void getAbility()
    {
        boolean isSupportSubStream = mStreamConfig.isSupportSubStream();
        mChannelStreamInfo.setAbilityIsSupportSubStream(isSupportSubStream);

        if (isSupportSubStream)
        {
            mChannelStreamInfo.setAbilitySubResolutions(mStreamConfig.getSupportedResolutions(FinalInfo.SUBSTREAM));
        }
        mChannelStreamInfo.setAbilityMainResolutions(mStreamConfig.getSupportedResolutions(FinalInfo.MAINSTREAM));

        mChannelStreamInfo.setAbilityIsSupportClear(mStreamConfig.isSupportQualityLevel(FinalInfo.QUALITY_TYPE_CLEAR));
        mChannelStreamInfo.setAbilityIsSupportBalance(mStreamConfig.isSupportQualityLevel(FinalInfo.QUALITY_TYPE_BALANCE));
        mChannelStreamInfo.setAbilityIsSupportFluent(mStreamConfig.isSupportQualityLevel(FinalInfo.QUALITY_TYPE_FLUENT));
        mChannelStreamInfo.setAbilityIsSupportCustom(mStreamConfig.isSupportQualityLevel(3));
        if(3 != mChannelStreamInfo.getCurQualityLevel())
        {
            boolean bWifi = NetStatusUtil.isWifiConnect();
            if (bWifi)
            {
                mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(), 0));
            }
            else
            {
                mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(), 1));
            }
        }

        StreamPara streamPara = mStreamConfig.getStreamParameter();
        // The compress flag holds whatever the most recent getCompressInfo call recorded. If that
        // call failed, or StreamConfig gives no StreamPara, all four level flags are cleared and
        // the level goes back to 255. Otherwise the StreamPara is kept for setQualityLevel.
        if (!isGetCompressSuccess() || null == streamPara)
        {
            mChannelStreamInfo.setAbilityIsSupportClear(false);
            mChannelStreamInfo.setAbilityIsSupportBalance(false);
            mChannelStreamInfo.setAbilityIsSupportFluent(false);
            mChannelStreamInfo.setAbilityIsSupportCustom(false);

            mChannelStreamInfo.setCurQualityLevel(255);
        }
        else
        {
            mChannelStreamInfo.setCurStreamPara(streamPara);
        }
    }

    public ChannelStreamInfo getAbilityAndStreamInfo()
    {
        return mChannelStreamInfo;
    }

    public StreamConfig getStreamConfig()
    {
        return mStreamConfig;
    }

    /**
     * Level 3 takes its values from curInfo. For the stream type curInfo names, the resolution and
     * frame-rate indices are written into the StreamPara that getAbility saved. The bitrate is set
     * by index when curInfo has one, or as a custom value when it is null, and the whole
     * StreamPara is then sent with setStreamParameter. This relies on getAbility having stored a
     * StreamPara first. Every other level goes to StreamConfig.setQualityLevel, with 0 on Wi-Fi
     * and 1 otherwise.
     */
    public boolean setQualityLevel(int level, QualityControl.CurStreamInfo curInfo)
    {
        boolean bWifi = NetStatusUtil.isWifiConnect();
        IntValue errorCode = new IntValue();
        boolean bRet = false;
        if (3 == level)
        {
            StreamPara streamPara = getAbilityAndStreamInfo().getCurStreamPara();
            if (FinalInfo.MAINSTREAM == curInfo.getStreamType())
            {
                streamPara.SetResolution(FinalInfo.MAINSTREAM, curInfo.getMainResolution().getIndex());

                streamPara.SetFrameRate(FinalInfo.MAINSTREAM, curInfo.getMainFrameRate().getIndex());

                if (null != curInfo.getMainBitrate())
                    streamPara.SetBitrate(FinalInfo.MAINSTREAM, curInfo.getMainBitrate().getIndex());
                else
                    streamPara.SetBitrateValue(FinalInfo.MAINSTREAM, curInfo.getCustomMainBitrateValue());
            }
            else
            {
                streamPara.SetResolution(FinalInfo.SUBSTREAM, curInfo.getSubResolution().getIndex());

                streamPara.SetFrameRate(FinalInfo.SUBSTREAM, curInfo.getSubFrameRate().getIndex());

                if (null != curInfo.getSubBitrate())
                    streamPara.SetBitrate(FinalInfo.SUBSTREAM, curInfo.getSubBitrate().getIndex());
                else
                    streamPara.SetBitrateValue(FinalInfo.SUBSTREAM, curInfo.getCustomSubBitrateValue());
            }
            bRet = mStreamConfig.setStreamParameter(streamPara);
        }
        else
        {
            if (bWifi)
            {
                bRet = mStreamConfig.setQualityLevel(level, 0, errorCode);
            }
            else
            {
                bRet = mStreamConfig.setQualityLevel(level, 1, errorCode);
            }
        }

        // Runs only on success. The level is recorded, and the stream type follows it: clear
        // selects the main stream, balance and fluent select the sub stream, and 3 takes curInfo's
        // stream type. The channel is then saved through the database engine. For example, a
        // successful BALANCE request leaves mStreamType at SUBSTREAM, while a failed request
        // changes nothing.
        if (bRet)
        {
            getAbilityAndStreamInfo().setCurQualityLevel(level);

            switch (level)
            {
                case FinalInfo.QUALITY_TYPE_CLEAR:
                {
                    setStreamType(FinalInfo.MAINSTREAM);
                }
                    break;
                case FinalInfo.QUALITY_TYPE_BALANCE:
                case FinalInfo.QUALITY_TYPE_FLUENT:
                {
                    setStreamType(FinalInfo.SUBSTREAM);
                }
                    break;
                case 3:
                {
                    setStreamType(curInfo.getStreamType());
                }
                default:
                    break;

            }

            // update db
            GlobalAppManager.getInstance().getDbEngine().updateChannel(this);
        }
        return bRet;
    }

    public void setCompressSuccess(boolean isSuccess)
    {
        mIsCompressSuccess = isSuccess;
    }

    public boolean isGetCompressSuccess()
    {
        return mIsCompressSuccess;
    }

    public void setIsNameUpdated(boolean updated)
    {
        mIsNameUpdated = updated;
    }

    public boolean isNameUpdated()
    {
        return mIsNameUpdated;
    }

    public boolean isHavePlayFile()
    {
        return mIsHavePlayFile;
    }

    public void setHavePlayFile(boolean playFile)
    {
        mIsHavePlayFile = playFile;
    }

    /**
     * Inner holder for one channel's capability flags, supported resolutions, current quality
     * level and current StreamPara. Its setters store values without checks, and
     * ChannelInfo.getAbility and setQualityLevel call them.
     */
    public class ChannelStreamInfo
    {
        private boolean mAbilityIsSupportSubStream;

        private boolean mAbilityIsSupportClear = false;
        private boolean mAbilityIsSupportBalance = false;
        private boolean mAbilityIsSupportFluent = false;

        private boolean mAbilityIsSupportCustom = false;

        /**
         * Both are null until getAbility runs, and the sub array stays null if getAbility has
         * never found sub-stream support.
         */
        private Resolution[] mAbilityMainResolutions;
        private Resolution[] mAbilitySubResolutions;

        /**
         * 255 is both the starting value and the value getAbility writes when compress info or
         * stream parameters are unavailable.
         */
        private int mCurQualityLevel = 255;

        /**
         * getCurStreamPara returns this same object, and setQualityLevel modifies it in place for
         * level 3 before sending it to the device.
         */
        private StreamPara mCurStreamPara;

        public void setAbilityIsSupportSubStream(boolean isSupportSubStream)
        {
            mAbilityIsSupportSubStream = isSupportSubStream;
        }

        public boolean isAbilitySupportSubStream()
        {
            return mAbilityIsSupportSubStream;
        }

        public void setAbilityIsSupportClear(boolean isSupport)
        {
            mAbilityIsSupportClear = isSupport;
        }

        public boolean isAbilitySupportClear()
        {
            return mAbilityIsSupportClear;
        }

        public void setAbilityIsSupportBalance(boolean isSupport)
        {
            mAbilityIsSupportBalance = isSupport;
        }

        public boolean isAbilitySupportBalance()
        {
            return mAbilityIsSupportBalance;
        }

        public void setAbilityIsSupportFluent(boolean isSupport)
        {
            mAbilityIsSupportFluent = isSupport;
        }

        public boolean isAbilitySupportFluent()
        {
            return mAbilityIsSupportFluent;
        }

        public void setAbilityIsSupportCustom(boolean isSupport)
        {
            mAbilityIsSupportCustom = isSupport;
        }

        public boolean isAbilitySupportCustom()
        {
            return mAbilityIsSupportCustom;
        }

        public void setAbilityMainResolutions(Resolution[] mainResolutions)
        {
            mAbilityMainResolutions = mainResolutions;
        }

        public Resolution[] getAbilityMainResolutions()
        {
            return mAbilityMainResolutions;
        }

        public void setAbilitySubResolutions(Resolution[] subResolutions)
        {
            mAbilitySubResolutions = subResolutions;
        }

        public Resolution[] getAbilitySubResolutions()
        {
            return mAbilitySubResolutions;
        }

        public void setCurQualityLevel(int qualityLevel)
        {
            mCurQualityLevel = qualityLevel;
        }

        public int getCurQualityLevel()
        {
            return mCurQualityLevel;
        }

        public void setCurStreamPara(StreamPara streamPara)
        {
            mCurStreamPara = streamPara;
        }

        public StreamPara getCurStreamPara()
        {
            return mCurStreamPara;
        }
    }

}
