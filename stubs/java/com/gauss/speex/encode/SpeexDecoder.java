// Stand-in for com.gauss.speex.encode.SpeexDecoder (the app's Speex voice decoder, not served by
// any registry): reads an Ogg Speex file, hands the decoding to com.tianscar.javasound:javasound-speex
// (pure-Java Speex) and plays the PCM through the Android AudioTrack.
package com.gauss.speex.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ralnetia.guiren.media.SpeexPlayer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SpeexDecoder {

	private File mFile;
	private int mSampleRate;
	private volatile boolean mStopByUser = false;

	public SpeexDecoder(File file, int sampleRate) throws IOException {
		if (!file.isFile()) {
			throw new IOException("no voice file " + file);
		}
		mFile = file;
		mSampleRate = sampleRate;
	}

	public void setStopByUser(boolean stopByUser) {
		mStopByUser = stopByUser;
	}

	/**
	 * Decodes and plays the whole file on the calling thread; the listener hears of the end only
	 * when the user did not stop it.
	 */
	public void decode(SpeexPlayer.OnVoiceStopAutomaticListener listener) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(mFile));
		org.xiph.speex.SpeexDecoder decoder = new org.xiph.speex.SpeexDecoder();
		AudioTrack track = null;
		int frames = 1;
		int packetNo = 0;
		byte[] header = new byte[27];
		byte[] pcm = new byte[2048 * 2 * 10];
		try {
			while (!mStopByUser) {
				try {
					in.readFully(header);
				} catch (EOFException e) {
					break;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
					throw new IOException("not an ogg page");
				}
				int segments = header[26] & 0xff;
				byte[] table = new byte[segments];
				in.readFully(table);
				// a packet ends at a segment shorter than 255
				int packetLen = 0;
				byte[] body = new byte[255 * segments];
				in.readFully(body, 0, sizeOf(table));
				int offset = 0;
				for (int i = 0; i < segments && !mStopByUser; i++) {
					packetLen += table[i] & 0xff;
					if ((table[i] & 0xff) == 255) {
						continue;
					}
					if (packetNo == 0) {
						// the Speex header: mode, rate, channels, frames a packet
						int mode = readInt(body, offset + 40);
						int rate = readInt(body, offset + 36);
						int channels = readInt(body, offset + 48);
						frames = Math.max(1, readInt(body, offset + 64));
						if (rate <= 0) {
							rate = mSampleRate;
						}
						decoder.init(mode, rate, channels, false);
						int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO
								: AudioFormat.CHANNEL_OUT_MONO;
						int minSize = AudioTrack.getMinBufferSize(rate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096),
								AudioTrack.MODE_STREAM);
						track.play();
					} else if (packetNo > 1) {
						decoder.processData(body, offset, packetLen);
						for (int f = 1; f < frames; f++) {
							decoder.processData(false);
						}
						int size = decoder.getProcessedData(pcm, 0);
						if (size > 0 && track != null) {
							track.write(pcm, 0, size);
						}
					}
					packetNo++;
					offset += packetLen;
					packetLen = 0;
				}
			}
		} finally {
			in.close();
			if (track != null) {
				track.stop();
				track.release();
			}
		}
		if (!mStopByUser && listener != null) {
			listener.onVoiceStopAutomatic();
		}
	}

	private static int sizeOf(byte[] table) {
		int n = 0;
		for (byte b : table) {
			n += b & 0xff;
		}
		return n;
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16)
				| (b[off + 3] << 24);
	}
}
