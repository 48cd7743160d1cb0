/*
 * Stand-in for the decoder and renderer library: plays the DVR stand-in's stream format (see
 * com.hikvision.netsdk.HCNetSDK: a 40-byte "SIMH" header, then "SIMD" blocks, one per frame, each with
 * its device time) from a stream or from a recorded file. Nothing is drawn; the "decoded" frame is the
 * last block consumed: its time is the OSD time, its size the header's picture size, and a capture is a
 * JPEG of a plain frame of that size. Stream open mode 0 (real time) consumes data as soon as it is
 * playing; mode 1 (file stream) consumes frames at the header's frame rate from the clock, so unplayed
 * data stays in the source buffer. A file's length is its first to last block time plus one frame.
 * Ports come from a pool of 32. Only one port plays sound at a time.
 * Errors (getLastError): 1 parameter, 2 call order, 7 file open, 11 buffer too small, 14 file only,
 * 17 unknown header.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Calendar;

/**
 * Player is a process-wide singleton whose synchronized methods act on slots in a fixed port
 * table, and every call first resolves its port. A bad port number sets only the global last
 * error, while other failures set both the port's and the global error, and a success clears only
 * the port's. Stream input is cut into whole blocks that are queued as time and size pairs, and
 * any trailing partial block is carried into the next call. Nothing runs in the background:
 * advance() moves the shown frame up to the clock only when input, play, pause or a picture query
 * calls it.
 */
public class Player {
	public static class MPInteger {
		public int value;
	}

	public static class MPSystemTime {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int min;
		public int sec;
	}

	private static final int PORTS = 32;
	private static final int HEADER_SIZE = 40, BLOCK_HEAD = 16, MAX_PAYLOAD = 16 * 1024 * 1024;
	private static final int E_PARA = 1, E_ORDER = 2, E_OPEN_FILE = 7, E_BUF_OVER = 11, E_FILE_ONLY = 14,
			E_HEADER = 17;

	private static Player sInstance;

	private final Port[] mPorts = new Port[PORTS];
	private int mSoundPort = -1;
	private int mLastError;

	public static synchronized Player getInstance() {
		if (sInstance == null) {
			sInstance = new Player();
		}
		return sInstance;
	}

	/** One player port. */
	private static class Port {
		boolean open, file, playing, paused;
		int mode;
		int width, height, fps = 25, channel;
		int bufSize;
		// stream: blocks not yet shown ({time, bytes}) and the bytes of an unfinished block
		final ArrayDeque<long[]> queue = new ArrayDeque<>();
		long queuedBytes;
		byte[] carry = new byte[0];
		long shownFrames;
		boolean hasFrame;
		long frameTime;
		// clock
		long playedMs, since;
		// file
		long firstTime, duration, fileFrames;
		SurfaceHolder window;
		PlayerCallBack.PlayerFileRefCB fileRef;
		int lastError;

