/*
 * Stand-in for the DVR network SDK: a simulated DVR that answers at any address.
 *
 * Settings (Java system properties, read at each login and DDNS lookup, so a run or test can change them):
 *   stub.dvr.user            admin        login user
 *   stub.dvr.password        12345        login password (wrong user or password: error 1)
 *   stub.dvr.port            8000         SDK port the DVR listens on (login at another port: error 7);
 *                                         also the port a DDNS lookup answers
 *   stub.dvr.analogChannels  4            analog channels, numbered from 1
 *   stub.dvr.ipChannels      0            IP channels, numbered from 33 (or after the analog ones when more than 32)
 *   stub.dvr.zeroChannels    1            zero channels (0 or 1)
 *   stub.dvr.subStream       true         whether the channels have a sub stream (else sub stream live fails with 23)
 *   stub.dvr.serial          SIMDVR0400-20240101AAWR000000001   serial number
 *   stub.dvr.ddnsName        simdvr       the DVR's name on the DDNS server: a lookup of this name or of the serial
 *                                         answers 127.0.0.1 and port, any other name or serial fails with 96
 *   stub.dvr.alarmOutputs    2            alarm outputs
 *   stub.dvr.httpPort        80           HTTP port (UPnP internal port, entry 0)
 *   stub.dvr.externalHttpPort  = httpPort UPnP external HTTP port
 *   stub.dvr.lanIp           192.168.1.64 the DVR's own LAN address (net config, until set)
 *   stub.dvr.audioEncType    1            talk audio codec: 0 G722, 1 G711 u-law, 2 G711 A-law, 6 G726
 *   stub.dvr.recordDays      7            days of recordings: every channel has one-hour files from midnight
 *                                         (recordDays - 1) days ago up to now (the current hour's file ends now)
 *   stub.dvr.rtp             true         stream header byte 8 is 4 (RTP packed, recorded through StreamConvert)
 *                                         when true, 2 (PS, written directly) when false
 *   stub.dvr.linkDropMs      0 (none)     an open live, playback or talk link breaks this long after it opens (once);
 *                                         the exception callback hears 0x8001 (talk) or 0x8010 (playback), and the
 *                                         link's data ends; live hears 0x8003, then 0x8015 once the link is back
 *
 * Config set through NET_DVR_SetDVRConfig, PTZ presets and alarm outputs are kept per device (address) and
 * channel across logins. Errors (NET_DVR_GetLastError, per thread): 1 password, 4 channel, 7 connect, 12 order
 * (unknown handle), 16 alarm port, 17 parameter, 23 not supported, 31 talk already open, 47 user not logged in,
 * 96 DDNS device not found, 1001 ability buffer too small.
 *
 * Stream format (live, zero channel, playback; read by the player stand-in):
 *   system header, 40 bytes, big-endian: "SIMH", int version 1, byte 8 system format (4 RTP / 2 PS),
 *   byte 9 kind (0 main, 1 sub, 2 zero channel, 3 playback), byte 10 frames per second, byte 11 0,
 *   int width, int height, int channel, int kbps, 12 zero bytes.
 *   data blocks, one per frame: "SIMD", long time (ms since the epoch, the frame's device time),
 *   int payload length, payload (kbps * 1000 / 8 / fps bytes).
 *
 * Ability XML (NET_DVR_GetXMLAbility type 8; UTF-8, NUL-terminated, no declaration, no whitespace):
 *   <AudioVideoCompressInfo><VideoChannelNumber>1</VideoChannelNumber>
 *   <MainChannel><ResolutionList>
 *     <Resolution><Index>3</Index><Name>4CIF</Name><Width>704</Width><Height>576</Height>
 *       <FrameRateList><FrameRate><Index>5</Index><Name>1</Name></FrameRate>...
 *         <FrameRate><Index>0</Index><Name>Full</Name></FrameRate></FrameRateList>
 *       <BitrateList><Bitrate><Index>2</Index><Name>32K</Name><Kbps>32</Kbps></Bitrate>...</BitrateList>
 *       <CustomBitrate><Min>32</Min><Max>2048</Max></CustomBitrate></Resolution>...
 *   </ResolutionList></MainChannel>
 *   <SubChannel>...same...</SubChannel>   (absent without a sub stream)
 *   </AudioVideoCompressInfo>
 *   Index values are those of NET_DVR_COMPRESSION_INFO_V30: byResolution (1 CIF, 2 QCIF, 3 4CIF, 19 720P,
 *   27 1080P), dwVideoFrameRate (0 Full = 25, 5 1, 6 2, 7 4, 8 6, 9 8, 10 10, 11 12, 14 15, 12 16, 13 20),
 *   dwVideoBitrate (2 32K, 4 64K, 7 128K, 11 256K, 13 384K, 15 512K, 17 768K, 19 1024K, 21 1536K, 23 2048K,
 *   25 4096K, 26 8192K, or 0x80000000 | kbps for a custom rate between Min and Max).
 *   Main stream = struNormHighRecordPara (analog: 4CIF, CIF, QCIF; IP: 1080P, 720P, 4CIF),
 *   sub stream = struNetPara (CIF, QCIF). A compression set outside the ability fails with 17.
 */
