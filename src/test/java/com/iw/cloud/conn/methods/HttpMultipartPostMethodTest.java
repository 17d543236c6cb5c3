/*
 * Checks the multipart body that UploadStatus builds for a photo upload. The test fills a context,
 * prepares the request, writes the entity out and splits it on the boundary taken from the
 * Content-Type. It then checks each part's headers and bytes and the closing marker.
 */
package com.iw.cloud.conn.methods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iw.cloud.conn.methods.sina.UploadStatus;
import com.iw.cloud.conn.robots.ExecutionContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpMultipartPostMethodTest {
	/**
	 * ISO-8859-1 maps each byte to exactly one char and back, so the binary body can be split as a
	 * String and then restored byte for byte.
	 */
	private static final String L1 = "ISO-8859-1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sinaPhotoUploadSendsEachParameterAsItsOwnPart() throws Exception {
		// The photo contains CRLF, "--" and a zero byte, so the assertion also shows the file is
		// sent raw, with delimiter-like bytes left untouched.
		byte[] photo = { (byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, (byte) 0xD9 };
		File file = tmp.newFile("photo.jpg");
		Files.write(file.toPath(), photo);
		ExecutionContext context = new ExecutionContext();
		context.put("source", "app-key");
		context.put("status", "湖边 sunset");
		context.put("pic", file);
		context.put("email", "me@example.com");
		context.put("password", "secret");

		IMethod method = UploadStatus.build();
		method.setContext(context);
		method.setDefaultContext(new ExecutionContext());
		// The entity exists only after prepareRequest, which is why it is read on the next line.
		method.prepareRequest();

		HttpEntity entity = ((HttpPost) ((HttpMethod) method).request).getEntity();
		String type = entity.getContentType().getValue();
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The boundary is everything after the first '=': "multipart/form-data; boundary=abc"
		// gives "abc".
		String boundary = type.substring(type.indexOf('=') + 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		entity.writeTo(out);
		// The declared content length must match the bytes actually written.
		assertEquals(out.size(), entity.getContentLength());

		// "\r\n--boundary" opens every part; the last one is followed by "--\r\n".
		String[] parts = ("\r\n" + new String(out.toByteArray(), L1))
				.split(Pattern.quote("\r\n--" + boundary), -1);
		// Five pieces: the empty text before the first delimiter, three parts, and the closing
		// "--\r\n".
		assertEquals(5, parts.length);
		assertEquals("", parts[0]);
		// The file part comes first, ahead of source and status, and carries its file name and
		// image/jpeg.
		assertPart(parts[1], "pic\"; filename=\"photo.jpg", "image/jpeg", photo);
		assertPart(parts[2], "source", "text/plain; charset=utf-8", "app-key".getBytes("UTF-8"));
		assertPart(parts[3], "status", "text/plain; charset=utf-8", "湖边 sunset".getBytes("UTF-8"));
		assertEquals("--\r\n", parts[4]);
	}

	/**
	 * The split already removed the CRLF that precedes the next delimiter, so the content runs to
	 * the end of the string with no trailing CRLF.
	 */
	private static void assertPart(String part, String name, String contentType, byte[] content)
			throws Exception {
		// The first blank line ends the headers, because the headers hold none and the photo's
		// CRLF lies after them.
		int end = part.indexOf("\r\n\r\n");
		assertEquals("\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\nContent-Type: "
				+ contentType, part.substring(0, end));
		assertArrayEquals(content, part.substring(end + 4).getBytes(L1));
	}
}
