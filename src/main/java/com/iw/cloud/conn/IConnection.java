/*
 * Defines what a social-network connection offers: authenticating, listing or counting friends,
 * posting text or a photo, commenting, and reading comments, feeds and a user's status.
 * ConnectionFactory picks the implementation by service code, and KaixinConn and RenrenConn return
 * their lists as JSONArray values holding Account, Comment or Feed objects.
 */
package com.iw.cloud.conn;

import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ConnException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IConnection {

    JSONObject auth() throws AuthenticationFailedException, 
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
    JSONArray getFriends() throws AuthenticationFailedException, 
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
    int getFriendsCount() throws AuthenticationFailedException, 
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
    void share(String msg) throws AuthenticationFailedException, 
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
    void sharePhoto(String msg, File file) throws AuthenticationFailedException,
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
    /**
     * Reports whether a login is already held; KaixinConn and RenrenConn call it before most
     * operations to decide whether to queue a login step first.
     */
    boolean hasCredentials();

    /**
     * sid names the item, type its kind and uid a user; each implementation stores these under its
     * own context keys before running.
     */
    void comment(long sid, int type, long uid, String content) 
        throws AuthenticationFailedException, NetworkConnectionException, 
            ConnException, RemoteExecutionException;
    
    JSONArray getComments(long sid, int type, long uid) 
        throws AuthenticationFailedException, NetworkConnectionException, 
            ConnException, RemoteExecutionException;

    JSONArray getFeeds(long lstat) 
        throws AuthenticationFailedException, NetworkConnectionException, 
            ConnException, RemoteExecutionException;
    
    void setLocation(double lat, double lon);
    
    String getStatus(long uid) throws AuthenticationFailedException, 
        NetworkConnectionException, ConnException, RemoteExecutionException;
    
}