package com.hikvision.netsdk;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HCNetSDK {
	public static final int NET_DVR_SYSHEAD = 1;
	public static final int NET_DVR_GET_COMPRESSCFG_V30 = 1040;
	public static final int NET_DVR_SET_COMPRESSCFG_V30 = 1041;

	private static final int STREAMDATA = 2;
	private static final int GET_NETCFG = 1000, SET_NETCFG = 1001, GET_PICCFG = 1002, SET_PICCFG = 1003;
	private static final int GET_IPPARACFG = 1062, SET_IPPARACFG = 1063, GET_ZEROCHANCFG = 1102, SET_ZEROCHANCFG = 1103;

	private static final int E_PASSWORD = 1, E_CHANNEL = 4, E_CONNECT = 7, E_ORDER = 12, E_ALARMPORT = 16,
			E_PARAM = 17, E_NOSUPPORT = 23, E_VOICE_OPENED = 31, E_USER = 47, E_DDNS_OFFLINE = 96, E_BUFFER = 1001;

	private static final int FIND_FILE = 1000, FIND_NOFILE = 1001, FIND_FINDING = 1002, FIND_NOMORE = 1003;

	private static final int EXCEPTION_VOICE = 0x8001, EXCEPTION_PREVIEW = 0x8003, EXCEPTION_PLAYBACK = 0x8010,
			PREVIEW_RECONNECTED = 0x8015, RECONNECT_MS = 200;

	private static final int KIND_MAIN = 0, KIND_SUB = 1, KIND_ZERO = 2, KIND_PLAYBACK = 3;

	// {index, width, height, max kbps}
	private static final int[][] RESOLUTIONS = {{1, 352, 288, 1024}, {2, 176, 144, 512}, {3, 704, 576, 2048},
			{19, 1280, 720, 4096}, {27, 1920, 1080, 8192}};
	private static final String[] RESOLUTION_NAMES = {"CIF", "QCIF", "4CIF", "720P", "1080P"};
	private static final int[] ANALOG_MAIN = {3, 1, 2}, IP_MAIN = {27, 19, 3}, SUB = {1, 2};
	// {index, frames per second}, by rate
	private static final int[][] FRAME_RATES = {{5, 1}, {6, 2}, {7, 4}, {8, 6}, {9, 8}, {10, 10}, {11, 12}, {14, 15},
			{12, 16}, {13, 20}, {0, 25}};
	// {index, kbps}
	private static final int[][] BITRATES = {{2, 32}, {4, 64}, {7, 128}, {11, 256}, {13, 384}, {15, 512}, {17, 768},
			{19, 1024}, {21, 1536}, {23, 2048}, {25, 4096}, {26, 8192}};
	private static final int CUSTOM_BITRATE = 0x80000000, MIN_KBPS = 32;

	private static final int[] PTZ_COMMANDS = {11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26, 27, 28, 29};
	private static final int SET_PRESET = 8, CLE_PRESET = 9, GOTO_PRESET = 39;

	private static HCNetSDK sInstance;

	private final ThreadLocal<Integer> mLastError = ThreadLocal.withInitial(() -> 0);
	private final Map<String, Dvr> mDevices = new HashMap<>();
	private final Map<Integer, Session> mSessions = new HashMap<>();
	private final Map<Integer, Stream> mStreams = new HashMap<>();
	private final Map<Integer, Search> mSearches = new HashMap<>();
	private final Map<Integer, Talk> mTalks = new HashMap<>();
	private ExceptionCallBack mExceptionCallBack;
	private int mLogLevel;
	private String mLogDir;

	public static synchronized HCNetSDK getInstance() {
		if (sInstance == null) {
			sInstance = new HCNetSDK();
		}
		return sInstance;
	}

	// ---- SDK ----

	public boolean NET_DVR_Init() {
		// Returns true without preparing anything, and no call here checks that it ran, unlike the
		// real SDK, which must be initialized before its other calls work.
		return ok();
	}

	public boolean NET_DVR_Cleanup() {
		List<Stream> streams;
		List<Talk> talks;
		synchronized (this) {
			streams = new ArrayList<>(mStreams.values());
			talks = new ArrayList<>(mTalks.values());
			mStreams.clear();
			mTalks.clear();
			mSearches.clear();
			mSessions.clear();
			for (Dvr dvr : mDevices.values()) {
				dvr.talk = null;
			}
		}
		for (Stream s : streams) {
			s.stop();
		}
		for (Talk t : talks) {
			t.stop();
		}
		log("cleanup");
		return ok();
	}

	public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cbf) {
		synchronized (this) {
			mExceptionCallBack = cbf;
		}
		return ok();
	}

	public boolean NET_DVR_SetLogToFile(int nLogLevel, String strLogDir, boolean bAutoDel) {
		// bAutoDel is never read here, whereas the real SDK uses it to delete old log files on its
		// own.
		if (nLogLevel < 0 || nLogLevel > 3) {
			return fail(E_PARAM);
		}
		synchronized (this) {
			mLogLevel = nLogLevel;
			mLogDir = strLogDir;
		}
		if (nLogLevel > 0 && strLogDir != null) {
			new File(strLogDir).mkdirs();
		}
		log("log level " + nLogLevel);
		return ok();
	}

	public int NET_DVR_GetLastError() {
		return mLastError.get();
	}

	// ---- login ----

	public int NET_DVR_Login_V30(String sDVRIP, int wDVRPort, String sUserName, String sPassword,
			NET_DVR_DEVICEINFO_V30 lpDeviceInfo) {
		Settings cfg = new Settings();
		if (sDVRIP == null || sDVRIP.trim().isEmpty() || wDVRPort != cfg.port) {
			log("login " + sDVRIP + ":" + wDVRPort + " cannot connect");
			return failInt(E_CONNECT);
		}
		if (!cfg.user.equals(sUserName) || !cfg.password.equals(sPassword)) {
			log("login " + sDVRIP + ":" + wDVRPort + " wrong user or password");
			return failInt(E_PASSWORD);
		}
		int id;
		synchronized (this) {
			String key = sDVRIP.trim().toLowerCase(Locale.US);
			Dvr dvr = mDevices.get(key);
			if (dvr == null) {
				dvr = new Dvr();
				mDevices.put(key, dvr);
			}
			id = freeId(mSessions);
			mSessions.put(id, new Session(id, dvr, cfg));
		}
		// Only the serial, alarm output count, analog channel count, start channel and zero
		// channel count are written, and the other fields keep what the caller put there. The real
		// SDK fills the whole structure, including alarm inputs, disks, device type and the IP
		// channel count, which stays unset here even when ipChannels is above 0.
		if (lpDeviceInfo != null) {
			putText(cfg.serial, lpDeviceInfo.sSerialNumber);
			lpDeviceInfo.byAlarmOutPortNum = (byte) cfg.alarmOutputs;
			lpDeviceInfo.byChanNum = (byte) cfg.analogChannels;
			lpDeviceInfo.byStartChan = (byte) (cfg.analogChannels > 0 ? 1 : 0);
			lpDeviceInfo.byZeroChanNum = (byte) cfg.zeroChannels;
		}
		log("login " + sDVRIP + ":" + wDVRPort + " user " + id);
		mLastError.set(0);
		return id;
	}

	public boolean NET_DVR_Logout_V30(int lUserID) {
		synchronized (this) {
			if (mSessions.remove(lUserID) == null) {
				return fail(E_USER);
			}
		}
		log("logout user " + lUserID);
		return ok();
	}

	public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String sServerIP, short wServerPort, String sDVRName,
			short wDVRNameLen, String sDVRSerialNumber, short wDVRSerialLen, NET_DVR_RESOLVE_DEVICEINFO lpDeviceInfo) {
		Settings cfg = new Settings();
		if (sServerIP == null || sServerIP.trim().isEmpty()) {
			return fail(E_CONNECT);
		}
		String name = head(sDVRName, wDVRNameLen);
		String serial = head(sDVRSerialNumber, wDVRSerialLen);
		if (!name.equalsIgnoreCase(cfg.ddnsName) && !serial.equalsIgnoreCase(cfg.serial)) {
			log("ddns " + sServerIP + " has no device " + name + serial);
			return fail(E_DDNS_OFFLINE);
		}
		putText("127.0.0.1", lpDeviceInfo.sGetIP);
		lpDeviceInfo.dwPort = cfg.port;
		return ok();
	}

	// ---- config ----

	public boolean NET_DVR_GetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpOutBuffer) {
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			// Only these five commands are served, and each fills one part of its structure: the
			// first interface's IPv4 address, the channel name, the enable flags and channel
			// counts, the zero channel enable, or the compression. The real SDK fills the whole
			// structure, including the IP devices' addresses and logins for the IP channel
			// command. It also serves many more commands, which fail with 17 here.
			if (dwCommand == GET_NETCFG && lpOutBuffer instanceof NET_DVR_NETCFG_V30) {
				String ip = (s.dvr.lanIp != null) ? s.dvr.lanIp : s.cfg.lanIp;
				putText(ip, ((NET_DVR_NETCFG_V30) lpOutBuffer).struEtherNet[0].struDVRIP.sIpV4);
			} else if (dwCommand == GET_PICCFG && lpOutBuffer instanceof NET_DVR_PICCFG_V30) {
				Chan c = s.chan(lChannel);
				if (c == null) {
					return fail(E_CHANNEL);
				}
				byte[] out = ((NET_DVR_PICCFG_V30) lpOutBuffer).sChanName;
				java.util.Arrays.fill(out, (byte) 0);
				System.arraycopy(c.name, 0, out, 0, Math.min(c.name.length, out.length - 1));
			} else if (dwCommand == GET_IPPARACFG && lpOutBuffer instanceof NET_DVR_IPPARACFG_V40) {
				NET_DVR_IPPARACFG_V40 ip = (NET_DVR_IPPARACFG_V40) lpOutBuffer;
				for (int i = 0; i < ip.byAnalogChanEnable.length; i++) {
					ip.byAnalogChanEnable[i] = (byte) ((i < s.cfg.analogChannels && s.chan(i + 1).enable) ? 1 : 0);
				}
				ip.dwDChanNum = s.cfg.ipChannels;
				ip.dwStartDChan = (s.cfg.ipChannels > 0) ? s.cfg.ipStart() : 0;
				for (int i = 0; i < ip.struIPChanInfo.length; i++) {
					ip.struIPChanInfo[i].byEnable = (byte) ((i < s.cfg.ipChannels
							&& s.chan(s.cfg.ipStart() + i).enable) ? 1 : 0);
				}
			} else if (dwCommand == GET_ZEROCHANCFG && lpOutBuffer instanceof NET_DVR_ZEROCHANCFG) {
				if (s.cfg.zeroChannels <= 0) {
					return fail(E_NOSUPPORT);
				}
				if (lChannel != 1) {
					return fail(E_CHANNEL);
				}
				((NET_DVR_ZEROCHANCFG) lpOutBuffer).byEnable = (byte) (s.dvr.zeroEnable ? 1 : 0);
			} else if (dwCommand == NET_DVR_GET_COMPRESSCFG_V30 && lpOutBuffer instanceof NET_DVR_COMPRESSIONCFG_V30) {
				Chan c = s.chan(lChannel);
				if (c == null) {
					return fail(E_CHANNEL);
				}
				copyCompression(c.compression, (NET_DVR_COMPRESSIONCFG_V30) lpOutBuffer);
			} else {
				return fail(E_PARAM);
			}
		}
		return ok();
	}

	public boolean NET_DVR_SetDVRConfig(int lUserID, int dwCommand, int lChannel, NET_DVR_CONFIG lpInBuffer) {
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			// Only the same parts are read from the input, and the rest of each structure is
			// ignored, whereas a real device applies it.
			if (dwCommand == SET_NETCFG && lpInBuffer instanceof NET_DVR_NETCFG_V30) {
				String ip = text(((NET_DVR_NETCFG_V30) lpInBuffer).struEtherNet[0].struDVRIP.sIpV4);
				if (!ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
					return fail(E_PARAM);
				}
				s.dvr.lanIp = ip;
			} else if (dwCommand == SET_PICCFG && lpInBuffer instanceof NET_DVR_PICCFG_V30) {
				Chan c = s.chan(lChannel);
				if (c == null) {
					return fail(E_CHANNEL);
				}
				byte[] in = ((NET_DVR_PICCFG_V30) lpInBuffer).sChanName;
				int n = 0;
				while (n < in.length && in[n] != 0) {
					n++;
				}
				c.name = java.util.Arrays.copyOf(in, n);
			} else if (dwCommand == SET_IPPARACFG && lpInBuffer instanceof NET_DVR_IPPARACFG_V40) {
				NET_DVR_IPPARACFG_V40 ip = (NET_DVR_IPPARACFG_V40) lpInBuffer;
				for (int i = 0; i < s.cfg.analogChannels && i < ip.byAnalogChanEnable.length; i++) {
					s.chan(i + 1).enable = ip.byAnalogChanEnable[i] != 0;
				}
				for (int i = 0; i < s.cfg.ipChannels && i < ip.struIPChanInfo.length; i++) {
					s.chan(s.cfg.ipStart() + i).enable = ip.struIPChanInfo[i].byEnable != 0;
				}
			} else if (dwCommand == SET_ZEROCHANCFG && lpInBuffer instanceof NET_DVR_ZEROCHANCFG) {
				if (s.cfg.zeroChannels <= 0) {
					return fail(E_NOSUPPORT);
				}
				if (lChannel != 1) {
					return fail(E_CHANNEL);
				}
				s.dvr.zeroEnable = ((NET_DVR_ZEROCHANCFG) lpInBuffer).byEnable != 0;
			} else if (dwCommand == NET_DVR_SET_COMPRESSCFG_V30 && lpInBuffer instanceof NET_DVR_COMPRESSIONCFG_V30) {
				Chan c = s.chan(lChannel);
				if (c == null) {
					return fail(E_CHANNEL);
				}
				NET_DVR_COMPRESSIONCFG_V30 in = (NET_DVR_COMPRESSIONCFG_V30) lpInBuffer;
				if (!accepts(c.ip ? IP_MAIN : ANALOG_MAIN, in.struNormHighRecordPara)
						|| (s.cfg.subStream && !accepts(SUB, in.struNetPara))) {
					log("compression of channel " + lChannel + " refused");
					return fail(E_PARAM);
				}
				copyCompression(in, c.compression);
			} else {
				return fail(E_PARAM);
			}
		}
		log("config " + dwCommand + " of channel " + lChannel + " set");
		return ok();
	}

	public boolean NET_DVR_GetXMLAbility(int lUserID, int dwAbilityType, byte[] pInBuf, int dwInLength,
			byte[] pOutBuf, int dwOutLength, INT_PTR pRet) {
		String xml;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			// Every ability type but 8 fails with 23 here, while the real SDK answers other
			// ability types as well.
			if (dwAbilityType != 8) {
				return fail(E_NOSUPPORT);
			}
			if (pInBuf == null) {
				return fail(E_PARAM);
			}
			String request = new String(pInBuf, 0, Math.min(dwInLength, pInBuf.length), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<VideoChannelNumber>\\s*(\\d+)\\s*</VideoChannelNumber>").matcher(request);
			if (!m.find()) {
				return fail(E_PARAM);
			}
			int channel = Integer.parseInt(m.group(1));
			Chan c = s.chan(channel);
			if (c == null) {
				return fail(E_CHANNEL);
			}
			xml = ability(channel, c, s.cfg.subStream);
		}
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		if (pOutBuf == null || bytes.length + 1 > Math.min(dwOutLength, pOutBuf.length)) {
			return fail(E_BUFFER);
		}
		System.arraycopy(bytes, 0, pOutBuf, 0, bytes.length);
		pOutBuf[bytes.length] = 0;
		if (pRet != null) {
			pRet.iValue = bytes.length;
		}
		return ok();
	}

	public boolean NET_DVR_GetUpnpNatState(int lUserID, NET_DVR_UPNP_NAT_STATE lpState) {
		Settings cfg;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			cfg = s.cfg;
		}
		lpState.strUpnpPort[0].wInternalPort = cfg.httpPort;
		lpState.strUpnpPort[0].wExternalPort = cfg.externalHttpPort;
		lpState.strUpnpPort[1].wInternalPort = cfg.port;
		lpState.strUpnpPort[1].wExternalPort = cfg.port;
		return ok();
	}

	// ---- alarm outputs ----

	public boolean NET_DVR_SetAlarmOut(int lUserID, int lAlarmOutPort, int lAlarmOutStatic) {
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			if (lAlarmOutStatic != 0 && lAlarmOutStatic != 1) {
				return fail(E_PARAM);
			}
			if (lAlarmOutPort == 0xff) {
				for (int i = 0; i < s.cfg.alarmOutputs; i++) {
					s.dvr.alarmOut.put(i, lAlarmOutStatic == 1);
				}
			} else if (lAlarmOutPort >= 0 && lAlarmOutPort < s.cfg.alarmOutputs) {
				s.dvr.alarmOut.put(lAlarmOutPort, lAlarmOutStatic == 1);
			} else {
				return fail(E_ALARMPORT);
			}
		}
		log("alarm output " + lAlarmOutPort + " = " + lAlarmOutStatic);
		return ok();
	}

	public boolean NET_DVR_GetAlarmOut_V30(int lUserID, NET_DVR_ALARMOUTSTATUS_V30 lpAlarmOutState) {
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			byte[] out = lpAlarmOutState.Output;
			for (int i = 0; i < out.length; i++) {
				Boolean on = s.dvr.alarmOut.get(i);
				out[i] = (byte) ((i < s.cfg.alarmOutputs && on != null && on) ? 1 : 0);
			}
		}
		return ok();
	}

	// ---- live ----

	public int NET_DVR_RealPlay_V30(int lUserID, NET_DVR_CLIENTINFO lpClientInfo, RealPlayCallBack fRealDataCallBack,
			boolean bBlocked) {
		Stream st;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return failInt(E_USER);
			}
			Chan c = s.chan(lpClientInfo.lChannel);
			if (c == null || !c.enable) {
				return failInt(E_CHANNEL);
			}
			// Only the top bit of lLinkMode is read. Its low bits choose TCP, UDP, multicast or
			// RTP transport in the real SDK but are ignored here. bBlocked is also never read,
			// though the real SDK uses it to decide whether the call waits for the stream to
			// connect.
			boolean sub = (lpClientInfo.lLinkMode & 0x80000000) != 0;
			if (sub && !s.cfg.subStream) {
				return failInt(E_NOSUPPORT);
			}
			NET_DVR_COMPRESSION_INFO_V30 info = sub ? c.compression.struNetPara : c.compression.struNormHighRecordPara;
			int[] res = RESOLUTIONS[resolutionRow(info.byResolution & 0xff)];
			st = new Stream(freeId(mStreams), s, c, sub ? KIND_SUB : KIND_MAIN, res[1], res[2],
					fps(info.dwVideoFrameRate), kbps(info.dwVideoBitrate));
			st.live = fRealDataCallBack;
			mStreams.put(st.handle, st);
		}
		st.start("dvr-stream-" + st.handle);
		log("live channel " + lpClientInfo.lChannel + " handle " + st.handle);
		mLastError.set(0);
		return st.handle;
	}

	public int NET_DVR_ZeroStartPlay(int lUserID, NET_DVR_CLIENTINFO lpClientInfo, RealPlayCallBack fRealDataCallBack,
			boolean bBlocked) {
		Stream st;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return failInt(E_USER);
			}
			if (s.cfg.zeroChannels <= 0 || !s.dvr.zeroEnable) {
				return failInt(E_NOSUPPORT);
			}
			if (lpClientInfo.lChannel != 1) {
				return failInt(E_CHANNEL);
			}
			// bBlocked is never read here either, unlike in the real SDK.
			st = new Stream(freeId(mStreams), s, null, KIND_ZERO, 704, 576, 25, 1024);
			st.live = fRealDataCallBack;
			mStreams.put(st.handle, st);
		}
		st.start("dvr-stream-" + st.handle);
		log("zero channel handle " + st.handle);
		mLastError.set(0);
		return st.handle;
	}

	public boolean NET_DVR_StopRealPlay(int lRealHandle) {
		Stream st;
		synchronized (this) {
			st = mStreams.get(lRealHandle);
			if (st == null || st.kind == KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			mStreams.remove(lRealHandle);
		}
		st.stop();
		log("live handle " + lRealHandle + " stopped");
		return ok();
	}

	// ---- PTZ ----

	public boolean NET_DVR_PTZControlWithSpeed(int lRealHandle, int dwPTZCommand, int dwStop, int dwSpeed) {
		synchronized (this) {
			Stream st = mStreams.get(lRealHandle);
			if (st == null || st.kind == KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			if (st.chan == null) {
				return fail(E_NOSUPPORT);
			}
			if (!contains(PTZ_COMMANDS, dwPTZCommand) || dwSpeed < 1 || dwSpeed > 7 || (dwStop != 0 && dwStop != 1)) {
				return fail(E_PARAM);
			}
			Chan c = st.chan;
			long now = System.currentTimeMillis();
			if (dwStop == 0) {
				c.endMove(now);
				c.moveCommand = dwPTZCommand;
				c.moveSpeed = dwSpeed;
				c.moveSince = now;
			} else if (c.moveCommand == dwPTZCommand) {
				c.endMove(now);
			}
		}
		return ok();
	}

	public boolean NET_DVR_PTZPreset(int lRealHandle, int dwPTZPresetCmd, int dwPresetIndex) {
		synchronized (this) {
			Stream st = mStreams.get(lRealHandle);
			if (st == null || st.kind == KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			if (st.chan == null) {
				return fail(E_NOSUPPORT);
			}
			if (dwPresetIndex < 1 || dwPresetIndex > 255) {
				return fail(E_PARAM);
			}
			Chan c = st.chan;
			c.endMove(System.currentTimeMillis());
			if (dwPTZPresetCmd == SET_PRESET) {
				c.presets.put(dwPresetIndex, c.position.clone());
			} else if (dwPTZPresetCmd == CLE_PRESET) {
				c.presets.remove(dwPresetIndex);
			} else if (dwPTZPresetCmd == GOTO_PRESET) {
				int[] p = c.presets.get(dwPresetIndex);
				if (p == null) {
					return fail(E_PARAM);
				}
				System.arraycopy(p, 0, c.position, 0, p.length);
			} else {
				return fail(E_PARAM);
			}
		}
		log("preset " + dwPTZPresetCmd + " " + dwPresetIndex);
		return ok();
	}

	// ---- recordings ----

	public int NET_DVR_FindFile_V30(int lUserID, NET_DVR_FILECOND pFindCond) {
		Search search;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return failInt(E_USER);
			}
			Chan c = s.chan(pFindCond.lChannel);
			if (c == null) {
				return failInt(E_CHANNEL);
			}
			long from = toMillis(pFindCond.struStartTime);
			long to = toMillis(pFindCond.struStopTime);
			if (to <= from) {
				return failInt(E_PARAM);
			}
			boolean typeMatches = (pFindCond.dwFileType == 0xff || pFindCond.dwFileType == 0)
					&& (pFindCond.dwIsLocked == 0xff || pFindCond.dwIsLocked == 0);
			search = new Search(freeId(mSearches),
					typeMatches ? recordings(s.cfg, from, to) : new ArrayList<long[]>());
			mSearches.put(search.handle, search);
		}
		log("search channel " + pFindCond.lChannel + ": " + search.files.size() + " files");
		mLastError.set(0);
		return search.handle;
	}

	public int NET_DVR_FindNextFile_V30(int lFindHandle, NET_DVR_FINDDATA_V30 lpFindData) {
		long[] file;
		synchronized (this) {
			Search search = mSearches.get(lFindHandle);
			if (search == null) {
				return failInt(E_ORDER);
			}
			mLastError.set(0);
			if (!search.polled) {
				search.polled = true;
				return FIND_FINDING;
			}
			if (search.files.isEmpty()) {
				return FIND_NOFILE;
			}
			if (search.next >= search.files.size()) {
				return FIND_NOMORE;
			}
			file = search.files.get(search.next++);
		}
		// Only the start and stop times and file type 0 are filled. The real SDK also gives each
		// file's name, size and lock state.
		toTime(file[0], lpFindData.struStartTime);
		toTime(file[1], lpFindData.struStopTime);
		lpFindData.byFileType = 0;
		return FIND_FILE;
	}

	public boolean NET_DVR_FindClose_V30(int lFindHandle) {
		synchronized (this) {
			if (mSearches.remove(lFindHandle) == null) {
				return fail(E_ORDER);
			}
		}
		return ok();
	}

	// ---- playback ----

	public int NET_DVR_PlayBackByTime(int lUserID, int lChannel, NET_DVR_TIME lpStartTime, NET_DVR_TIME lpStopTime) {
		Stream st;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return failInt(E_USER);
			}
			Chan c = s.chan(lChannel);
			if (c == null) {
				return failInt(E_CHANNEL);
			}
			long from = Math.max(toMillis(lpStartTime), recordStart(s.cfg));
			long to = Math.min(toMillis(lpStopTime), System.currentTimeMillis());
			if (to <= from) {
				return failInt(E_PARAM);
			}
			NET_DVR_COMPRESSION_INFO_V30 info = c.compression.struNormHighRecordPara;
			int[] res = RESOLUTIONS[resolutionRow(info.byResolution & 0xff)];
			st = new Stream(freeId(mStreams), s, c, KIND_PLAYBACK, res[1], res[2], fps(info.dwVideoFrameRate),
					kbps(info.dwVideoBitrate));
			st.from = from;
			st.to = to;
			st.cursor = from;
			mStreams.put(st.handle, st);
		}
		log("playback channel " + lChannel + " handle " + st.handle);
		mLastError.set(0);
		return st.handle;
	}

	public boolean NET_DVR_SetPlayDataCallBack(int lPlayHandle, PlaybackCallBack cbPlayDataCallBack) {
		synchronized (this) {
			Stream st = mStreams.get(lPlayHandle);
			if (st == null || st.kind != KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			st.playback = cbPlayDataCallBack;
		}
		return ok();
	}

	/** Control codes: 1 start, 2 stop, 3 pause, 4 resume, 13 position (0..100) into lpOutBuffer. */
	public boolean NET_DVR_PlayBackControl_V40(int lPlayHandle, int dwControlCode, byte[] lpInBuffer, int dwInLen,
			INT_PTR lpOutBuffer) {
		Stream st;
		synchronized (this) {
			st = mStreams.get(lPlayHandle);
			if (st == null || st.kind != KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			if (dwControlCode == 1) {
				if (st.thread != null) {
					return ok();
				}
			} else if (dwControlCode == 2) {
				mStreams.remove(lPlayHandle);
			} else if (dwControlCode == 3 || dwControlCode == 4) {
				if (st.thread == null) {
					return fail(E_ORDER);
				}
				st.paused = (dwControlCode == 3);
				return ok();
			} else if (dwControlCode == 13) {
				if (lpOutBuffer == null) {
					return fail(E_PARAM);
				}
				lpOutBuffer.iValue = st.position();
				return ok();
			} else {
				// Codes other than 1, 2, 3, 4 and 13 fail with 23 here, while the real SDK also
				// takes speed, seek and other control codes. lpInBuffer and dwInLen are never
				// read.
				return fail(E_NOSUPPORT);
			}
		}
		if (dwControlCode == 1) {
			st.start("dvr-stream-" + st.handle);
		} else {
			st.stop();
		}
		return ok();
	}

	public int NET_DVR_GetPlayBackPos(int lPlayHandle) {
		synchronized (this) {
			Stream st = mStreams.get(lPlayHandle);
			if (st == null || st.kind != KIND_PLAYBACK) {
				return failInt(E_ORDER);
			}
			mLastError.set(0);
			return st.position();
		}
	}

	public boolean NET_DVR_StopPlayBack(int lPlayHandle) {
		Stream st;
		synchronized (this) {
			st = mStreams.get(lPlayHandle);
			if (st == null || st.kind != KIND_PLAYBACK) {
				return fail(E_ORDER);
			}
			mStreams.remove(lPlayHandle);
		}
		st.stop();
		log("playback handle " + lPlayHandle + " stopped");
		return ok();
	}

	// ---- two-way talk ----

	public boolean NET_DVR_GetCurrentAudioCompress(int lUserID, NET_DVR_COMPRESSION_AUDIO cpAudioCompressCfg) {
		Settings cfg;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return fail(E_USER);
			}
			cfg = s.cfg;
		}
		// Only the codec is filled. The sampling rate and bitrate fields keep their old values,
		// whereas the real SDK reports them too.
		cpAudioCompressCfg.byAudioEncType = (byte) cfg.audioEncType;
		return ok();
	}

	public int NET_DVR_StartVoiceCom_MR_V30(int lUserID, int dwVoiceChan, VoiceDataCallBack fVoiceDataCallBack) {
		Talk talk;
		synchronized (this) {
			Session s = mSessions.get(lUserID);
			if (s == null) {
				return failInt(E_USER);
			}
			if (dwVoiceChan != 1) {
				return failInt(E_CHANNEL);
			}
			if (s.dvr.talk != null) {
				return failInt(E_VOICE_OPENED);
			}
			talk = new Talk(freeId(mTalks), s, fVoiceDataCallBack);
			s.dvr.talk = talk;
			mTalks.put(talk.handle, talk);
		}
		talk.start("dvr-talk-" + talk.handle);
		log("talk handle " + talk.handle);
		mLastError.set(0);
		return talk.handle;
	}

	public boolean NET_DVR_StopVoiceCom(int lVoiceComHandle) {
		Talk talk;
		synchronized (this) {
			talk = mTalks.remove(lVoiceComHandle);
			if (talk == null) {
				return fail(E_ORDER);
			}
			if (talk.session.dvr.talk == talk) {
				talk.session.dvr.talk = null;
			}
		}
		talk.stop();
		log("talk handle " + lVoiceComHandle + " stopped");
		return ok();
	}

	public boolean NET_DVR_VoiceComSendData(int lVoiceComHandle, byte[] pSendBuf, int dwBufSize) {
		Talk talk;
		synchronized (this) {
			talk = mTalks.get(lVoiceComHandle);
		}
		if (talk == null) {
			return fail(E_ORDER);
		}
		if (pSendBuf == null || dwBufSize < 0 || dwBufSize > pSendBuf.length) {
			return fail(E_PARAM);
		}
		talk.received(pSendBuf, dwBufSize);
		return ok();
	}

	// ---- the simulated device ----

	/** The DVR's settings, read from system properties when a session starts. */
	private static class Settings {
		final String user = prop("user", "admin");
		final String password = prop("password", "12345");
		final int port = intProp("port", 8000);
		final int analogChannels = Math.max(0, Math.min(64, intProp("analogChannels", 4)));
		final int ipChannels = Math.max(0, Math.min(64, intProp("ipChannels", 0)));
		final int zeroChannels = Math.max(0, Math.min(1, intProp("zeroChannels", 1)));
		final boolean subStream = Boolean.parseBoolean(prop("subStream", "true"));
		final String serial = prop("serial", "SIMDVR0400-20240101AAWR000000001");
		final String ddnsName = prop("ddnsName", "simdvr");
		final int alarmOutputs = Math.max(0, Math.min(64, intProp("alarmOutputs", 2)));
		final int httpPort = intProp("httpPort", 80);
		final int externalHttpPort = intProp("externalHttpPort", httpPort);
		final String lanIp = prop("lanIp", "192.168.1.64");
		final int audioEncType = intProp("audioEncType", 1);
		final int recordDays = intProp("recordDays", 7);
		final boolean rtp = Boolean.parseBoolean(prop("rtp", "true"));
		final int linkDropMs = intProp("linkDropMs", 0);

		int ipStart() {
			return (analogChannels <= 32) ? 33 : analogChannels + 1;
		}

		private static String prop(String name, String def) {
			return System.getProperty("stub.dvr." + name, def);
		}

		private static int intProp(String name, int def) {
			try {
				return Integer.parseInt(prop(name, String.valueOf(def)).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** State of one device (one address), kept across logins. */
	private static class Dvr {
		final Map<Integer, Chan> chans = new HashMap<>();
		final Map<Integer, Boolean> alarmOut = new HashMap<>();
		boolean zeroEnable = true;
		String lanIp;
		Talk talk;
	}

	/** One channel of a device: name, enable, compression, PTZ position and presets. */
	private static class Chan {
		final int no;
		final boolean ip;
		byte[] name;
		boolean enable = true;
		final NET_DVR_COMPRESSIONCFG_V30 compression = new NET_DVR_COMPRESSIONCFG_V30();
		final Map<Integer, int[]> presets = new HashMap<>();
		// pan (0..3599), tilt (-900..900), zoom, focus, iris (0..1000)
		final int[] position = {0, 0, 0, 500, 500};
		int moveCommand;
		int moveSpeed;
		long moveSince;

		Chan(int no, boolean ip, String name) {
			this.no = no;
			this.ip = ip;
			this.name = name.getBytes(StandardCharsets.US_ASCII);
			setDefault(compression.struNormHighRecordPara, ip ? 19 : 3, 0, ip ? 25 : 23, 0, 1);
			setDefault(compression.struRes, ip ? 19 : 3, 0, ip ? 25 : 23, 0, 1);
			setDefault(compression.struEventRecordPara, ip ? 19 : 3, 0, ip ? 25 : 23, 0, 1);
			setDefault(compression.struNetPara, 1, 11, 11, 2, 0);
		}

		private static void setDefault(NET_DVR_COMPRESSION_INFO_V30 info, int res, int frameRate, int bitrate,
				int quality, int streamType) {
			info.byStreamType = (byte) streamType;
			info.byResolution = (byte) res;
			info.byBitrateType = 0;
			info.byPicQuality = (byte) quality;
			info.dwVideoBitrate = bitrate;
			info.dwVideoFrameRate = frameRate;
			info.wIntervalFrameI = 50;
			info.byIntervalBPFrame = 2;
			info.byVideoEncType = 1;
			info.byAudioEncType = 1;
		}

		/** Ends the running PTZ move, moving the position by speed times the time it ran. */
		void endMove(long now) {
			if (moveCommand == 0) {
				return;
			}
			int step = (int) (moveSpeed * (now - moveSince) / 100);
			int pan = 0, tilt = 0, axis = -1, sign = 0;
			switch (moveCommand) {
			case 11: axis = 2; sign = 1; break;
			case 12: axis = 2; sign = -1; break;
			case 13: axis = 3; sign = -1; break;
			case 14: axis = 3; sign = 1; break;
			case 15: axis = 4; sign = 1; break;
			case 16: axis = 4; sign = -1; break;
			case 21: tilt = 1; break;
			case 22: tilt = -1; break;
			case 23: pan = -1; break;
			case 24: case 29: pan = 1; break;
			case 25: pan = -1; tilt = 1; break;
			case 26: pan = 1; tilt = 1; break;
			case 27: pan = -1; tilt = -1; break;
			case 28: pan = 1; tilt = -1; break;
			default: break;
			}
			position[0] = Math.floorMod(position[0] + pan * step, 3600);
			position[1] = Math.max(-900, Math.min(900, position[1] + tilt * step));
			if (axis >= 0) {
				position[axis] = Math.max(0, Math.min(1000, position[axis] + sign * step));
			}
			moveCommand = 0;
		}
	}

	/** A logged-in user. */
	private static class Session {
		final int id;
		final Dvr dvr;
		final Settings cfg;

		Session(int id, Dvr dvr, Settings cfg) {
			this.id = id;
			this.dvr = dvr;
			this.cfg = cfg;
		}

		/** The channel with that number, or null when the device has none. */
		Chan chan(int no) {
			boolean analog = no >= 1 && no <= cfg.analogChannels;
			boolean ip = cfg.ipChannels > 0 && no >= cfg.ipStart() && no < cfg.ipStart() + cfg.ipChannels;
			if (!analog && !ip) {
				return null;
			}
			Chan c = dvr.chans.get(no);
			if (c == null) {
				c = new Chan(no, ip, ip ? String.format(Locale.US, "IPCamera %02d", no - cfg.ipStart() + 1)
						: String.format(Locale.US, "Camera %02d", no));
				dvr.chans.put(no, c);
			}
			return c;
		}
	}

	/** A running file search. */
	private static class Search {
		final int handle;
		final List<long[]> files;
		int next;
		boolean polled;

		Search(int handle, List<long[]> files) {
			this.handle = handle;
			this.files = files;
		}
	}

	/** A session's link: work that runs on its own thread until stopped, or until the link drops. */
	private abstract class Worker implements Runnable {
		final int handle;
		final Session session;
		volatile boolean running;
		Thread thread;
		private long dropAt;

		Worker(int handle, Session session) {
			this.handle = handle;
			this.session = session;
		}

		void start(String name) {
			int dropMs = session.cfg.linkDropMs;
			dropAt = (dropMs > 0) ? System.currentTimeMillis() + dropMs : Long.MAX_VALUE;
			running = true;
			thread = new Thread(this, name);
			thread.setDaemon(true);
			thread.start();
		}

		void stop() {
			running = false;
			Thread t = thread;
			if (t != null && t != Thread.currentThread()) {
				try {
					t.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		/** Whether the link drops now (once, linkDropMs after it opened); the app's callback hears the type. */
		boolean drops(int type) {
			if (System.currentTimeMillis() < dropAt) {
				return false;
			}
			dropAt = Long.MAX_VALUE;
			exception(type);
			return true;
		}

		/** Calls the exception callback that the app set, as the SDK does: type, user, handle. */
		void exception(int type) {
			ExceptionCallBack callBack;
			synchronized (HCNetSDK.this) {
				callBack = mExceptionCallBack;
			}
			if (running && callBack != null) {
				callBack.fExceptionCallBack(type, session.id, handle);
			}
		}
	}

	/** A live, zero channel or playback stream: header, then one block per frame on its own thread. */
	private class Stream extends Worker {
		final Chan chan;
		final int kind, width, height, fps, kbps;
		volatile RealPlayCallBack live;
		volatile PlaybackCallBack playback;
		volatile boolean paused, done;
		volatile long from, to, cursor;

		Stream(int handle, Session session, Chan chan, int kind, int width, int height, int fps, int kbps) {
			super(handle, session);
			this.chan = chan;
			this.kind = kind;
			this.width = width;
			this.height = height;
			this.fps = fps;
			this.kbps = kbps;
		}


		int position() {
			if (done) {
				return 100;
			}
			return (int) Math.min(99, (cursor - from) * 100 / (to - from));
		}

		@Override
		public void run() {
			int channel = (chan == null) ? 1 : chan.no;
			deliver(NET_DVR_SYSHEAD, header(session.cfg.rtp ? 4 : 2, kind, fps, width, height, channel, kbps));
			long frameMs = 1000 / fps;
			int payload = Math.max(1, kbps * 1000 / 8 / fps);
			long next = System.currentTimeMillis();
			while (running) {
				if (drops(kind == KIND_PLAYBACK ? EXCEPTION_PLAYBACK : EXCEPTION_PREVIEW)) {
					if (kind == KIND_PLAYBACK) {
						break;
					}
					sleep(RECONNECT_MS);
					exception(PREVIEW_RECONNECTED);
					next = System.currentTimeMillis();
				}
				long time;
				if (kind == KIND_PLAYBACK) {
					if (paused) {
						sleep(20);
						next = System.currentTimeMillis();
						continue;
					}
					if (cursor >= to) {
						done = true;
						break;
					}
					time = cursor;
					cursor = Math.min(to, cursor + frameMs);
				} else {
					time = System.currentTimeMillis();
				}
				deliver(STREAMDATA, block(time, payload, channel));
				next += frameMs;
				sleep(next - System.currentTimeMillis());
			}
		}

		private void deliver(int type, byte[] data) {
			if (!running) {
				return;
			}
			if (live != null) {
				live.fRealDataCallBack(handle, type, data, data.length);
			} else if (playback != null) {
				playback.fPlayDataCallBack(handle, type, data, data.length);
			}
		}
	}

	/** A two-way talk: every 40 ms one frame of device audio (what the device heard back, or silence). */
	private class Talk extends Worker {
		final VoiceDataCallBack callBack;
		final int frameBytes;
		final byte silence;
		private final byte[] echo = new byte[8000];
		private int echoLength;

		Talk(int handle, Session session, VoiceDataCallBack callBack) {
			super(handle, session);
			this.callBack = callBack;
			int audioEncType = session.cfg.audioEncType;
			frameBytes = (audioEncType == 1 || audioEncType == 2) ? 320 : 80;
			silence = (byte) ((audioEncType == 2) ? 0xd5 : 0xff);
		}


		synchronized void received(byte[] data, int length) {
			int keep = Math.min(length, echo.length);
			int drop = Math.max(0, echoLength + keep - echo.length);
			System.arraycopy(echo, drop, echo, 0, echoLength - drop);
			echoLength -= drop;
			System.arraycopy(data, length - keep, echo, echoLength, keep);
			echoLength += keep;
		}

		private synchronized byte[] nextFrame() {
			byte[] frame = new byte[frameBytes];
			int n = Math.min(frameBytes, echoLength);
			System.arraycopy(echo, 0, frame, 0, n);
			System.arraycopy(echo, n, echo, 0, echoLength - n);
			echoLength -= n;
			java.util.Arrays.fill(frame, n, frameBytes, silence);
			return frame;
		}

		@Override
		public void run() {
			long next = System.currentTimeMillis();
			while (running && !drops(EXCEPTION_VOICE)) {
				byte[] frame = nextFrame();
				if (callBack != null) {
					callBack.fVoiceDataCallBack(handle, frame, frame.length, 1);
				}
				next += 40;
				sleep(next - System.currentTimeMillis());
			}
		}
	}

	// ---- helpers ----

	private boolean ok() {
		mLastError.set(0);
		return true;
	}

	private boolean fail(int error) {
		mLastError.set(error);
		log("error " + error);
		return false;
	}

	private int failInt(int error) {
		fail(error);
		return -1;
	}

	private static int freeId(Map<Integer, ?> used) {
		int id = 0;
		while (used.containsKey(id)) {
			id++;
		}
		return id;
	}

	private static void sleep(long ms) {
		if (ms <= 0) {
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String head(String s, short length) {
		if (s == null) {
			return "";
		}
		return s.substring(0, Math.max(0, Math.min(length, s.length()))).trim();
	}

	/** Writes ASCII text NUL-terminated into a fixed byte array. */
	private static void putText(String text, byte[] out) {
		java.util.Arrays.fill(out, (byte) 0);
		byte[] b = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length - 1));
	}

	private static String text(byte[] in) {
		int n = 0;
		while (n < in.length && in[n] != 0) {
			n++;
		}
		return new String(in, 0, n, StandardCharsets.US_ASCII);
	}

	private static boolean contains(int[] list, int value) {
		for (int v : list) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}

	private static int resolutionRow(int index) {
		for (int i = 0; i < RESOLUTIONS.length; i++) {
			if (RESOLUTIONS[i][0] == index) {
				return i;
			}
		}
		return 2;
	}

	private static int frameRateRow(int index) {
		for (int i = 0; i < FRAME_RATES.length; i++) {
			if (FRAME_RATES[i][0] == index) {
				return i;
			}
		}
		return -1;
	}

	private static int fps(int frameRateIndex) {
		int row = frameRateRow(frameRateIndex);
		return (row < 0) ? 25 : FRAME_RATES[row][1];
	}

	private static int kbps(int bitrate) {
		if ((bitrate & CUSTOM_BITRATE) != 0) {
			return bitrate & ~CUSTOM_BITRATE;
		}
		for (int[] b : BITRATES) {
			if (b[0] == bitrate) {
				return b[1];
			}
		}
		return 0;
	}

	/** Whether the stream settings are in the ability: a listed resolution, frame rate and bitrate. */
	private static boolean accepts(int[] resolutions, NET_DVR_COMPRESSION_INFO_V30 info) {
		int res = info.byResolution & 0xff;
		if (!contains(resolutions, res) || frameRateRow(info.dwVideoFrameRate) < 0) {
			return false;
		}
		int rate = kbps(info.dwVideoBitrate);
		return rate >= MIN_KBPS && rate <= RESOLUTIONS[resolutionRow(res)][3];
	}

	private static void copyCompression(NET_DVR_COMPRESSIONCFG_V30 from, NET_DVR_COMPRESSIONCFG_V30 to) {
		copyInfo(from.struNormHighRecordPara, to.struNormHighRecordPara);
		copyInfo(from.struRes, to.struRes);
		copyInfo(from.struEventRecordPara, to.struEventRecordPara);
		copyInfo(from.struNetPara, to.struNetPara);
	}

	private static void copyInfo(NET_DVR_COMPRESSION_INFO_V30 from, NET_DVR_COMPRESSION_INFO_V30 to) {
		to.byStreamType = from.byStreamType;
		to.byResolution = from.byResolution;
		to.byBitrateType = from.byBitrateType;
		to.byPicQuality = from.byPicQuality;
		to.dwVideoBitrate = from.dwVideoBitrate;
		to.dwVideoFrameRate = from.dwVideoFrameRate;
		to.wIntervalFrameI = from.wIntervalFrameI;
		to.byIntervalBPFrame = from.byIntervalBPFrame;
		to.byVideoEncType = from.byVideoEncType;
		to.byAudioEncType = from.byAudioEncType;
	}

	private static String ability(int channel, Chan chan, boolean subStream) {
		StringBuilder sb = new StringBuilder("<AudioVideoCompressInfo><VideoChannelNumber>");
		sb.append(channel).append("</VideoChannelNumber>");
		appendStream(sb, "MainChannel", chan.ip ? IP_MAIN : ANALOG_MAIN);
		if (subStream) {
			appendStream(sb, "SubChannel", SUB);
		}
		sb.append("</AudioVideoCompressInfo>");
		return sb.toString();
	}

	private static void appendStream(StringBuilder sb, String tag, int[] resolutions) {
		sb.append('<').append(tag).append("><ResolutionList>");
		for (int index : resolutions) {
			int row = resolutionRow(index);
			int[] r = RESOLUTIONS[row];
			sb.append("<Resolution><Index>").append(index).append("</Index><Name>").append(RESOLUTION_NAMES[row])
					.append("</Name><Width>").append(r[1]).append("</Width><Height>").append(r[2])
					.append("</Height><FrameRateList>");
			for (int[] f : FRAME_RATES) {
				sb.append("<FrameRate><Index>").append(f[0]).append("</Index><Name>")
						.append(f[1] == 25 ? "Full" : String.valueOf(f[1])).append("</Name></FrameRate>");
			}
			sb.append("</FrameRateList><BitrateList>");
			for (int[] b : BITRATES) {
				if (b[1] <= r[3]) {
					sb.append("<Bitrate><Index>").append(b[0]).append("</Index><Name>").append(b[1])
							.append("K</Name><Kbps>").append(b[1]).append("</Kbps></Bitrate>");
				}
			}
			sb.append("</BitrateList><CustomBitrate><Min>").append(MIN_KBPS).append("</Min><Max>").append(r[3])
					.append("</Max></CustomBitrate></Resolution>");
		}
		sb.append("</ResolutionList></").append(tag).append('>');
	}

	/** Start of the recordings: midnight (recordDays - 1) days ago. */
	private static long recordStart(Settings cfg) {
		if (cfg.recordDays <= 0) {
			return Long.MAX_VALUE;
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -(cfg.recordDays - 1));
		return c.getTimeInMillis();
	}

	/** The one-hour files (start, stop) that overlap the span. */
	private static List<long[]> recordings(Settings cfg, long from, long to) {
		List<long[]> files = new ArrayList<>();
		long now = System.currentTimeMillis();
		long first = recordStart(cfg);
		if (first >= now) {
			return files;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(from, first));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		while (c.getTimeInMillis() < to && c.getTimeInMillis() < now) {
			long start = c.getTimeInMillis();
			c.add(Calendar.HOUR_OF_DAY, 1);
			long stop = Math.min(c.getTimeInMillis(), now);
			if (stop > from) {
				files.add(new long[] {start, stop});
			}
		}
		return files;
	}

	private static long toMillis(NET_DVR_TIME t) {
		return new GregorianCalendar(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond)
				.getTimeInMillis();
	}

	private static void toTime(long ms, NET_DVR_TIME t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
	}

	private static byte[] header(int format, int kind, int fps, int width, int height, int channel, int kbps) {
		ByteBuffer b = ByteBuffer.allocate(40);
		b.put(new byte[] {'S', 'I', 'M', 'H'}).putInt(1);
		b.put((byte) format).put((byte) kind).put((byte) fps).put((byte) 0);
		b.putInt(width).putInt(height).putInt(channel).putInt(kbps);
		return b.array();
	}

	private static byte[] block(long time, int payload, int channel) {
		ByteBuffer b = ByteBuffer.allocate(16 + payload);
		b.put(new byte[] {'S', 'I', 'M', 'D'}).putLong(time).putInt(payload);
		byte fill = (byte) (time / 40 + channel);
		while (b.hasRemaining()) {
			b.put(fill);
		}
		return b.array();
	}

	private void log(String line) {
		String dir;
		synchronized (this) {
			// Any level from 1 to 3 writes every line here. The real SDK filters by level: 1 for
			// errors only, 2 for errors and debug, 3 for everything.
			if (mLogLevel <= 0 || mLogDir == null) {
				return;
			}
			dir = mLogDir;
		}
		try (FileWriter w = new FileWriter(new File(dir, "netsdk.log"), true)) {
			w.write(new Date() + " " + line + "\n");
		} catch (IOException e) {
			// the log is best effort, as the SDK's own
		}
	}
}
