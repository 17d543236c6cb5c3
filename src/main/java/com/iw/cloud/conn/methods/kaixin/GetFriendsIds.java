/*
 * Fetches the friend list and turns it into a comma-separated id string stored under the context
 * key uids, the key GetFriendsInfo requires, so running this first supplies GetFriendsInfo's
 * input. It also stores the count n reported by the response.
 */
package com.iw.cloud.conn.methods.kaixin;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.InvalidRequestException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;

import org.json.JSONArray;
import org.json.JSONException;

public final class GetFriendsIds extends VerifiedMethod {

	private static final IMethod instance = new GetFriendsIds();

	public static IMethod build() {
		return instance;
	}

	private GetFriendsIds() {
		super(URIs.friendlist);
	}

	@Override
	protected void prepareParameters() throws InvalidRequestException {
		super.prepareParameters();
		setParameter("n", "100000");
	}

	@Override
	public void validateResponse() throws InvalidResponseException,
			AuthenticationFailedException, RemoteExecutionException,
			JSONException {
		super.validateResponse();

		addContext("n", responseJSON.getInt("n"));

		JSONArray fuids = responseJSON.getJSONArray("friends");

		// Each fuid is followed by a comma and the last comma is then removed: friends with fuid 5
		// and 7 give "5,7". An empty list gives "" because the length check skips the deletion.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < fuids.length(); i++) {
			buf.append(fuids.getJSONObject(i).getInt("fuid"));
			buf.append(",");
		}
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
		}

		addContext("uids", buf.toString());
	}
}
