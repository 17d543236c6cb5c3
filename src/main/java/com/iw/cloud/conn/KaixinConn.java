/*
 * Implements the connection operations for the "kx" service code on a per-connection KaixinRobot.
 * Each operation queues prebuilt IMethod steps with append, puts its inputs into the robot's
 * context under Keys constants, calls run, and then reads results back from that same context,
 * wrapping raw JSON items in Account, Comment or Feed. Once uid and verify are in the context,
 * hasCredentials is true and the other operations skip queuing login; auth alone always queues it.
 * JSON parse failures surface as InvalidResponseException.
 */
package com.iw.cloud.conn;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ConnException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;
import com.iw.cloud.conn.methods.kaixin.GetComments;
import com.iw.cloud.conn.methods.kaixin.GetFriendsIds;
import com.iw.cloud.conn.methods.kaixin.GetFriendsInfo;
import com.iw.cloud.conn.methods.kaixin.GetFriendsNews;
import com.iw.cloud.conn.methods.kaixin.GetProfile;
import com.iw.cloud.conn.methods.kaixin.Login;
import com.iw.cloud.conn.methods.kaixin.PostComment;
import com.iw.cloud.conn.methods.kaixin.PostRecord;
import com.iw.cloud.conn.methods.kaixin.URIs;
import com.iw.cloud.conn.methods.kaixin.UploadPhoto;
import com.iw.cloud.conn.model.Account;
import com.iw.cloud.conn.model.Comment;
import com.iw.cloud.conn.model.Feed;
import com.iw.cloud.conn.robots.KaixinRobot;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KaixinConn implements IConnection {

    /**
     * Static, so one set of step objects is shared by every KaixinConn; each connection runs them
     * against its own robot.
     */
    private static final IMethod login = Login.build();
    private static final IMethod getComments = GetComments.build();
    private static final IMethod getFriendsIds = GetFriendsIds.build();
    private static final IMethod getFriendsInfo = GetFriendsInfo.build();
    private static final IMethod getFriendsNews = GetFriendsNews.build();
    private static final IMethod getProfile = GetProfile.build();
    private static final IMethod postComment = PostComment.build();
    private static final IMethod postRecord = PostRecord.build();
    private static final IMethod uploadPhoto = UploadPhoto.build();

    /**
     * Carries queued steps and the key-value context through which inputs, credentials and results
     * pass; created in the constructor and reused for every call.
     */
    private KaixinRobot robot;

    public KaixinConn(String id, String secret) {
        this.robot = new KaixinRobot(id, secret);
    }

    @Override
    public JSONObject auth() throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        // Login is queued unconditionally, so auth logs in again even when credentials are
        // present; getProfile follows it within the same run.
        this.robot.append(login);
        this.robot.append(getProfile);
        this.robot.run();

        JSONObject account = null;
        try {
            // Account parses the object getProfile left under Keys.profile; a JSONException from
            // that parse is rethrown as InvalidResponseException with the cause attached.
            account = new Account(
                    (JSONObject) this.robot.getContext(Keys.profile));
        } catch (JSONException je) {
            throw new InvalidResponseException("parse account error", je);
        }
        return account;
    }

    @Override
    public JSONArray getFriends() throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        // Login is queued only when uid or verify is missing, so an already authenticated
        // connection goes straight to the data steps.
        if (!this.hasCredentials())
            this.robot.append(login);
        // getFriendsIds precedes getFriendsInfo in one run, and the merged result is then read
        // from Keys.friends.
        this.robot.append(getFriendsIds);
        this.robot.append(getFriendsInfo);
        this.robot.run();

        JSONArray arr = (JSONArray) this.robot.getContext(Keys.friends);
        JSONArray ret = new JSONArray();
        // Each raw friend object becomes an Account; the first one that fails to parse aborts the
        // whole call, so no partial list is returned.
        for (int i = 0; i < arr.length(); i++) {
            try {
                ret.put(new Account(arr.getJSONObject(i)));
            } catch (JSONException e) {
                throw new InvalidResponseException("parse friends error", e);
            }
        }
        return ret;
    }

    @Override
    public int getFriendsCount() throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);

        this.robot.append(getFriendsIds);
        this.robot.run();

        // The count comes from Keys.n and must be stored as an Integer there, otherwise the cast
        // throws ClassCastException.
        return ((Integer) this.robot.getContext(Keys.n)).intValue();
    }

    @Override
    public void share(String msg) throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        this.robot.append(postRecord);
        // The message text reaches postRecord through the Keys.reccont entry.
        this.robot.addContext(Keys.reccont, msg);
        this.robot.run();
    }

    @Override
    public void sharePhoto(String msg, File file)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        this.robot.append(uploadPhoto);
        // The message becomes the photo title and the File object itself is stored under
        // Keys.picstream for uploadPhoto.
        this.robot.addContext(Keys.title, msg);
        this.robot.addContext(Keys.picstream, file);
        this.robot.run();
    }

    @Override
    public boolean hasCredentials() {
        // Both uid and verify are required; a null robot or either key missing returns false,
        // which makes callers queue login.
        if (this.robot != null && this.robot.hasContext(Keys.uid)
                && this.robot.hasContext(Keys.verify))
            return true;
        return false;
    }

    @Override
    public void comment(long sid, int type, long uid, String content)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        this.robot.append(postComment);
        // sid, type, the owner uid and the text are stored under id, type, ouid and content for
        // postComment.
        this.robot.addContext(Keys.id, sid);
        this.robot.addContext(Keys.type, type);
        this.robot.addContext(Keys.ouid, uid);
        this.robot.addContext(Keys.content, content);
        this.robot.run();
    }

    @Override
    public JSONArray getComments(long sid, int type, long uid)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        this.robot.append(getComments);
        this.robot.addContext(Keys.id, sid);
        // Here the user id goes under fuid, whereas comment uses ouid for the same argument.
        this.robot.addContext(Keys.fuid, uid);
        this.robot.addContext(Keys.type, type);
        this.robot.run();
        JSONArray arr = (JSONArray) this.robot.getContext(Keys.comments);
        JSONArray ret = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            try {
                ret.put(new Comment(arr.getJSONObject(i)));
            } catch (JSONException je) {
                throw new InvalidResponseException("parse comments error", je);
            }
        }
        return ret;
    }

    @Override
    public JSONArray getFeeds(long lstat) throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        // news types fetched one after another and merged into one list
        int[] types = new int[] { URIs.FeedType.PHOTO, URIs.FeedType.DIARY, URIs.FeedType.STATUS,
                URIs.FeedType.RECORD };
        JSONArray ret = new JSONArray();

        // A needed login was queued once before the loop, so it runs together with the first type.
        // Each pass overwrites Keys.type and rereads Keys.news, so the result lists all PHOTO
        // items, then DIARY, STATUS and RECORD.
        for (int type : types) {
            this.robot.addContext(Keys.type, type);
            this.robot.append(getFriendsNews);
            this.robot.run();
            JSONArray arr = (JSONArray) this.robot.getContext(Keys.news);

            for (int i = 0; i < arr.length(); i++) {
                try {
                    // One bad feed item aborts the call and discards items already merged from
                    // earlier types.
                    ret.put(new Feed(arr.getJSONObject(i)));
                } catch (JSONException je) {
                    throw new InvalidResponseException("parse feeds error", je);
                }
            }
        }
        return ret;
    }

    @Override
    public void setLocation(double lat, double lon) {

    }

    @Override
    public String getStatus(long uid) throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        // The uid is stored as a decimal string, for example 42 becomes "42", before
        // getFriendsInfo is queued.
        this.robot.addContext(Keys.uids, Long.toString(uid));
        this.robot.append(getFriendsInfo);
        this.robot.run();
        try {
            // Only the first friends entry is used and its state field returned; an empty array or
            // missing field throws JSONException, rethrown as InvalidResponseException.
            return ((JSONArray) this.robot.getContext(Keys.friends))
                    .getJSONObject(0).getString(Keys.state);
        } catch (JSONException je) {
            throw new InvalidResponseException("parse status in friends error",
                    je);
        }
    }

}
