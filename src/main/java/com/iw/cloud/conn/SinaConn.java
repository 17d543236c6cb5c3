/*
 * Adapter that turns account, friends, sharing, comment and timeline operations into runs of a
 * SinaRobot built from the user's email and password. Each public call first puts its inputs into
 * the robot's context with addContext. It then queues one of the shared IMethod instances with
 * append, calls run, and reads the result the method left under a context key such as "profile",
 * "users", "comments", "timeline" or "counts". Raw JSON results are wrapped in Account, Comment or
 * Feed objects, and a JSONException while reading them becomes InvalidResponseException. getFeeds
 * runs the robot twice, once for the timeline and once for the counts of those posts.
 */
package com.iw.cloud.conn;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ConnException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;
import com.iw.cloud.conn.methods.sina.GetComments;
import com.iw.cloud.conn.methods.sina.GetCounts;
import com.iw.cloud.conn.methods.sina.GetFriends;
import com.iw.cloud.conn.methods.sina.GetTimeline;
import com.iw.cloud.conn.methods.sina.GetUserInfo;
import com.iw.cloud.conn.methods.sina.PostComment;
import com.iw.cloud.conn.methods.sina.UpdateStatus;
import com.iw.cloud.conn.methods.sina.UploadStatus;
import com.iw.cloud.conn.methods.sina.VerifyCredentials;
import com.iw.cloud.conn.model.Account;
import com.iw.cloud.conn.model.Comment;
import com.iw.cloud.conn.model.Feed;
import com.iw.cloud.conn.robots.SinaRobot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SinaConn implements IConnection
{	
	/**
	 * Sentinel meaning "no location set"; sharePhoto treats a coordinate equal to it as absent.
	 */
	private static final double defaultDouble = 0.0;
	/**
	 * Longest message share will send; longer text is cut to this many characters.
	 */
	public static final int MSG_LEN = 140;
	
	/**
	 * These method objects are static, so every SinaConn instance queues the same instances.
	 */
	private static final IMethod verify 		= VerifyCredentials.build();
	private static final IMethod getCounts      = GetCounts.build();
	private static final IMethod getComments	= GetComments.build();
	private static final IMethod getTimeline	= GetTimeline.build();
	private static final IMethod postComment	= PostComment.build();
	private static final IMethod updateStatus	= UpdateStatus.build();
	private static final IMethod uploadStatus	= UploadStatus.build();
	private static final IMethod getFriends  	= GetFriends.build();
	private static final IMethod getUserInfo 	= GetUserInfo.build();
		
	private SinaRobot robot;
	/**
	 * Coordinates set by setLocation; both start at defaultDouble, so no location is sent until
	 * one is set.
	 */
	private double lat = defaultDouble;
	private double lon = defaultDouble;
	
	public SinaConn (String email, String password)
	{
		// The robot holds the credentials and the context that every call on this connection uses.
		robot = new SinaRobot(email, password);
	}
	
	/**
	 * Runs the credential check and wraps the "profile" object that the method leaves in the
	 * context as an Account.
	 */
	public JSONObject auth() throws AuthenticationFailedException,
									NetworkConnectionException,
									ConnException,
									RemoteExecutionException
	{
		robot.append(verify);
		robot.run();
		JSONObject user, result;
		try {
			user = (JSONObject)robot.getContext("profile");
			result = new Account(user);
		} catch (JSONException e) {
			throw new InvalidResponseException("parse json error", e);
		}
		return result;
	}
	
	/**
	 * Runs the friends method and converts each entry of the "users" array into an Account; one
	 * malformed entry aborts the whole call with InvalidResponseException.
	 */
	public JSONArray getFriends() throws AuthenticationFailedException,
										 NetworkConnectionException,
										 ConnException,
										 RemoteExecutionException
	{
		robot.append(getFriends);
		robot.run();
		JSONArray arr = (JSONArray)robot.getContext("users");
		JSONArray ret = new JSONArray();
		
		for (int i = 0; i < arr.length(); i++)
			try {
				ret.put(new Account(arr.getJSONObject(i)));
			} catch (JSONException e) {
				throw new InvalidResponseException("parse friends error", e);
			}
		
		return ret;
	}
	
	/**
	 * Runs the credential check again and reads friends_count from the profile it returns.
	 */
	public int getFriendsCount() throws AuthenticationFailedException,
										NetworkConnectionException,
										ConnException,
										RemoteExecutionException
	{
		robot.append(verify);
		robot.run();
		
		try
		{
			return ((JSONObject)robot.getContext("profile")).getInt("friends_count");
		} catch (JSONException e) {
			throw new InvalidResponseException("parse json error", e);
		}
	}
	
	/**
	 * Only the constructor assigns robot, and it always assigns a new SinaRobot, so this is true
	 * for every constructed instance.
	 */
	public boolean hasCredentials()
	{
		return robot != null;
	}
	
	public void share(String message) throws AuthenticationFailedException,
											 NetworkConnectionException,
											 ConnException,
											 RemoteExecutionException
	{
		// A null message becomes empty text, then anything past MSG_LEN chars is cut; for example,
		// a 150-char message sends only its first 140 chars.
		if (message == null)
			message = "";
		message = message.length() > MSG_LEN ? 
				message.substring(0, MSG_LEN) : message;
		robot.addContext("status", message);
		robot.append(updateStatus);
		robot.run();
	}
	
	public void sharePhoto(String message, File photo) throws AuthenticationFailedException,
															  NetworkConnectionException,
															  ConnException, 
															  RemoteExecutionException
	{
		// The photo is passed under "pic" as a File, and the message is sent as given, without the
		// MSG_LEN cut that share applies.
		robot.addContext("status", message);
		robot.addContext("pic", photo);
		// Location is added only when both coordinates differ from 0.0, so a point whose lat or
		// lon is exactly 0.0 is sent without coordinates.
		if (this.lat != defaultDouble &&
			this.lon != defaultDouble	)
		{
			robot.addContext("lat", lat);
			robot.addContext("long", lon);
		}
		robot.append(uploadStatus);
		robot.run();
	}
	
	/**
	 * Sends message as a comment on post id, under the context keys "id" and "comment".
	 */
	public void comment(long id, int pos, long object, String message) throws AuthenticationFailedException,
																			  NetworkConnectionException,
																			  ConnException, 
																			  RemoteExecutionException
	{
		robot.addContext("id", id);
		robot.addContext("comment", message);
	
		robot.append(postComment);
		robot.run();
	}
	
	/**
	 * Fetches the comments of post id from "comments" and wraps each one as a Comment; any
	 * malformed entry aborts with InvalidResponseException.
	 */
	public JSONArray getComments(long id, int pos, long object) throws AuthenticationFailedException,
																	   NetworkConnectionException,
																	   ConnException, 
																	   RemoteExecutionException
	{
		robot.addContext("id", id);
		robot.append(getComments);
		robot.run();
		
		JSONArray arr = (JSONArray)robot.getContext("comments");
		JSONArray ret = new JSONArray();
		
		for (int i = 0; i < arr.length(); i++)
			try
			{
				ret.put(new Comment(arr.getJSONObject(i)));
			} catch (JSONException e) {
				throw new InvalidResponseException("parse comments error", e);
			}
		
		return ret;
	}
	
	/**
	 * timestamp picks the page: a positive value sets since_id to timestamp, a negative value sets
	 * max_id to -timestamp - 1 (for example, -101 gives 100), and zero sends neither bound. count
	 * is always 100.
	 */
	public JSONArray getFeeds(long timestamp) throws AuthenticationFailedException, 
													 NetworkConnectionException, 
													 ConnException, 
													 RemoteExecutionException
	{
		if (timestamp > 0)
			robot.addContext("since_id", timestamp);
		else if (timestamp < 0)
			robot.addContext("max_id", -timestamp - 1);
		robot.addContext("count", 100);
		robot.append(getTimeline);
		robot.run();
		JSONArray timeline = (JSONArray)robot.getContext("timeline");
		
		try
		{
			// Joins the timeline's post ids with commas, so ids 5 and 7 give "5,7"; the trailing
			// comma is removed, and an empty timeline gives "".
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < timeline.length(); i++)
			{
				buf.append(timeline.getJSONObject(i).get("id"));
				buf.append(",");
			}
			if (buf.length() > 0)
				buf.deleteCharAt(buf.length() - 1);
			
			// Second run: asks for the counts of exactly those ids, both queued and placed in the
			// context before run.
			robot.append(getCounts);
			robot.addContext("ids", buf.toString());
			robot.run();
			
			// Indexes the count rows by post id so each timeline entry finds its own row whatever
			// order the rows arrive in.
			Map<Long, JSONObject> map = new HashMap<Long, JSONObject>();
			JSONArray counts = (JSONArray)robot.getContext("counts");
			for (int i = 0; i < counts.length(); i++)
			{
				JSONObject obj = counts.getJSONObject(i);
				map.put(obj.getLong("id"), obj);
			}
			
			JSONArray ret = new JSONArray();
			for (int i = 0; i < timeline.length(); i++)
			{
				JSONObject obj = timeline.getJSONObject(i);
				// Each post gets "cnum" from its count row's "comments" and "rt" from its "rt"
				// before being wrapped as a Feed.
				JSONObject count = map.get(obj.getLong("id"));
				
				obj.put("cnum", count.get("comments"));
				obj.put("rt", count.get("rt"));
				Feed feed = new Feed(obj);
				
				ret.put(feed);
			}
			
			return ret;
		} catch (JSONException e) {
			throw new InvalidResponseException("parse feeds error", e);
		}
	}
	
	public String getStatus(long uid) throws AuthenticationFailedException,
											 NetworkConnectionException,
											 ConnException, 
											 RemoteExecutionException
	{
		// Queries the profile of user uid and returns its "description" text as the status.
		robot.addContext("user_id", uid);
		robot.append(getUserInfo);
		robot.run();
		
		try
		{
			return ((JSONObject)robot.getContext("profile")).getString("description");
		} catch (JSONException e) {
			throw new InvalidResponseException("parse desc in profile error", e);
		}
	}

	/**
	 * Stored for sharePhoto only; setting either coordinate to 0.0 stops location being sent with
	 * later photos.
	 */
	public void setLocation(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
