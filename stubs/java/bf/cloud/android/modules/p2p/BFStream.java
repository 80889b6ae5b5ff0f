/*
 * Stand-in (stubs/) for the service's P2P stream engine, which is native in the real SDK and
 * can't be had here. The media URL names a local folder (a path or a file: URI) with one MP4
 * file per stream; Play serves the chosen stream's bytes over HTTP on a free loopback port and
 * reports that port from the engine's own thread.
 */
package bf.cloud.android.modules.p2p;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BFStream {

	public interface BFStreamMessageListener {
		void OnMessage(int type, int data);
	}

	/** OnMessage type: the stream is served on the port in data */
	private static final int MSG_STREAM_PORT = 1;

	private final ExecutorService mEngine = Executors.newSingleThreadExecutor(daemon("BFStream-engine"));
	private BFStreamMessageListener mListener;
	private MediaCenter.MediaInfo mMediaInfo;
	private ArrayList<MediaCenter.StreamInfo> mStreams = new ArrayList<MediaCenter.StreamInfo>();
	private volatile File mServing;
	private ServerSocket mServer;

	/**
	 * @param path the storage folder, where the real engine caches; the local files need none
	 * @param netStatus 0 none, 1 2G/3G, 2 Wi-Fi
	 * @return 0
	 */
	public int Init(String path, int netStatus) {
		return 0;
	}

	public void RegisterListener(BFStreamMessageListener listener) {
		mListener = listener;
	}

	/**
	 * Serves stream streamId (-1: the media's default stream) of the media at url, then reports
	 * the port. mode is the stream mode (0 MP4, 2 for software decoding); the local files are
	 * served as they are. Non-zero when url names no folder with media or no such stream.
	 */
	public synchronized int Play(String url, String token, int streamId, int mode) {
		File folder = toFolder(url);
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return -1;
		}
		files = Arrays.stream(files).filter(File::isFile).sorted().toArray(File[]::new);
		if (files.length == 0) {
			return -1;
		}
		ArrayList<MediaCenter.StreamInfo> streams = new ArrayList<MediaCenter.StreamInfo>();
		for (int i = 0; i < files.length; i++) {
			MediaCenter.StreamInfo stream = new MediaCenter.StreamInfo();
			stream.streamId = i;
			String name = files[i].getName();
			int dot = name.lastIndexOf('.');
			stream.streamName = dot > 0 ? name.substring(0, dot) : name;
			stream.defaultStream = i == 0;
			stream.fileSize = (int) files[i].length();
			try {
				stream.duration = MediaCenter.getDuration(files[i].getPath());
			} catch (IOException e) {
				return -1;
			}
			streams.add(stream);
		}
		int chosen = streamId == -1 ? 0 : streamId;
		if (chosen < 0 || chosen >= files.length) {
			return -1;
		}
		MediaCenter.MediaInfo info = new MediaCenter.MediaInfo();
		info.mediaName = folder.getName();
		try {
			startServer();
		} catch (IOException e) {
			return -1;
		}
		mStreams = streams;
		mMediaInfo = info;
		mServing = files[chosen];
		final int port = mServer.getLocalPort();
		mEngine.execute(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.OnMessage(MSG_STREAM_PORT, port);
				}
			}
		});
		return 0;
	}

	/**
	 * Stops the engine: the port closes and the listener hears no more.
	 */
	public synchronized void Stop() {
		mListener = null;
		if (mServer != null) {
			try {
				mServer.close();
			} catch (IOException e) {
				// already closed
			}
			mServer = null;
		}
	}

	public MediaCenter.MediaInfo GetMediaInfo() {
		return mMediaInfo;
	}

	public ArrayList<MediaCenter.StreamInfo> GetStreamInfoList() {
		return new ArrayList<MediaCenter.StreamInfo>(mStreams);
	}

	private static File toFolder(String url) {
		if (url == null) {
			return null;
		}
		File folder = url.startsWith("file:") ? new File(URI.create(url)) : new File(url);
		return folder.isDirectory() ? folder : null;
	}

	private void startServer() throws IOException {
		if (mServer != null) {
			return;
		}
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		mServer = server;
		Thread acceptor = daemon("BFStream-http").newThread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						daemon("BFStream-http-client").newThread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		acceptor.start();
	}

	/**
	 * Answers any request with the stream chosen now.
	 */
	private void serve(Socket socket) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.ISO_8859_1));
			String line = reader.readLine();
			while (line != null && !line.isEmpty()) {
				line = reader.readLine();
			}
			File file = mServing;
			OutputStream out = socket.getOutputStream();
			String header = "HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: " + file.length()
					+ "\r\nConnection: close\r\n\r\n";
			out.write(header.getBytes(StandardCharsets.ISO_8859_1));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			out.flush();
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
