/*
 * Shows a grid of albums the user can pick from, switching between device albums and cloud albums
 * with two toggle buttons; tapping an album opens SelectPicsOfGalleryActivity with that album and
 * the incoming target type. initData starts the local album load through LocalImageManager and
 * takes the cloud list from CloudAlbumListHelper. onResume and the login-success callback each
 * fetch cloud albums with DataProxy when the cloud list is empty and a session credential is
 * stored, then call switchAlbum. mShowList is the one list the adapter is bound to, so switchAlbum
 * refills it in place and notifies the adapter. The activity registers itself in ActivityHashMap
 * in onCreate and removes itself in finish.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.cloud.gallery.adapter.SelectAlbumAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.data.UserInfo;
import com.baidu.cloud.gallery.dataproxy.CloudAlbumListHelper;
import com.baidu.cloud.gallery.dataproxy.DataCreator;
import com.baidu.cloud.gallery.dataproxy.DataProxy;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.BaiduPhoneHelper;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.widget.SelectButton;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectTwoTypeAlbumsActivity extends ImageActivity implements View.OnClickListener
{
	private GridView mGrdiView;
	/**
	 * Backing list of the grid adapter; it is only cleared and refilled, never replaced, so the
	 * adapter sees changes after notifyDataSetChanged.
	 */
	private List<AlbumObj> mShowList=new ArrayList<AlbumObj>();
	private List<AlbumObj> mLocalList=new ArrayList<AlbumObj>();
	private List<AlbumObj> mNetList=new ArrayList<AlbumObj>();
	
	private LocalImageManager mLocalImageManager;
	private CloudAlbumListHelper mCloudAlbumListHelper;
	/**
	 * Values for the "target_type" extra; FACE_RECO is the default when the extra is absent, and
	 * FACE_STAR also makes the tab buttons log statistic events.
	 */
	public static int FACE_RECO=0; 
	public static int FACE_STAR=1; 
	private int mTarget;
	private View vLogin,VRegister;
	private View mLoginPanel;
	
	private SelectButton localButton,CloudButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_two_type_album);
		mCloudAlbumListHelper=CloudAlbumListHelper.getSingleton();
		mLocalImageManager=App.getInstance().getLocalImageManager(); 
		mTarget=getIntent().getIntExtra("target_type", FACE_RECO);
		findView();
		addListener();
		initData();
		getSupportActionBar().setTitle(R.string.select_album);
		ActivityHashMap.getInstance().put(getClass(), this);
	}
   
	@Override
	protected void onResume()
	{
		super.onResume();
		// Fetches only while the cloud list held here is empty and a credential (bduss) is stored;
		// otherwise the grid is left untouched.
		if(mNetList!=null&&mNetList.size()==0)
		{
		  String bduss = UserInfo.getBduss(this);
	      if (!TextUtils.isEmpty(bduss))
	      {
	    	  // An invalid token triggers a login re-init on the application before the album
	    	  // request is sent.
	    	  if (!NetworkHolder.token_valid)
	    	  {
				((App)getApplicationContext()).initLogin();
	    	  }
	          mGrdiView.setVisibility(View.VISIBLE);
	          mLoginPanel.setVisibility(View.GONE);//隐藏登陆
	          DataProxy dp = new DataProxy(this, DataProxy.ACTION_GET_ALBUM_DATA, false, UserInfo.getUserSid(this));
	          dp.getData(new DataProxy.OnDataLoadedListener()
			  {
					@Override
					public void onDataLoaded(List<? extends Image> list, int resultcode,
					                         String errormsg) //加载网络相册数据
					{
						// Only a non-empty result is stored in the helper, but switchAlbum runs
						// either way so the grid redraws from whatever mNetList holds.
						if (list.size() > 0)
						{
							mCloudAlbumListHelper.setmNetAlbumList((List<AlbumObj>) list);
						}
						switchAlbum();
					}

					@Override
					public void getRequestParams(DataCreator dc)
					{
						
					}
			  }
			  , true); //加载相册数据
	        }
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
   
	@Override
	public void findView()
	{
       super.findView();
	   vLogin=findViewById(R.id.cover_login);
	   VRegister=findViewById(R.id.cover_register);
	   mGrdiView=(GridView)findViewById(R.id.album_grid);
	   localButton=(SelectButton)findViewById(R.id.btn_local);
	   CloudButton=(SelectButton)findViewById(R.id.btn_net);
	   mLoginPanel=findViewById(R.id.login_panel); 
	}

	@Override
	public void addListener()
	{
		super.addListener();
		vLogin.setOnClickListener(this);
		VRegister.setOnClickListener(this);
		localButton.setOnClickListener(this);
		CloudButton.setOnClickListener(this);
	    // The position indexes mShowList, which matches the grid because the adapter was built
	    // over that same list.
	    mGrdiView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		  @Override
		  public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
		  {
			  AlbumObj ao=mShowList.get(pos);
			  // The album is passed serialized inside a nested bundle ("gallery_bundle" /
			  // "gallery"), and the target type is forwarded unchanged.
			  Intent intent = new Intent(SelectTwoTypeAlbumsActivity.this, SelectPicsOfGalleryActivity.class);
			  Bundle b = new Bundle();  
			  b.putSerializable("gallery", ao);  
			  intent.putExtra("gallery_bundle", b);  
			  intent.putExtra("target_type", mTarget);
			  startActivity(intent);
		  }
	  });
	}
	/**
	 * The local tab starts selected; local albums arrive asynchronously and the adapter is created
	 * only when loading finishes, so mAdapter can still be null when switchAlbum runs.
	 */
	private void initData()
	{
	    localButton.setSelectState(true);
		CloudButton.setSelectState(false);
	    mLocalImageManager.getLocalAlbumsData(new LocalImageManager.OnAlbumLoaderListener()
		{
			@Override
			public void onDataLoadedPart(List<? extends Image> list)
			{
				
			}
			
			@Override
			public void onDataLoadedFinish(List<? extends Image> list)
			{
				 mLocalList.addAll((List<AlbumObj>)list);
				 mShowList.addAll(mLocalList);
				 setAdapter();
			}
			
			@Override
			public void onDataLoadedError(int errorCode)
			{
				
			}
		});
	    // mNetList now refers to the list the helper returns, replacing the empty list from the
	    // field initializer.
	    mNetList=mCloudAlbumListHelper.getNetAlbumList();
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.cover_login)
		{
			// When isBaiduPhone is true, login goes through that helper with a callback that
			// repeats the onResume cloud fetch; otherwise LoginActivity starts with "relogin" and
			// the fetch happens in onResume when the user returns.
			if(BaiduPhoneHelper.isBaiduPhone(getApplicationContext()))
			{
				BaiduPhoneHelper.gotoLoginPage(this, new BaiduPhoneHelper.ILoginSuccessListener()
				{
					
					@Override
					public void onLoginSuccess()
					{
						if(mNetList!=null&&mNetList.size()==0)
						{
                           String bduss = UserInfo.getBduss(getApplicationContext());
                           if (!TextUtils.isEmpty(bduss))
                           {
                        	  if (!NetworkHolder.token_valid)
                        	  {
								((App)getApplicationContext()).initLogin();
								
                        	}
                          mGrdiView.setVisibility(View.VISIBLE);
                          mLoginPanel.setVisibility(View.GONE);//隐藏登陆
                          DataProxy dp = new DataProxy(SelectTwoTypeAlbumsActivity.this, DataProxy.ACTION_GET_ALBUM_DATA, false, UserInfo.getUserSid(getApplicationContext()));
                          dp.getData(new DataProxy.OnDataLoadedListener()
						  {
							  @Override
							  public void getRequestParams(DataCreator dc) 
							  {
								  
							  }
							  
							  @Override
							  public void onDataLoaded(List<? extends Image> list, int resultcode,
							  String errormsg)
							  {
								  if (list.size() > 0)
								  {
								    mCloudAlbumListHelper.setmNetAlbumList((List<AlbumObj>) list);

								  }
								  switchAlbum();
							  }
						  }, true);
                        }
					  }
					}
				});
			}
            else 
    		{
            	 Intent intent = new Intent(this, LoginActivity.class);
                 intent.putExtra("relogin", true);
                 startActivity(intent);
			}
        }
		else if(v.getId()==R.id.cover_register)
		{
			// Same login screen, opened in register mode through the "register" extra.
			Intent intent = new Intent(this, LoginActivity.class);
		    intent.putExtra("register", true);
		    startActivity(intent);
		}
		else if(v.getId()==R.id.btn_local)
		{
			mLoginPanel.setVisibility(View.GONE);//隐藏登陆
        	localButton.setSelectState(true);
    		CloudButton.setSelectState(false);
    		switchAlbum();
    		// The statistic event is logged only for the FACE_STAR target; the FACE_RECO flow
    		// records nothing here.
    		if (mTarget == FACE_STAR) {
    			StatisticUtil.onEvent(this, "明星脸", "明星脸选择本地照片");
    		}
		}
		else if(v.getId()==R.id.btn_net)
		{
			if (mTarget == FACE_STAR) {
				StatisticUtil.onEvent(this, "明星脸", "明星脸选择云相册照片");
			}
        	localButton.setSelectState(false);
        	CloudButton.setSelectState(true);
          String bduss = UserInfo.getBduss(this);
		  // Without a stored credential the cloud tab shows the login panel instead of the grid,
		  // and hides the register button when isBaiduPhone is true.
		  if (TextUtils.isEmpty(bduss))
		  {
            mLoginPanel.setVisibility(View.VISIBLE);//显示登陆提示
            if(BaiduPhoneHelper.isBaiduPhone(getApplicationContext()))
    		{
    			VRegister.setVisibility(View.GONE);
    		}
    		mGrdiView.setVisibility(View.GONE);//隐藏相册
		  }
		else
		  {
			switchAlbum();
		  }
		}
	}
	
	/**
	 * Rebuilds mShowList from the selected tab's list. The cloud branch creates the adapter if it
	 * is still missing: for example, tapping the cloud tab before local albums finish loading
	 * finds mAdapter null, so setAdapter binds mShowList, which now holds the cloud albums.
	 */
	public void switchAlbum()
	{
		mShowList.clear();
		if(localButton.isSelected)
		{
			mShowList.addAll(mLocalList);
			mGrdiView.setVisibility(View.VISIBLE);
		}
		else
		{
			mLoginPanel.setVisibility(View.GONE);//隐藏登陆
        	mShowList.addAll(mNetList);
        	if(mAdapter==null)
        	{
        	  setAdapter();
        	}
		}
		// Guards the window before the first adapter exists, which the local branch can hit while
		// local albums are still loading.
		if(null != mAdapter)
		{
		  mAdapter.notifyDataSetChanged();
		}
	}
	public void setAdapter()
	{
		// The adapter receives mShowList itself, which is why every other method mutates that list
		// rather than swapping it.
		mAdapter=new SelectAlbumAdapter(this, mShowList, false);
    	mGrdiView.setAdapter(mAdapter);
	}
	@Override
	public void finish()
	{
		// Removing the entry here, before super.finish, stops ActivityHashMap lookups from
		// returning this finishing activity.
		ActivityHashMap ah=ActivityHashMap.getInstance();
		ah.remove(getClass());
		super.finish();
	}
}
