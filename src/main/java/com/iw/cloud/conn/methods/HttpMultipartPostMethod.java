/*
 * Base for multipart POST calls: the HttpPost is made once in the constructor, and each
 * fillInParameters replaces its entity with one part per parameter. File values become file parts
 * typed by getMimeType, and other values become UTF-8 string parts of their toString.
 */
package com.iw.cloud.conn.methods;

import cn.garrilix.lib.Pwog;
import cn.garrilix.lib.multipart.FilePart;
import cn.garrilix.lib.multipart.MultipartEntity;
import cn.garrilix.lib.multipart.Part;
import cn.garrilix.lib.multipart.StringPart;

import com.iw.cloud.conn.exceptions.InvalidRequestException;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

public abstract class HttpMultipartPostMethod extends HttpMethod {
	private static final String TAG = "HttpMultipartPostMethod";

	protected HttpMultipartPostMethod(String uri) {
		this.request = new HttpPost(uri);
	}

	@Override
	protected void fillInParameters() throws InvalidRequestException {
		HttpPost post = (HttpPost) this.request;
		try {
			// The array is sized to the key count, and count walks the keys in sorted order, so
			// each slot is filled exactly once.
			Part[] parts = new Part[this.parameters.keySet().size()];
			int count = 0;
			for (String key : this.parameters.keySet()) {
				Object value = this.parameters.get(key);
				if (value instanceof File) {
					File file = (File) value;
					parts[count] = new FilePart(key, file, getMimeType(file),
							"utf-8");
				} else {
					parts[count] = new StringPart(key, value.toString(),
							"utf-8");
				}
				Pwog.w(TAG, key + ": " + value.toString());
				count++;
			}
			MultipartEntity entity = new MultipartEntity(parts);
			post.setEntity(entity);
		} catch (IOException e) {
			throw new InvalidRequestException("file io error", e);
		}
	}

	/**
	 * Reads the extension after the last dot of the whole path and matches it case-sensitively:
	 * "a/photo.jpg" gives image/jpeg, "photo.JPG" or "photo.gif" gives content/unknown, and a path
	 * ending in "." has no extension.
	 */
	public static String getMimeType(File file) {
		String path = file.getPath();
		String ext = null;
		int pos = path.lastIndexOf('.');
		if (pos >= 0 && pos + 1 < path.length()) {
			ext = path.substring(pos + 1);
		}

		String mime = "content/unknown";
		if (ext == null) {
			// no extension: keep the unknown type
		} else if (ext.compareTo("jpg") == 0) {
			mime = "image/jpeg";
		} else if (ext.compareTo("png") == 0) {
			mime = "image/png";
		} else if (ext.compareTo("bmp") == 0) {
			mime = "image/bmp";
		}

		return mime;
	}
}