		long played(long now) {
			long ms = playedMs + ((playing && !paused) ? now - since : 0);
			return file ? Math.min(ms, duration) : ms;
		}
	}

	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++) {
			if (mPorts[i] == null) {
				mPorts[i] = new Port();
				return i;
			}
		}
		mLastError = E_BUF_OVER;
		return -1;
	}

	public synchronized boolean freePort(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (mSoundPort == nPort) {
			mSoundPort = -1;
		}
		mPorts[nPort] = null;
		return true;
	}

	public synchronized int getLastError(int nPort) {
		Port p = port(nPort);
		return (p == null) ? mLastError : p.lastError;
	}

	// ---- stream ----

	public synchronized boolean setStreamOpenMode(int nPort, int nMode) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (p.open) {
			return error(p, E_ORDER);
		}
		if (nMode != 0 && nMode != 1) {
			return error(p, E_PARA);
		}
		p.mode = nMode;
		return ok(p);
	}

	public synchronized boolean openStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (p.open) {
			return error(p, E_ORDER);
		}
		if (nBufPoolSize <= 0) {
			return error(p, E_PARA);
		}
		if (!readHeader(p, pFileHeadBuf, nSize)) {
			return error(p, E_HEADER);
		}
		p.open = true;
		p.file = false;
		p.bufSize = nBufPoolSize;
		return ok(p);
	}

	public synchronized boolean closeStream(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open || p.file) {
			return error(p, E_ORDER);
		}
		reset(nPort);
		return true;
	}

	public synchronized boolean inputData(int nPort, byte[] pBuf, int nSize) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open || p.file) {
			return error(p, E_ORDER);
		}
		if (pBuf == null || nSize < 0 || nSize > pBuf.length) {
			return error(p, E_PARA);
		}
		long now = System.currentTimeMillis();
		advance(p, now);
		if (p.queuedBytes + p.carry.length + nSize > p.bufSize) {
			return error(p, E_BUF_OVER);
		}
		byte[] data = pBuf;
		int length = nSize;
		if (p.carry.length > 0) {
			data = new byte[p.carry.length + nSize];
			System.arraycopy(p.carry, 0, data, 0, p.carry.length);
			System.arraycopy(pBuf, 0, data, p.carry.length, nSize);
			length = data.length;
		}
		int i = 0;
		while (length - i >= BLOCK_HEAD) {
			if (magic(data, i, "SIMH")) {
				if (length - i < HEADER_SIZE) {
					break;
				}
				readHeader(p, java.util.Arrays.copyOfRange(data, i, i + HEADER_SIZE), HEADER_SIZE);
				i += HEADER_SIZE;
				continue;
			}
			if (!magic(data, i, "SIMD")) {
				i++;
				continue;
			}
			int payload = readInt(data, i + 12);
			if (payload < 0 || payload > MAX_PAYLOAD) {
				i++;
				continue;
			}
			if (length - i < BLOCK_HEAD + payload) {
				break;
			}
			p.queue.add(new long[] {readLong(data, i + 4), BLOCK_HEAD + payload});
			p.queuedBytes += BLOCK_HEAD + payload;
			i += BLOCK_HEAD + payload;
		}
		p.carry = java.util.Arrays.copyOfRange(data, i, length);
		advance(p, now);
		return ok(p);
	}

	public synchronized int getSourceBufferRemain(int nPort) {
		Port p = port(nPort);
		if (p == null || !p.open || p.file) {
			return 0;
		}
		advance(p, System.currentTimeMillis());
		return (int) (p.queuedBytes + p.carry.length);
	}

	// ---- file ----

	public synchronized boolean setFileRefCallBack(int nPort, PlayerCallBack.PlayerFileRefCB pFileRefDone) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		p.fileRef = pFileRefDone;
		return ok(p);
	}

	public synchronized boolean openFile(int nPort, String sFileName) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (p.open) {
			return error(p, E_ORDER);
		}
		if (sFileName == null) {
			return error(p, E_PARA);
		}
		long first = 0, last = 0, frames = 0;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sFileName)))) {
			byte[] header = new byte[HEADER_SIZE];
			try {
				in.readFully(header);
			} catch (EOFException e) {
				return error(p, E_HEADER);
			}
			if (!readHeader(p, header, HEADER_SIZE)) {
				return error(p, E_HEADER);
			}
			byte[] mark = new byte[4];
			while (true) {
				try {
					in.readFully(mark);
					if (!magic(mark, 0, "SIMD")) {
						break;
					}
					long time = in.readLong();
					int payload = in.readInt();
					if (payload < 0 || payload > MAX_PAYLOAD || in.skipBytes(payload) != payload) {
						break;
					}
					if (frames == 0) {
						first = time;
					}
					last = time;
					frames++;
				} catch (EOFException e) {
					break;
				}
			}
		} catch (IOException e) {
			return error(p, E_OPEN_FILE);
		}
		p.open = true;
		p.file = true;
		p.firstTime = first;
		p.fileFrames = frames;
		p.duration = (frames == 0) ? 0 : last - first + 1000 / p.fps;
		final PlayerCallBack.PlayerFileRefCB callBack = p.fileRef;
		if (callBack != null) {
			final int port = nPort;
			new Thread(new Runnable() {
				@Override
				public void run() {
					callBack.onFileRefDone(port);
				}
			}, "player-fileref-" + nPort).start();
		}
		return ok(p);
	}

	public synchronized boolean closeFile(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open || !p.file) {
			return error(p, E_ORDER);
		}
		reset(nPort);
		return true;
	}

	/** Length of the open file, in seconds. */
	public synchronized long getFileTime(int nPort) {
		Port p = filePort(nPort);
		return (p == null) ? 0 : p.duration / 1000;
	}

	public synchronized float getPlayPos(int nPort) {
		Port p = filePort(nPort);
		if (p == null) {
			return 0;
		}
		long played = p.played(System.currentTimeMillis());
		if (p.duration == 0) {
			return p.playing ? 1.0f : 0f;
		}
		return (played >= p.duration) ? 1.0f : (float) played / p.duration;
	}

	public synchronized boolean setPlayPos(int nPort, float fRelativePos) {
		Port p = filePort(nPort);
		if (p == null) {
			return false;
		}
		if (fRelativePos < 0 || fRelativePos > 1) {
			return error(p, E_PARA);
		}
		p.playedMs = (long) (fRelativePos * p.duration);
		p.since = System.currentTimeMillis();
		return ok(p);
	}

	/** Time played, in seconds. */
	public synchronized int getPlayedTime(int nPort) {
		Port p = port(nPort);
		if (p == null || !p.open) {
			return 0;
		}
		return (int) (p.played(System.currentTimeMillis()) / 1000);
	}

	// ---- play ----

	public synchronized boolean play(int nPort, SurfaceHolder holder) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open) {
			return error(p, E_ORDER);
		}
		p.window = holder;
		if (!p.playing) {
			p.playing = true;
			p.paused = false;
			p.since = System.currentTimeMillis();
			advance(p, p.since);
		}
		return ok(p);
	}

	public synchronized boolean stop(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.playing) {
			return error(p, E_ORDER);
		}
		p.playing = false;
		p.paused = false;
		p.playedMs = 0;
		return ok(p);
	}

	/** nPause 1 pauses, 0 resumes. */
	public synchronized boolean pause(int nPort, int nPause) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.playing) {
			return error(p, E_ORDER);
		}
		long now = System.currentTimeMillis();
		if (nPause == 1 && !p.paused) {
			advance(p, now);
			p.playedMs = p.played(now);
			p.paused = true;
		} else if (nPause == 0 && p.paused) {
			p.paused = false;
			p.since = now;
		} else if (nPause != 0 && nPause != 1) {
			return error(p, E_PARA);
		}
		return ok(p);
	}

	public synchronized boolean setVideoWindow(int nPort, int nRegionNum, SurfaceHolder holder) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open) {
			return error(p, E_ORDER);
		}
		if (nRegionNum != 0) {
			return error(p, E_PARA);
		}
		p.window = holder;
		return ok(p);
	}

	public synchronized boolean playSound(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!p.open) {
			return error(p, E_ORDER);
		}
		mSoundPort = nPort;
		return ok(p);
	}

	public synchronized boolean stopSound() {
		mSoundPort = -1;
		return true;
	}

	// ---- picture ----

	public synchronized boolean getPictureSize(int nPort, MPInteger stWidth, MPInteger stHeight) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!shown(p)) {
			stWidth.value = 0;
			stHeight.value = 0;
			return error(p, E_ORDER);
		}
		stWidth.value = p.width;
		stHeight.value = p.height;
		return ok(p);
	}

	public synchronized boolean getJPEG(int nPort, byte[] pJpegBuf, int nBufSize, MPInteger stJpegSize) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!shown(p)) {
			return error(p, E_ORDER);
		}
		Bitmap frame = Bitmap.createBitmap(p.width, p.height, Bitmap.Config.ARGB_8888);
		int grey = 64 + (p.channel * 40) % 128;
		frame.eraseColor(Color.rgb(grey, grey, grey));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean compressed = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		frame.recycle();
		byte[] jpeg = out.toByteArray();
		if (!compressed || jpeg.length == 0) {
			return error(p, E_PARA);
		}
		if (pJpegBuf == null || jpeg.length > Math.min(nBufSize, pJpegBuf.length)) {
			return error(p, E_BUF_OVER);
		}
		System.arraycopy(jpeg, 0, pJpegBuf, 0, jpeg.length);
		stJpegSize.value = jpeg.length;
		return ok(p);
	}

	/** Device time of the frame on show. */
	public synchronized boolean getSystemTime(int nPort, MPSystemTime stSystemTime) {
		Port p = port(nPort);
		if (p == null) {
			return false;
		}
		if (!shown(p)) {
			return error(p, E_ORDER);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.frameTime);
		stSystemTime.year = c.get(Calendar.YEAR);
		stSystemTime.month = c.get(Calendar.MONTH) + 1;
		stSystemTime.day = c.get(Calendar.DAY_OF_MONTH);
		stSystemTime.hour = c.get(Calendar.HOUR_OF_DAY);
		stSystemTime.min = c.get(Calendar.MINUTE);
		stSystemTime.sec = c.get(Calendar.SECOND);
		return ok(p);
	}

	// ---- helpers ----

	private Port port(int nPort) {
		if (nPort < 0 || nPort >= PORTS || mPorts[nPort] == null) {
			mLastError = E_PARA;
			return null;
		}
		return mPorts[nPort];
	}

	private Port filePort(int nPort) {
		Port p = port(nPort);
		if (p == null) {
			return null;
		}
		if (!p.open || !p.file) {
			error(p, E_FILE_ONLY);
			return null;
		}
		return p;
	}

	private boolean ok(Port p) {
		p.lastError = 0;
		return true;
	}

	private boolean error(Port p, int error) {
		p.lastError = error;
		mLastError = error;
		return false;
	}

	/** Closes what the port has open, keeping the port and its file callback. */
	private void reset(int nPort) {
		Port p = new Port();
		p.fileRef = mPorts[nPort].fileRef;
		mPorts[nPort] = p;
		if (mSoundPort == nPort) {
			mSoundPort = -1;
		}
	}

	/** Whether a frame is on show, bringing the shown frame up to the clock first. */
	private boolean shown(Port p) {
		if (!p.open) {
			return false;
		}
		advance(p, System.currentTimeMillis());
		return p.hasFrame;
	}

	private void advance(Port p, long now) {
		if (!p.playing) {
			return;
		}
		if (p.file) {
			if (p.fileFrames > 0) {
				long played = p.played(now);
				p.hasFrame = true;
				p.frameTime = p.firstTime + Math.min(played, p.duration - 1000 / p.fps);
			}
			return;
		}
		if (p.paused) {
			return;
		}
		long due = (p.mode == 1) ? p.played(now) * p.fps / 1000 + 1 : Long.MAX_VALUE;
		while (p.shownFrames < due && !p.queue.isEmpty()) {
			long[] block = p.queue.poll();
			p.queuedBytes -= block[1];
			p.frameTime = block[0];
			p.hasFrame = true;
			p.shownFrames++;
		}
	}

	private static boolean readHeader(Port p, byte[] head, int size) {
		if (head == null || size < HEADER_SIZE || head.length < HEADER_SIZE || !magic(head, 0, "SIMH")) {
			return false;
		}
		p.fps = Math.max(1, head[10] & 0xff);
		p.width = readInt(head, 12);
		p.height = readInt(head, 16);
		p.channel = readInt(head, 20);
		return p.width > 0 && p.height > 0;
	}

	private static boolean magic(byte[] b, int at, String magic) {
		for (int i = 0; i < 4; i++) {
			if (b[at + i] != magic.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static int readInt(byte[] b, int at) {
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	private static long readLong(byte[] b, int at) {
		return ((long) readInt(b, at) << 32) | (readInt(b, at + 4) & 0xffffffffL);
	}
}
