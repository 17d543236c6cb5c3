/*
 * Implements the connection operations for the "rr" service code on a per-connection RenrenRobot:
 * each call queues prebuilt IMethod steps, writes inputs into the robot's context under Keys
 * constants, runs it, and reads results from the same context. Credentials count as present when
 * session_key and uid are in the context, and most calls then skip login, but auth, comment and
 * getComments queue it every time. share picks between two remote steps depending on whether the
 * message contains a parseable URL.
 */
package com.iw.cloud.conn;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ConnException;
import com.iw.cloud.conn.exceptions.InvalidResponseException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;
import com.iw.cloud.conn.methods.IMethod;
import com.iw.cloud.conn.methods.renren.GetComments;
import com.iw.cloud.conn.methods.renren.GetFeeds;
import com.iw.cloud.conn.methods.renren.GetFriendsIds;
import com.iw.cloud.conn.methods.renren.GetFriendsInfo;
import com.iw.cloud.conn.methods.renren.GetStatus;
import com.iw.cloud.conn.methods.renren.Login;
import com.iw.cloud.conn.methods.renren.PostComment;
import com.iw.cloud.conn.methods.renren.Share;
import com.iw.cloud.conn.methods.renren.UpdateStatus;
import com.iw.cloud.conn.methods.renren.UploadPhoto;
import com.iw.cloud.conn.model.Account;
import com.iw.cloud.conn.model.Comment;
import com.iw.cloud.conn.model.Feed;
import com.iw.cloud.conn.robots.RenrenRobot;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renren implementation of {@link IConnection}.
 */
public final class RenrenConn implements IConnection {

    /**
     * Static, so all instances share these step objects; each connection's robot supplies the
     * state they run against.
     */
    private static final IMethod login = Login.build();
    private static final IMethod getFriendsIds = GetFriendsIds.build();
    private static final IMethod getFriendsInfo = GetFriendsInfo.build();
    private static final IMethod getFeeds = GetFeeds.build();
    private static final IMethod share = Share.build();
    private static final IMethod updateStatus = UpdateStatus.build();
    private static final IMethod uploadPhoto = UploadPhoto.build();
    private static final IMethod getComments = GetComments.build();
    private static final IMethod postComment = PostComment.build();
    private static final IMethod getStatus = GetStatus.build();

    private RenrenRobot robot;

    public RenrenConn(String id, String secret) {
        this.robot = new RenrenRobot(id, secret);
    }

    @Override
    public boolean hasCredentials() {
        // Requires session_key alongside uid, unlike KaixinConn, which checks verify.
        if (this.robot != null && this.robot.hasContext(Keys.session_key)
                && this.robot.hasContext(Keys.uid))
            return true;
        return false;
    }

