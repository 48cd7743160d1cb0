// Stand-in for the decoder and renderer library: its callback types.
package org.MediaPlayer.PlayM4;

public class PlayerCallBack {
	/** Told, on another thread, when the file opened on the port has been indexed. */
	public interface PlayerFileRefCB {
		void onFileRefDone(int nPort);
	}
}
