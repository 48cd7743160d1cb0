/*
 * Stand-in for the stream configuration library: works out a channel's stream parameters and its
 * quality levels (0 clear, 1 balance, 2 fluent, 3 custom) from the DVR's ability XML and compression
 * config, which it reads and writes only through the callbacks it is given. Ability XML and config
 * fields as in the DVR stand-in (com.hikvision.netsdk.HCNetSDK).
 *
 * Levels are presets worked out from the ability lists: clear is the main stream at its largest
 * resolution and highest frame rate; balance is the sub stream at its largest resolution, fluent at
 * its smallest, each at a lower frame rate and bitrate. Network index 1 (not wifi) takes one
 * bitrate step less than 0 (wifi). A config that matches no preset is custom.
 */
package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StreamConfig {
	private static final int CUSTOM_BITRATE = 0x80000000;
	private static final int LEVEL_UNKNOWN = 255;
	/** Position in the frame-rate and bitrate lists (0 lowest, 1 highest) per level 0-2. */
	private static final double[] FRAMERATE_POS = { 1.0, 0.6, 0.3 };
	private static final double[] BITRATE_POS = { 1.0, 0.55, 0.3 };

	private final int mChannel;
	private final IGetVideoAbility mGetAbility;
	private final IGetCompressInfo mGetCompress;
	private final ISetCompressInfo mSetCompress;
	/** [0] main, [1] sub; null until the ability has been read. */
	private Resolution[][] mResolutions;
	private boolean mNotSupportSubStream = false;

	public StreamConfig(int channel, IGetVideoAbility getAbility, IGetCompressInfo getCompress,
			ISetCompressInfo setCompress) {
		mChannel = channel;
		mGetAbility = getAbility;
		mGetCompress = getCompress;
		mSetCompress = setCompress;
	}

	public synchronized boolean isSupportSubStream() {
		return getSupportedResolutions(1).length > 0;
	}

	/** After a sub stream failed to play: the channel is treated as having none. */
	public synchronized void setNotSupportSubStream() {
		mNotSupportSubStream = true;
	}

	public synchronized Resolution[] getSupportedResolutions(int stream) {
		loadAbility();
		if (null == mResolutions || stream < 0 || stream > 1 || (1 == stream && mNotSupportSubStream)) {
			return new Resolution[0];
		}
		return mResolutions[stream].clone();
	}

	public synchronized boolean isSupportQualityLevel(int level) {
		switch (level) {
		case 0:
		case 3:
			return getSupportedResolutions(0).length > 0;
		case 1:
		case 2:
			return isSupportSubStream();
		default:
			return false;
		}
	}

	/**
	 * The level whose preset the stream's current config matches, 3 (custom) when none does, 255
	 * when the ability or the config could not be read.
	 */
	public synchronized int getQualityLevel(int streamType, int netIndex) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = readCompress(null);
		if (null == cfg || getSupportedResolutions(0).length == 0) {
			return LEVEL_UNKNOWN;
		}
		if (0 == streamType) {
			return matches(cfg.struNormHighRecordPara, preset(0, netIndex)) ? 0 : 3;
		}
		if (1 == streamType && isSupportSubStream()) {
			if (matches(cfg.struNetPara, preset(1, netIndex))) {
				return 1;
			}
			if (matches(cfg.struNetPara, preset(2, netIndex))) {
				return 2;
			}
		}
		return 3;
	}

	/** Both streams' parameters from the current config, null when it could not be read. */
	public synchronized StreamPara getStreamParameter() {
		NET_DVR_COMPRESSIONCFG_V30 cfg = readCompress(null);
		if (null == cfg) {
			return null;
		}
		StreamPara para = new StreamPara();
		readStream(para, 0, cfg.struNormHighRecordPara);
		readStream(para, 1, cfg.struNetPara);
		return para;
	}

	/** Writes both streams of para into the channel's config. */
	public synchronized boolean setStreamParameter(StreamPara para) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = readCompress(null);
		if (null == cfg || null == para) {
			return false;
		}
		writeStream(para, 0, cfg.struNormHighRecordPara);
		writeStream(para, 1, cfg.struNetPara);
		return 0 == mSetCompress.SetCompressInfoImpl(mChannel, cfg);
	}

	/** Applies the preset of level 0-2 for the network; the SDK error of a failure goes in errorCode. */
	public synchronized boolean setQualityLevel(int level, int netIndex, IntValue errorCode) {
		if (level < 0 || level > 2 || !isSupportQualityLevel(level)) {
			return false;
		}
		Object[] p = preset(level, netIndex);
		NET_DVR_COMPRESSIONCFG_V30 cfg = readCompress(errorCode);
		if (null == cfg || null == p) {
			return false;
		}
		NET_DVR_COMPRESSION_INFO_V30 info = (0 == level) ? cfg.struNormHighRecordPara : cfg.struNetPara;
		info.byResolution = (byte) ((Resolution) p[0]).getIndex();
		if (null != p[1]) {
			info.dwVideoFrameRate = ((FrameRate) p[1]).getIndex();
		}
		if (null != p[2]) {
			info.dwVideoBitrate = ((Bitrate) p[2]).getIndex();
		}
		int error = mSetCompress.SetCompressInfoImpl(mChannel, cfg);
		if (null != errorCode) {
			errorCode.value = error;
		}
		return 0 == error;
	}

	private NET_DVR_COMPRESSIONCFG_V30 readCompress(IntValue errorCode) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		int error = mGetCompress.GetCompressInfoImpl(mChannel, cfg);
		if (null != errorCode) {
			errorCode.value = error;
		}
		return 0 == error ? cfg : null;
	}

	private void readStream(StreamPara para, int stream, NET_DVR_COMPRESSION_INFO_V30 info) {
		para.SetResolution(stream, info.byResolution & 0xFF);
		para.SetFrameRate(stream, info.dwVideoFrameRate);
		if (0 != (info.dwVideoBitrate & CUSTOM_BITRATE)) {
			para.SetBitrateValue(stream, info.dwVideoBitrate & ~CUSTOM_BITRATE);
			return;
		}
		int kbps = 0;
		Resolution r = find(stream, info.byResolution & 0xFF);
		if (null != r) {
			for (Bitrate b : r.getBitrates()) {
				if (b.getIndex() == info.dwVideoBitrate) {
					kbps = b.getKbps();
				}
			}
		}
		para.SetBitrateValue(stream, kbps);
		para.SetBitrate(stream, info.dwVideoBitrate);
	}

	private void writeStream(StreamPara para, int stream, NET_DVR_COMPRESSION_INFO_V30 info) {
		info.byResolution = (byte) para.GetResolution(stream);
		info.dwVideoFrameRate = para.GetFrameRate(stream);
		info.dwVideoBitrate = para.GetBitrate(stream) >= 0 ? para.GetBitrate(stream)
				: (CUSTOM_BITRATE | para.GetBitrateValue(stream));
	}

	private Resolution find(int stream, int index) {
		for (Resolution r : getSupportedResolutions(stream)) {
			if (r.getIndex() == index) {
				return r;
			}
		}
		return null;
	}

	/**
	 * { Resolution, FrameRate, Bitrate } of a level 0-2 (main stream for 0, sub for 1 and 2); the
	 * frame rate or bitrate is null when the resolution lists none; null when the stream has no
	 * resolution.
	 */
	private Object[] preset(int level, int netIndex) {
		Resolution[] list = getSupportedResolutions(0 == level ? 0 : 1);
		if (0 == list.length) {
			return null;
		}
		Arrays.sort(list, Comparator.comparingInt(Resolution::getPixels));
		Resolution r = (2 == level) ? list[0] : list[list.length - 1];
		FrameRate[] frameRates = r.getFrameRates();
		Bitrate[] bitrates = r.getBitrates().clone();
		Arrays.sort(bitrates, Comparator.comparingInt(Bitrate::getKbps));
		FrameRate f = null;
		Bitrate b = null;
		if (frameRates.length > 0) {
			f = frameRates[(int) Math.round(FRAMERATE_POS[level] * (frameRates.length - 1))];
		}
		if (bitrates.length > 0) {
			int i = (int) Math.round(BITRATE_POS[level] * (bitrates.length - 1));
			b = bitrates[Math.max(i - (0 == netIndex ? 0 : 1), 0)];
		}
		return new Object[] { r, f, b };
	}

	private boolean matches(NET_DVR_COMPRESSION_INFO_V30 info, Object[] p) {
		return null != p && (info.byResolution & 0xFF) == ((Resolution) p[0]).getIndex()
				&& (null == p[1] || info.dwVideoFrameRate == ((FrameRate) p[1]).getIndex())
				&& (null == p[2] || info.dwVideoBitrate == ((Bitrate) p[2]).getIndex());
	}

	/** Reads the ability once; on a failed read it is tried again on the next call. */
	private void loadAbility() {
		if (null != mResolutions) {
			return;
		}
		String xml = mGetAbility.GetVideoAbilityImpl(mChannel);
		if (null == xml || xml.trim().length() == 0) {
			return;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes("UTF-8"))).getDocumentElement();
			mResolutions = new Resolution[][] { parseStream(child(root, "MainChannel")),
					parseStream(child(root, "SubChannel")) };
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Resolution[] parseStream(Element stream) {
		List<Resolution> list = new ArrayList<Resolution>();
		for (Element r : children(child(stream, "ResolutionList"), "Resolution")) {
			List<FrameRate> frameRates = new ArrayList<FrameRate>();
			for (Element f : children(child(r, "FrameRateList"), "FrameRate")) {
				frameRates.add(new FrameRate(toInt(text(f, "Index")), text(f, "Name")));
			}
			List<Bitrate> bitrates = new ArrayList<Bitrate>();
			for (Element b : children(child(r, "BitrateList"), "Bitrate")) {
				int kbps = toInt(text(b, "Kbps"));
				String name = text(b, "Name");
				bitrates.add(new Bitrate(toInt(text(b, "Index")), name.length() > 0 ? name : kbps + "K", kbps));
			}
			list.add(new Resolution(toInt(text(r, "Index")), text(r, "Name"),
					toInt(text(r, "Width")) * toInt(text(r, "Height")),
					frameRates.toArray(new FrameRate[0]), bitrates.toArray(new Bitrate[0])));
		}
		return list.toArray(new Resolution[0]);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		if (null != parent) {
			for (Node n = parent.getFirstChild(); null != n; n = n.getNextSibling()) {
				if (n instanceof Element && tag.equals(n.getNodeName())) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static Element child(Element parent, String tag) {
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String tag) {
		Element e = child(parent, tag);
		return null == e ? "" : e.getTextContent().trim();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