    @Override
    public JSONObject auth() throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        // auth needs two runs: the first logs in, then the logged-in user's self_id is wrapped in
        // a one-element ids array so the second run's getFriendsInfo receives that single id.
        this.robot.append(login);
        this.robot.run();
        JSONArray arr = new JSONArray();
        arr.put(this.robot.getContext(Keys.self_id));
        this.robot.addContext(Keys.ids, arr);
        this.robot.append(getFriendsInfo);
        this.robot.run();
        try {
            // The profile is the first friends entry; an empty array throws JSONException,
            // rethrown as InvalidResponseException.
            return new Account(
                    ((JSONArray) this.robot.getContext(Keys.friends))
                            .getJSONObject(0));
        } catch (JSONException je) {
            throw new InvalidResponseException("parse json error", je);
        }
    }

    @Override
    public JSONArray getFriends() throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        this.robot.append(getFriendsIds);
        // The friends entry is reset to an empty array so the run starts from it rather than from
        // whatever auth or an earlier call left under that key.
        this.robot.addContext(Keys.friends, new JSONArray());
        this.robot.append(getFriendsInfo);
        this.robot.run();
        JSONArray arr = (JSONArray) this.robot.getContext(Keys.friends);
        JSONArray ret = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            try {
                ret.put(new Account(arr.getJSONObject(i)));
            } catch (JSONException je) {
                throw new InvalidResponseException("parse friends error", je);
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
        // The count is just the length of the ids array from getFriendsIds, so no friend details
        // are fetched; a value of another type there throws ClassCastException.
        return ((JSONArray) this.robot.getContext(Keys.ids)).length();
    }

    @Override
    public void share(String msg) throws AuthenticationFailedException,
            NetworkConnectionException, ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);
        // The message is split on single whitespace characters and each token is tried as a URL;
        // every token that parses is removed from the text and the last one becomes the link. For
        // example, "see X now" where X parses gives link X and description "see  now" with two
        // spaces; tokens without a known protocol throw MalformedURLException and are skipped.
        String[] strs = msg.split("\\s");
        String url = null;
        for (String str : strs) {
            try {
                URL u = new URL(str);
                url = u.toString();
                msg = msg.replace(url, "");
            } catch (MalformedURLException e) {
            }
        }
        // With a link found, url and the stripped text go to the share step; otherwise the whole
        // unchanged message, even an empty one, is posted under Keys.status through updateStatus.
        if (url != null) {
            this.robot.addContext(Keys.url, url);
            this.robot.addContext(Keys.desc, msg);
            this.robot.append(share);

        } else {
            this.robot.addContext(Keys.status, msg);
            this.robot.append(updateStatus);
        }
        this.robot.run();
    }

    @Override
    public void sharePhoto(String msg, File file)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        if (!this.hasCredentials())
            this.robot.append(login);

        this.robot.append(uploadPhoto);
        // The message becomes the caption and the File object is stored under Keys.upload for
        // uploadPhoto.
        this.robot.addContext(Keys.caption, msg);
        this.robot.addContext(Keys.upload, file);
        this.robot.run();
    }

    @Override
    public void comment(long sid, int type, long uid, String content)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        // Context is filled before the steps are queued, and login is queued regardless of
        // hasCredentials; the target user's id replaces any value under Keys.uid, which
        // hasCredentials also reads.
        this.robot.addContext(Keys.id, sid);
        this.robot.addContext(Keys.type, type);
        this.robot.addContext(Keys.uid, uid);
        this.robot.addContext(Keys.message, content);
        this.robot.append(login);
        this.robot.append(postComment);
        this.robot.run();
    }

    @Override
    public JSONArray getComments(long sid, int type, long uid)
            throws AuthenticationFailedException, NetworkConnectionException,
            ConnException, RemoteExecutionException {
        // As in comment, login is queued unconditionally, and the uid argument again overwrites
        // the Keys.uid entry before getComments runs.
        this.robot.append(login);
        this.robot.addContext(Keys.id, sid);
        this.robot.addContext(Keys.type, type);
        this.robot.addContext(Keys.uid, uid);
        this.robot.append(getComments);
        this.robot.run();

        JSONArray arr = (JSONArray) this.robot.getContext(Keys.comments);
        JSONArray ret = new JSONArray();
        // Each raw comment becomes a Comment; one parse failure aborts the call with
        // InvalidResponseException.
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
        // Unlike KaixinConn, one getFeeds step and a single run supply the whole list, read
        // afterwards from Keys.feeds.
        this.robot.append(getFeeds);
        this.robot.run();
        JSONArray arr = (JSONArray) this.robot.getContext(Keys.feeds);
        JSONArray ret = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            try {
                ret.put(new Feed(arr.getJSONObject(i)));
            } catch (JSONException je) {
                throw new InvalidResponseException("parse feeds error", je);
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
        this.robot.append(getStatus);
        // The uid is stored as a decimal string under Keys.uid, replacing any credential value
        // there; it is set after getStatus is queued but before run.
        this.robot.addContext(Keys.uid, Long.toString(uid));
        this.robot.run();
        // Whatever getStatus left under Keys.status is turned into text with toString, so the
        // returned string depends on that stored object's type.
        return this.robot.getContext(Keys.status).toString();
    }

}
