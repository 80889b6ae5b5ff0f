/*
 * Stand-in (stubs/) for the media catalogue of the service's P2P stream engine, which is native
 * in the real SDK and can't be had here. It describes the media that BFStream serves from a
 * local folder, and reads an MP4 file's duration from its own header.
 */
package bf.cloud.android.modules.p2p;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaCenter {

	public static class MediaInfo {
		public String mediaName;
	}

	public static class StreamInfo {
		public int streamId;
		public String streamName;
		public boolean defaultStream;
		/** bytes */
		public int fileSize;
		/** ms */
		public int duration;
	}

	/**
	 * The duration in ms that an MP4 file's movie header (moov/mvhd) gives; source is a file
	 * path or a URL.
	 */
	public static int getDuration(String source) throws IOException {
		InputStream in = source.contains("://") ? new URL(source).openStream()
				: new FileInputStream(new File(source));
		try {
			return readDuration(new DataInputStream(in), Long.MAX_VALUE);
		} finally {
			in.close();
		}
	}

	/**
	 * Walks the boxes within limit bytes: into moov, and reads mvhd's time scale and duration.
	 */
	private static int readDuration(DataInputStream in, long limit) throws IOException {
		long read = 0;
		while (read < limit) {
			long size;
			int type;
			try {
				size = in.readInt() & 0xFFFFFFFFL;
			} catch (EOFException end) {
				break;
			}
			type = in.readInt();
			long header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			} else if (size == 0) {
				size = limit - read;
			}
			if (type == box("moov")) {
				return readDuration(in, size - header);
			}
			if (type == box("mvhd")) {
				int version = in.readUnsignedByte();
				in.skipBytes(3);
				long timeScale;
				long duration;
				if (version == 1) {
					in.skipBytes(16);
					timeScale = in.readInt() & 0xFFFFFFFFL;
					duration = in.readLong();
				} else {
					in.skipBytes(8);
					timeScale = in.readInt() & 0xFFFFFFFFL;
					duration = in.readInt() & 0xFFFFFFFFL;
				}
				if (timeScale == 0) {
					throw new IOException("mvhd without a time scale");
				}
				return (int) (duration * 1000 / timeScale);
			}
			skipFully(in, size - header);
			read += size;
		}
		throw new IOException("no moov/mvhd box");
	}

	private static void skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	private static int box(String type) {
		return (type.charAt(0) << 24) | (type.charAt(1) << 16) | (type.charAt(2) << 8) | type.charAt(3);
	}
}
