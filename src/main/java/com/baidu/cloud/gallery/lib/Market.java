/*
 * Downloads a file over HTTP into a fixed download directory and reports progress as system
 * notifications. downloadFile opens the request through getAppContentStream, which returns a
 * two-element list: the response stream first, then its declared content length. downloadFile
 * copies that stream in 10 KB chunks to an .apk file named after apkName. The oldPercent field
 * lives on the single shared instance and limits notification updates to changes in the
 * whole-number percentage.
 */
package com.baidu.cloud.gallery.lib;

import android.content.Context;

import cn.garrilix.lib.DownloadStaticValues;

import com.baidu.cloud.gallery.util.BitmapUtils;
import com.baidu.cloud.gallery.util.NotifyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class Market {

	private static Market market = null;
	private static int SOCKET_TIMEOUT = 60000;
	private static int CONNECT_TIMEOUT = 60000;

	private Market() {
	}

	/**
	 * Returns the single instance, creating it on the first call.
	 */
	public static Market getInstance() {
		if (market == null)
			market = new Market();
		return market;
	}
	

	/**
	 * Returns true once the stream has been read to its end and false when any exception is
	 * raised; a partly written file stays on disk after a failure.
	 */
	public boolean downloadFile(Context context, String downloadUrl, String apkName) {

		// mkdirs creates any missing parent folders and does nothing if the directory already
		// exists.
		File f = new File(DownloadStaticValues.DOWNLOAD_BASE_PATH);
		f.mkdirs();
		
		File f1 = new File(DownloadStaticValues.DOWNLOAD_BASE_PATH + apkName
				+ ".apk");
		int readNum = 0;
		int alreadyDownloadSize = 0;
		int alreadyDownloadPercentage = 0;
		byte[] buf = new byte[10240];
		boolean result = true;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			fos = new FileOutputStream(f1);
			// The stream and the length come from one response.
			List<Object> content = getAppContentStream(context, downloadUrl, true);
			is = (InputStream) content.get(0);
			// getAppContentStream returns null on protocol and non-socket I/O errors, so
			// content.get throws here and the generic catch below turns that into false.
			long totalSize = Long.parseLong(content.get(1).toString());
			if (is != null) {
				while (result) {
					readNum = is.read(buf, 0, buf.length);
					if (readNum == -1) {
						break;
					}
					fos.write(buf, 0, readNum);
					alreadyDownloadSize += readNum;
					// Example: 5120 of 20480 bytes gives 25. When the server sends no length,
					// totalSize is -1, the ratio turns negative and the clamp below pins it to 0.
					alreadyDownloadPercentage = (int) (((float) alreadyDownloadSize / (float) totalSize) * 100);
					if (alreadyDownloadPercentage > 100)
						alreadyDownloadPercentage = 100;
					else if (alreadyDownloadPercentage < 0)
						alreadyDownloadPercentage = 0;
					// 进度变化时才更新通知
					if (oldPercent != alreadyDownloadPercentage) {
						oldPercent = alreadyDownloadPercentage;
						NotifyUtils.notifyDownload(context, apkName, alreadyDownloadPercentage);
					}
				}

				result = true;
			} else {
				result = false;
			}

		} catch (SocketException e) {
			e.printStackTrace();
			result = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			BitmapUtils.closeQuietly(fos);
			BitmapUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * Last percentage passed to NotifyUtils; it starts at -1 so the first chunk always posts a
	 * notification.
	 */
	int oldPercent = -1;

	/**
	 * Executes a GET and returns the response stream followed by the entity's content length as a
	 * Long, in the order downloadFile reads them.
	 */
	public List<Object> getAppContentStream(Context context, String downloadStr, boolean recursive) throws SocketException {
		long pckSize;
		List<Object> list = new ArrayList<Object>();
		InputStream is = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Connection setup may take up to 10 s, and each read may block for up to 300 s.
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 300000);

		HttpGet httpget = new HttpGet(downloadStr);
		try {
            HttpResponse response = httpclient.execute(httpget);
            StatusLine status = response.getStatusLine();
            // With recursive false, a 404 triggers one more attempt with recursive true; with
            // recursive true, a 404 is not treated as an error and its body is returned like any
            // other.
            if (status != null && status.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                if (!recursive) {
                    list = getAppContentStream(context, downloadStr, true);
                    return list;
                }
            }
            pckSize = response.getEntity().getContentLength();
            is = response.getEntity().getContent();
            list.add(is);
            list.add(pckSize);
            return list;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Socket failures, including timeouts, are rethrown as SocketException; any other
            // failure ends in the null return below.
            if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                throw new SocketException(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

}
