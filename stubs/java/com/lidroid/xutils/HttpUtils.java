// Stand-in for xUtils' HttpUtils (the library is not served): a real HTTP download to a file on a
// pool thread, resumed with a Range request onto an existing file when asked.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private ExecutorService pool = newPool(3);

	private static ExecutorService newPool(int size) {
		return Executors.newFixedThreadPool(size, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "HttpUtils");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		pool.shutdown();
		pool = newPool(size);
		return this;
	}

	/**
	 * autoRename is ignored here. In xUtils it renames the file from the response's suggested file
	 * name.
	 */
	public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
			boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		callBack.onWait();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// Every callback after onWait runs on this pool thread. In xUtils the handler
				// posts loading, success and failure callbacks to the main thread instead.
				handler.setState(HttpHandler.State.STARTED);
				File file = new File(target);
				try {
					long done = autoResume && file.exists() ? file.length() : 0;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					if (done > 0) {
						connection.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = connection.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						String message = connection.getResponseMessage();
						connection.disconnect();
						throw new HttpException(code, message);
					}
					if (code == HttpURLConnection.HTTP_OK) {
						done = 0;
					}
					long total = connection.getContentLengthLong() < 0 ? -1 : done + connection.getContentLengthLong();
					handler.setState(HttpHandler.State.LOADING);
					File parent = file.getAbsoluteFile().getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					try {
						byte[] buffer = new byte[8192];
						int n;
						callBack.onLoading(total, done, false);
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							done += n;
							callBack.onLoading(total, done, false);
						}
					} finally {
						out.close();
						in.close();
						connection.disconnect();
					}
					handler.setState(HttpHandler.State.SUCCESS);
					callBack.onSuccess(new ResponseInfo<File>(file, code));
				} catch (HttpException e) {
					handler.setState(HttpHandler.State.FAILURE);
					callBack.onFailure(e, e.getMessage());
				} catch (IOException e) {
					handler.setState(HttpHandler.State.FAILURE);
					callBack.onFailure(new HttpException(0, e.toString()), e.toString());
				}
			}
		});
		return handler;
	}
}
