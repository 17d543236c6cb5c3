/*
 * Lists the share accounts built by createShareList (Sina, then QWeibo) and lets the user log each
 * one in or out from its row. onCreate stores the list in the static mListShare. The adapter
 * displays that list, and the static lookups getShare and getPosFromCategoryId search it by each
 * Share's simple class name. A row button runs startSetAccount, and a login result comes back
 * through onLoginFinish or onActivityResult, both of which redraw the list. finish releases every
 * Share and nulls the static list, so the static lookups need an onCreate that has run with no
 * finish since.
 */
package com.baidu.cloud.gallery.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.garrilix.motu.share.FacebookShare;
import cn.garrilix.motu.share.QWeibo;
import cn.garrilix.motu.share.RenrenOauth2;
import cn.garrilix.motu.share.Share;
import cn.garrilix.motu.share.ShareAdapter;
import cn.garrilix.motu.share.Sina;
import cn.garrilix.motu.share.Twitter;

import com.baidu.cloud.gallery.BaseActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingShareActivity extends BaseActivity implements
        ShareAdapter.OnItemClicked, View.OnClickListener, Share.OnLoginListener {
    /**
     * Static so that the static lookup methods can reach it; it holds the accounts from the latest
     * onCreate and is set to null by finish.
     */
    private static List<Share> mListShare;
    private ListView mListView;
    private ShareAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_share_activity);
        initCustomActionBar(R.string.setting_share_title);
        // Must be assigned before the adapter is built, because the adapter and the static lookups
        // read this same list object.
        mListShare = createShareList(this);
        mListView = (ListView) findViewById(R.id.accounts_list);
        mAdapter = new ShareAdapter(this, mListShare);
        mAdapter.setOnItemClickedListener(this);
        mListView.setAdapter(mAdapter);
        findViewById(R.id.setting_top_back).setOnClickListener(this);
    }

    /**
     * Builds a new list each call with Sina at index 0 and QWeibo at index 1; these are the
     * positions getPosFromCategoryId returns for those two icons.
     */
    public static List<Share> createShareList(Context context) {
        List<Share> list = new ArrayList<Share>();
        Sina sina = new Sina(context);
        sina.isShareUser();
        list.add(sina);
        list.add(new QWeibo(context));
        return list;
    }

    private void startSetAccount(int pos) {
        // A logged-in account is logged out right away and the row redrawn. Otherwise this
        // activity is registered as login listener before login is called, so the outcome reaches
        // onLoginFinish.
        if (mListShare.get(pos).isLoggedIn()) {
            mListShare.get(pos).logout();
            mAdapter.notifyDataSetChanged();
        } else {
            mListShare.get(pos).setOnLoginListener(this);
            mListShare.get(pos).login();
        }
    }

    /**
     * Maps a share icon drawable id to the matching Share in mListShare. It returns null for an
     * unknown id and for an account type that is not in the list, such as Twitter with the list
     * built by createShareList.
     */
    public static Share getShare(int category) {
        Share share = null;
        switch (category) {
        case R.drawable.share_ic_facebook:
            share = getShareObjectFromShareClass(FacebookShare.class
                    .getSimpleName());
            break;
        case R.drawable.share_ic_qweibo:
            share = getShareObjectFromShareClass(QWeibo.class.getSimpleName());
            break;
        case R.drawable.share_ic_renren:
            share = getShareObjectFromShareClass(RenrenOauth2.class
                    .getSimpleName());
            break;
        case R.drawable.share_ic_sina:
            share = getShareObjectFromShareClass(Sina.class.getSimpleName());
            break;
        case R.drawable.share_ic_twitter:
            share = getShareObjectFromShareClass(Twitter.class.getSimpleName());
            break;
        default:
            break;
        }
        return share;
    }

    private static Share getShareObjectFromShareClass(String shareName) {
        Share share = null;
        // Linear scan that returns the first Share whose runtime simple class name equals
        // shareName, or null when none matches.
        for (int i = 0; i < mListShare.size(); i++) {
            if (mListShare.get(i).getClass().getSimpleName().equals(shareName)) {
                share = mListShare.get(i);
                break;
            }
        }
        return share;
    }

    /**
     * Like getShare, but returns the list index, using literal class-name strings that must equal
     * the Share classes' simple names. An unknown id and a name missing from the list both give 0,
     * which is also Sina's position.
     */
    public static int getPosFromCategoryId(int id) {
        int pos = 0;
        switch (id) {
        case R.drawable.share_ic_facebook:
            pos = getPosFromShareName("FacebookShare");
            break;
        case R.drawable.share_ic_qweibo:
            pos = getPosFromShareName("QWeibo");
            break;
        case R.drawable.share_ic_renren:
            pos = getPosFromShareName("RenrenOauth2");
            break;
        case R.drawable.share_ic_sina:
            pos = getPosFromShareName("Sina");
            break;
        case R.drawable.share_ic_twitter:
            pos = getPosFromShareName("Twitter");
            break;
        default:
            pos = 0;
        }
        return pos;
    }

    private static int getPosFromShareName(String shareName) {
        int pos = 0;
        for (int i = 0; i < mListShare.size(); i++) {
            if (mListShare.get(i).getClass().getSimpleName().equals(shareName)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onButtonClicked(int pos) {
        startSetAccount(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keeps the soft keyboard hidden on return. The list is redrawn only for an OK result
        // whose intent carries login set to true.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (resultCode == Activity.RESULT_OK) {
            if (intent.getBooleanExtra("login", false)) {
                mAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        // Each Share is released before the list is emptied and the static reference dropped, so
        // the static field no longer holds the accounts once the activity finishes.
        if (mListShare != null) {
            for (int i = 0; i < mListShare.size(); i++) {
                Share item = mListShare.get(i);
                item.release();
            }
            mListShare.removeAll(mListShare);
            mListShare = null;
        }
        mAdapter = null;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_top_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * OTHER_ERROR and any other value share the generic error toast.
     */
    @Override
    public void onLoginFinish(int rst) {
        switch (rst) {
        case Share.SUCCESSED:
            ToastUtils.show(getString(R.string.share_success_toast));
            // mAdapter is null after finish, so a login result that arrives later only shows the
            // toast.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            break;
        case Share.NETWORK_ERROR:
            ToastUtils.show(getString(R.string.share_network_error_toast));
            break;
        case Share.AUTH_ERROR:
            ToastUtils.show(getString(R.string.share_auth_error_toast));
            break;
        case Share.OTHER_ERROR:
            ToastUtils.show(getString(R.string.share_other_error_toast));
            break;
        default:
            ToastUtils.show(getString(R.string.share_other_error_toast));
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticUtil.onResume(this);
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticUtil.onPause(this);
        
    }

}
