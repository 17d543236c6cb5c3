/*
 * Lists the albums the local image manager reports as not commonly used and lets the user open,
 * promote or delete them. onStart fills mShowList through an asynchronous callback, and that list
 * is the one given to the adapter in setAdapter, so every change to it is followed by a refresh of
 * mAdapter. A long press records the row in mCurLongClickPos before the context menu appears. The
 * two menu handlers read the album back from that field. The activity registers itself in
 * ActivityHashMap while alive and reaches WelcomActivity through the same map.
 */
package com.baidu.cloud.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.baiducamera.fastalblum.ui.ImageGridActivity;
import com.baidu.cloud.gallery.adapter.NotCommonUsedAlbumsAdapter;
import com.baidu.cloud.gallery.app.ActivityHashMap;
import com.baidu.cloud.gallery.app.App;
import com.baidu.cloud.gallery.base.LocalImageManager;
import com.baidu.cloud.gallery.base.ui.BaseView;
import com.baidu.cloud.gallery.data.AlbumObj;
import com.baidu.cloud.gallery.data.Image;
import com.baidu.cloud.gallery.logsystem.LogUpload;
import com.baidu.cloud.gallery.ui.dialog.AlertDialog;
import com.baidu.cloud.gallery.ui.dialog.DeleteAlbumDialog;
import com.baidu.cloud.gallery.util.GuideUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class NotCommonUsedAlbumsActivity extends ImageActivity implements View.OnClickListener
{
	
	private ListView		mListView;
	private List<AlbumObj>	mShowList			= new ArrayList<AlbumObj>();

	private View		mLayoutPs;
	private View		mPsClose;
	/**
	 * Row of the last long press, kept so the context menu handlers can find the album after the
	 * menu closes; -1 until a long press happens.
	 */
	public int		mCurLongClickPos	= -1;
	
	/**
	 * Passed to the loader on every start; no shown code sets it to anything but true.
	 */
	private boolean isRefresh = true;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.layout_not_common_albums );
		// Views must be found before addListener attaches handlers to them and before setAdapter
		// binds mListView.
		findView();
		addListener();
		setAdapter();
		initCustomActionBar(R.string.not_common_album);
		// Other screens can look this instance up by class until onDestroy removes it.
		ActivityHashMap.getInstance().put( this.getClass(), this );
	}

	@Override 
	protected void onResume()
	{
		super.onResume();
		if(SDCardStateChangeReceiver.onSDCardIsNotExsit(this)){
		}
	}
	
	@Override
	public void onStart()
	{
		// Reloads the list on each start, so returning from the grid or another screen shows
		// current data.
		getNotCommonAlbums(isRefresh);
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}


	
	@Override
	public void onClick( View v )
	{

	}

	
	@Override
	public void findView()
	{
		super.findView();
		mListView = (ListView) findViewById( R.id.album_list );
		mLayoutPs = findViewById( R.id.layout_ps );
		// The tip row stays visible until the user closes it, which clears this flag through the
		// close handler.
		if(GuideUtil.showAlbumLongPressSetCommont(this)){
			mLayoutPs.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.ps_tv)).setText(R.string.ps_long_press_set_common_ablum);
		}else{
			mLayoutPs.setVisibility(View.GONE);
		}
		mPsClose = findViewById( R.id.ps_close );

	
		
		
	}

	@Override
	protected boolean isFilterContenxtMenu( int pos, BaseView.Menus menus )
	{
		// Called with the pressed row before the menu is built; the stored index is what
		// procContextMenuAddWhite and procContextMenuDelete use.
		mCurLongClickPos = pos;
		return false;
	}

	@Override
	public void addListener()
	{
		super.addListener();
		mListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
			{
				
				return false;
			}

		} );
		registerForContextMenu( mListView );
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick( AdapterView<?> adapterView, View v, int pos, long id )
			{
				AlbumObj ao = mShowList.get( pos );
				Intent intent = new Intent( NotCommonUsedAlbumsActivity.this, ImageGridActivity.class );
				Bundle b = new Bundle();
				// The upload flag is only added when WelcomActivity is registered; otherwise the
				// bundle carries just the album.
				WelcomActivity welcomActivityInstance = (WelcomActivity) ActivityHashMap.getInstance().get(WelcomActivity.class);
				if(welcomActivityInstance != null){
					boolean ret = welcomActivityInstance.isPrepeadToUpload();
					b.putBoolean("prepared_to_upload", ret);
				}
				b.putSerializable( "gallery", ao );
				intent.putExtra( "gallery_bundle", b );

				startActivity( intent );
			}

		} );

		mPsClose.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// Clearing the flag keeps the tip hidden the next time findView runs. setFillAfter
				// holds the animation's end frame so the tip stays out of view now.
				GuideUtil.setAlbumLongPressSetCommont(NotCommonUsedAlbumsActivity.this,false);
				Animation an = AnimationUtils.loadAnimation( NotCommonUsedAlbumsActivity.this, R.anim.put_out );
				an.setDuration( 500 );
				an.setFillAfter( true );
				mLayoutPs.startAnimation( an );
			}

		} );

	}

	@Override
	public void onCreateContextMenu( int position, BaseView.Menus menus )
	{

		BaseView.MenuBean bean2 = new BaseView.MenuBean( R.string.set_common_album, getApplicationContext().getString( R.string.set_common_album ) );
		BaseView.MenuBean bean3 = new BaseView.MenuBean( R.string.del_gallery, getApplicationContext().getString( R.string.del_gallery ) );
		BaseView.MenuBean bean4 = new BaseView.MenuBean( R.string.cancel, getApplicationContext().getString( R.string.cancel ) );

		menus.addMenuBean( bean2 );
		menus.addMenuBean( bean3 );
		menus.addMenuBean( bean4 );
		super.onCreateContextMenu( position, menus );
	}

	@Override
	public boolean onContextItemSelected( int pos, BaseView.MenuBean menuBean )
	{
		boolean isShow = true;
		// The two handled ids return true; any other item, including cancel, goes to the base
		// class.
		switch (menuBean.getMenuId()) {
		case R.string.del_gallery:
		{
			procContextMenuDelete();
		}
			break;
		case R.string.set_common_album:
		{
			procContextMenuAddWhite();
		}
			break;
		default:
		{
			isShow = super.onContextItemSelected( pos, menuBean );
		}
			break;

		}
		return isShow;

	}

	private void procContextMenuAddWhite()
	{
		// The album leaves this list at once and its bucket id joins the white list, which takes
		// it off the uncommon list on the next load. WelcomActivity, if alive, is told to reload
		// its album view.
		final AlbumObj ao = mShowList.get( mCurLongClickPos );
		mShowList.remove( ao );
		mAdapter.notifyDataSetChanged();
		App.getInstance().getLocalImageManager().appendToWhiteList(ao.mAlbumLocationUnit.localbucketId);
		WelcomActivity act =(WelcomActivity) ActivityHashMap.getInstance().get( WelcomActivity.class );
		if( act != null ){
			act.forceReloadLocalAlbumSift();
		}
		if(!TextUtils.isEmpty(ao.name)){
			LogUpload.onEvent(this, ao.name);
		}
		
	}

	private void procContextMenuDelete(){
		final AlbumObj ao = mShowList.get( mCurLongClickPos );
		// System albums and locked albums are refused with a toast and no dialog.
		if(ao.isSystem){
			ToastUtils.show( R.string.can_not_operate_system_album );
		}else if(ao.mAlbumLocationUnit.isLockAlbum){
			ToastUtils.show( R.string.default_album_no_del );
		}
		else{
			DeleteAlbumDialog dialog = new DeleteAlbumDialog(this,ao,new AlertDialog.OnFinishListenr() {
				
				@Override
				public void onFinished(int err, String errMsg, Object obj) {
					
				
					// Only an error code of 0 counts as success. The album is then dropped from
					// this list, unflagged as white-listed, removed from the local manager, and
					// the adapter is refreshed.
					if( err == 0 ){
						ToastUtils.show( R.string.delete_album_success );
						mShowList.remove( ao );
						ao.mAlbumLocationUnit.isWhiteListAlbum = false;
						App.getInstance().getLocalImageManager().removeLocalAlbum(ao);
						mAdapter.notifyDataSetChanged();
					}else{
						ToastUtils.show( errMsg );
					}
				}
			});
			dialog.show();	
		}
	}
	
	
	
	private void getNotCommonAlbums(boolean isRefresh){
		App.getInstance().getLocalImageManager().getUnCommonList(new LocalImageManager.OnWhiteListLoaderListener(){

			@Override
			public void onWhiteListLoadedFinish(List<? extends Image> list) {
				// Existing rows are replaced, not appended to, so repeated starts do not duplicate
				// albums. The cast assumes every loaded item is an AlbumObj.
				if(mShowList != null && mShowList.size() > 0){
					mShowList.clear();
				}
				if(list != null){
					mShowList.addAll((List<AlbumObj>)list);
					mAdapter.prepare();
				}
			}
			
			
		},isRefresh);
	}
	
	public void setAdapter()
	{ 
		mAdapter = new NotCommonUsedAlbumsAdapter( this, mShowList);
		// The animation adapter wraps mAdapter, so mAdapter is still the one notified of changes.
		SwingBottomInAnimationAdapter sbia = new SwingBottomInAnimationAdapter(mAdapter);
		sbia.setAbsListView(mListView);
		mListView.setAdapter(sbia);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Undoes the registration from onCreate so lookups no longer return a destroyed activity.
		ActivityHashMap.getInstance().remove( this.getClass() );
		unregisterForContextMenu( mListView );
	}


}
