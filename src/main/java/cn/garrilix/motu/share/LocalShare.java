/*
 * Provides a Share base that logs in and uploads a photo file through an IConnection, and keeps
 * credentials in the private "user_info" SharedPreferences. login() and innerShare(File) each
 * start an AsyncTask. Its doInBackground calls backLogin() or backInnerShare(), which set the
 * shared mStatus, and onPostExecute hands that result code to the registered listener. This class
 * never assigns the preference keys mUsername, mPassword and mLogged, and the constructor leaves
 * mConn null, so all of them have to be set before a login or share is started.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garrilix.motu.location.MyLocation;

import com.baidu.cloud.gallery.util.LogUtils;
import com.iw.cloud.conn.IConnection;
import com.iw.cloud.conn.exceptions.AuthenticationFailedException;
import com.iw.cloud.conn.exceptions.ConnException;
import com.iw.cloud.conn.exceptions.NetworkConnectionException;
import com.iw.cloud.conn.exceptions.RemoteExecutionException;

import java.io.File;

public abstract class LocalShare extends Share {

	private static final String TAG = "LocalShare";

	protected static final String USER_INFO = "user_info";

	protected SharedPreferences mSp;

	protected IConnection mConn;

	protected Context mContext;

	/**
	 * Each AsyncTask object can run only once, so login() and innerShare() replace a FINISHED one
	 * with a fresh instance.
	 */
	private ShareAsyncTask mShareAsyncTask = new ShareAsyncTask();
	private LoginAsyncTask mLoginAsyncTask = new LoginAsyncTask();

	protected String mUsername;
	protected String mPassword;

	/**
	 * Preference key, not a value, under which the logged-in flag is stored; mUsername and
	 * mPassword are likewise keys naming where the user and password go.
	 */
	protected String mLogged;

	/**
	 * Credentials given by setUser(); they are written to preferences only after backLogin()
	 * succeeds.
	 */
	protected String mUser;
	protected String mPass;

	public LocalShare(Context context) {
		mContext = context;
		mSp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		mConn = null;
	}

	@Override
	public String getLoggedUser() {
		LogUtils.w(TAG, String.format("getloggeduser...u: %s  p: %s  l: %s",
				mUsername, mPassword, mLogged));
		// Reads the name that backLogin() saved, or an empty string when no login has succeeded.
		return mSp.getString(mUsername, "");
	}

	@Override
	public Boolean isLoggedIn() {
		LogUtils.w(TAG, String.format("isloggedin...u: %s  p: %s  l: %s",
				mUsername, mPassword, mLogged));
		return Boolean.valueOf(mSp.getBoolean(mLogged, false));
	}

	@Override
	public int login() {
		// A login that is already running is not restarted, but the caller still gets WAITING and
		// the result arrives later through mOnLoginListener.
		if (mLoginAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (mLoginAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
				mLoginAsyncTask = new LoginAsyncTask();
			}
			mLoginAsyncTask.execute((Void) null);
		}
		return WAITING;
	}

	/**
	 * Runs on the login task's worker thread. If getFriendsCount() returns without throwing, the
	 * credentials are taken to work, and only then are the user, the password and the logged-in
	 * flag committed. The last catch also covers runtime errors, so a null mConn ends as
	 * OTHER_ERROR.
	 */
	public int backLogin() {
		try {
			mConn.getFriendsCount();
			mStatus = SUCCESSED;
			mSp.edit().putString(mUsername, mUser).commit();
			mSp.edit().putString(mPassword, mPass).commit();
			mSp.edit().putBoolean(mLogged, true).commit();
		} catch (AuthenticationFailedException e) {
			e.printStackTrace();
			mStatus = AUTH_ERROR;
		} catch (NetworkConnectionException e) {
			e.printStackTrace();
			mStatus = NETWORK_ERROR;
		} catch (RemoteExecutionException e) {
			e.printStackTrace();
			mStatus = OTHER_ERROR;
		} catch (ConnException e) {
			e.printStackTrace();
			mStatus = OTHER_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			mStatus = OTHER_ERROR;
		}
		return mStatus;
	}

	@Override
	public void logout() {
		// Only clears the flag. The stored user name and password stay, so getUser() and getPass()
		// still return them.
		mSp.edit().putBoolean(mLogged, false).commit();
	}

	@Override
	public void setUser(String user, String pass) {
		mUser = user;
		mPass = pass;
	}

	class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {

		protected Integer doInBackground(Void... params) {
			return backLogin();
		}

		protected void onPostExecute(Integer rst) {
			if (mOnLoginListener != null) {
				mOnLoginListener.onLoginFinish(rst);
			}
		}

	}

	@Override
	protected int innerShare(Bitmap bitmap, String desc, MyLocation loc) {

		// Bitmap sharing is not done here: it reports OTHER_ERROR at once and starts no task.
		return OTHER_ERROR;
	}

	@Override
	protected int innerShare(File f, final String desc, MyLocation loc) {
		// The file and desc travel to the task as an untyped array, and ShareAsyncTask casts index
		// 0 to File and index 1 to String, so this order must be kept.
		Object[] o = new Object[] { f, desc };
		if (mShareAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (mShareAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
				mShareAsyncTask = new ShareAsyncTask();
			}
			mShareAsyncTask.execute(o);
		}
		return WAITING;
	}

	public int backInnerShare(File file, final String desc) {

		LogUtils.w(TAG, file.toString());
		LogUtils.w(TAG, desc);

		try {
			mConn.sharePhoto(desc, file);
			mStatus = SUCCESSED;
		} catch (AuthenticationFailedException e) {
			e.printStackTrace();
			mStatus = AUTH_ERROR;
		} catch (NetworkConnectionException e) {
			e.printStackTrace();
			mStatus = NETWORK_ERROR;
		} catch (RemoteExecutionException e) {
			e.printStackTrace();
			mStatus = OTHER_ERROR;
		} catch (ConnException e) {
			e.printStackTrace();
			mStatus = OTHER_ERROR;
		}
		return mStatus;

	}

	class ShareAsyncTask extends AsyncTask<Object, Void, Integer> {

		protected Integer doInBackground(Object... objs) {
			return backInnerShare((File) objs[0], (String) objs[1]);
		}

		protected void onPostExecute(Integer rst) {
			if (mOnShareListener != null) {
				mOnShareListener.onShareFinish(rst);
			}
		}

		protected void onCancelled() {
		}
	}

	@Override
	public void cancel() {
		// cancel(true) may interrupt the upload. Because the task is cancelled, its onPostExecute
		// is skipped, so the listener hears only the CANCEL code sent next.
		if (mShareAsyncTask != null) {
			mShareAsyncTask.cancel(true);
		}
		mOnShareListener.onShareFinish(CANCEL);
	}

	@Override
	public int getStyle() {
		return STYLE_PREF;
	}

	protected String getUser() {
		return mSp.getString(mUsername, "");
	}

	protected String getPass() {
		return mSp.getString(mPassword, "");
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}
}
