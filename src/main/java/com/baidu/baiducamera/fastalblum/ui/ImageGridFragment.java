/*
 * Shows the local pictures of the album buckets named in the fragment arguments as a list whose
 * rows are either a date header or a row of up to four square thumbnails, and tracks which
 * pictures the user has picked. onCreate sizes the thumbnails from the screen width. onResume
 * loads the pictures once through initPicList, groups them by date into mDataByDate and flattens
 * the groups into mAdapterData, which ListViewAdapter renders. Selection is held both in each
 * PicInfo.isSelected flag and in selectedPicInfolist; the select paths cap the list at
 * MAX_SELECTED_PICS and report it to the ImageViewOperationListener. When prepared for upload, a
 * background thread marks pictures already recorded as uploaded so that they are drawn as in the
 * cloud.
 */
package com.baidu.baiducamera.fastalblum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.baiducamera.album.DiaryPicInfo;
import com.baidu.baiducamera.album.ImageViewTag;
import com.baidu.baiducamera.fastalblum.utils.ImageFetcher;
import com.baidu.cloud.gallery.PicDetailActivity;
import com.baidu.cloud.gallery.R;
import com.baidu.cloud.gallery.data.ImageInfo;
import com.baidu.cloud.gallery.data.PicInfo;
import com.baidu.cloud.gallery.database.DBHelper;
import com.baidu.cloud.gallery.network.NetworkHolder;
import com.baidu.cloud.gallery.util.LogUtils;
import com.baidu.cloud.gallery.util.PhoneBasicUtil;
import com.baidu.cloud.gallery.util.StatisticUtil;
import com.baidu.cloud.gallery.util.ToastUtils;
import com.baidu.cloud.gallery.widget.GalleryPickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGridFragment extends Fragment {
    private static final String TAG = "ImageGridFragment";

    /**
     * Thumbnails per row, used both to size each thumbnail and to cut each date group into rows in
     * generateAapterData.
     */
    private static final int COL = 4;
    /**
     * Upper bound on selectedPicInfolist; every select path checks it and shows a toast when it is
     * reached.
     */
    private static final int MAX_SELECTED_PICS = 300;

    /**
     * Side length in pixels of each square thumbnail; onCreate replaces the resource value with
     * one computed from the screen width.
     */
    private int mImageThumbSize;
    private int mImageThumbSpacing;

    public boolean isLoad = true;

    private ImageListView imagelistview = null;
    private ListViewAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * True while in select mode; the adapter reads it through isSelectMode to show check states
     * and the per-date select buttons.
     */
    private boolean mOperation = false;
    /**
     * Selected pictures in the order they were picked; this same list instance is handed to the
     * listener on each change.
     */
    private ArrayList<PicInfo> selectedPicInfolist = new ArrayList<PicInfo>();
    private ImageViewOperationListener operationListener = null;

    /**
     * Pictures of mInfos grouped by date; rebuilt from mInfos after every load or deletion.
     */
    private ArrayList<DiaryPicInfo> mDataByDate = new ArrayList<DiaryPicInfo>();
    /**
     * Flat list of all loaded pictures; positions in it, not adapter positions, are what the
     * listener and PicDetailActivity receive.
     */
    private ArrayList<PicInfo> mInfos = new ArrayList<PicInfo>();

    private TextView errorTextView;

    private ArrayList<String> bucket_ids;
    /**
     * Adapter rows: a Header for each date group, followed by PicInfo arrays of length COL for
     * that group's pictures.
     */
    private ArrayList<Object> mAdapterData = new ArrayList<Object>();

    private boolean isSelectAll = false;
    private boolean mIsPreparedToUpload = false;
    /**
     * Makes initPicList load only once per instance, so later onResume calls keep the current
     * selection and in-cloud marks.
     */
    private boolean mPicListInited = false;
    private boolean mPicListNeedRefresh = false;
    /**
     * Set by updatePicUploadedStatus and cleared by clearUploaedStatus; long-press preview and the
     * statistic events depend on it.
     */
    private boolean mInUploadMode = false;

    /**
     * When set, the background upload pass posts to this handler instead of switching to select
     * mode on the activity's UI thread.
     */
    private Handler mHandler;

    public ImageGridFragment() {

    }

    public ImageGridFragment(Handler handler) {
        mHandler = handler;
    }

    public void setImageViewOperationListener(ImageViewOperationListener l) {
        operationListener = l;
    }

    public ImageViewOperationListener getImageViewOperationListener() {
        return operationListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires fragment arguments holding "bucket_ids"; ConvertCommonList later reads element
        // 0 of that list.
        bucket_ids = getArguments().getStringArrayList("bucket_ids");
        mIsPreparedToUpload = getArguments().getBoolean("prepared_to_upload",
                false);

        setHasOptionsMenu(true);

        mImageThumbSize = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);

        // Fits COL thumbnails and COL + 1 gaps into the screen width; for example, a width of 1080
        // and a spacing of 4 give (1080 - 4 * 5) / 4 = 265 pixels.
        mImageThumbSize = (getActivity().getWindowManager().getDefaultDisplay()
                .getWidth() - mImageThumbSpacing * (COL + 1)) / COL;

        // The fetcher and its cache must exist before onCreateView, because the ListViewAdapter
        // constructor calls setImageSize on it.
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.addImageCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_grid_fragment,
                container, false);
        imagelistview = (ImageListView) v.findViewById(R.id.myAlbumListview);

        // No dividers, cache tint or selection highlight, so consecutive thumbnail rows read as
        // one continuous grid.
        imagelistview.setDivider(null);
        imagelistview.setCacheColorHint(Color.TRANSPARENT);
        imagelistview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ListViewAdapter();
        imagelistview.setAdapter(mAdapter);
        imagelistview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                // In either scroll state the fetcher is set not to pause, so thumbnails keep
                // loading while the list scrolls.
                if (scrollState == SCROLL_STATE_FLING) {
                    mImageFetcher.setPauseWork(false);
                } else {
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        errorTextView = (TextView) v.findViewById(R.id.error_textview);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an SD card nothing is loaded and the error view keeps its current visibility.
        if (PhoneBasicUtil.isSdcardExist()) {
            initPicList();
            if (mImageFetcher != null) {
                // Re-enables loading tasks that onPause told to exit early.
                mImageFetcher.setExitTasksEarly(false);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        }
    }

    private void initPicList() {
        if (!mPicListInited) {
            mInfos = DiaryPicInfo.getPicsForAlbumIdsLocal(getActivity(),
                    bucket_ids);
            if (mIsPreparedToUpload) {
                // The database lookup runs off the UI thread; only the UI refresh is sent back to
                // the UI thread afterwards.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ImageGridFragment.this.updatePicUploadedStatus();
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    
                                }
                            });
                        } else if (getActivity() != null) { // the fragment may
                                                            // already be detached
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Enters select mode and redraws so that pictures already
                                    // uploaded show their in-cloud state.
                                    setSelectMode(true);
                                    ImageGridFragment.this
                                            .updatePicUploadedUi();
                                }
                            });
                        }
                    }
                }).start();
            }

            // Grouping runs right after loading, possibly while the upload pass is still marking
            // pictures, so in-cloud marks show only after its later redraw.
            mDataByDate = DiaryPicInfo.getDiaryPicFromPicList(mInfos);
            generateAapterData();
            mPicListInited = true;
        }
        if (errorTextView != null) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    public void updatePicUploadedStatus() {
        mInUploadMode = true;
        ConvertCommonList(mInfos);
    }

    public void updatePicUploadedUi() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each picture, scans the uploaded records for the current user and the first bucket only,
     * and sets isInCloud on a case-insensitive path match; pictures of any other bucket are never
     * marked. An empty list skips the database query, and a null result leaves every flag as it
     * was.
     */
    private void ConvertCommonList(ArrayList<PicInfo> list) {
        int count = list.size();
        if (count != 0) {
            LogUtils.d("CPF", "ConvertCommonList-->" + count);

            List<ImageInfo> picUploaded = DBHelper.getInstance(
                    getActivity().getApplicationContext()).getPicsWhoHasUploaded(
                    NetworkHolder.user_sid, bucket_ids.get(0) /* only the first bucket is checked */);
            if (picUploaded != null) {
                PicInfo pic = null;
                for (int i = 0; i < count; i++) {
                    pic = list.get(i);
                    for (ImageInfo imageInfo : picUploaded) {
                        // Paths differing only in letter case count as the same file, so
                        // "/sdcard/DCIM/a.jpg" matches "/SDCARD/dcim/A.JPG".
                        if (imageInfo.filePath.equalsIgnoreCase(pic.localPath)) {
                            pic.isInCloud = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    public ArrayList<PicInfo> getPicInfos() {
        return mInfos;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageFetcher != null) {
            // On leaving, loading resumes from any pause, pending tasks exit early and the
            // thumbnail cache is flushed.
            mImageFetcher.setPauseWork(false);
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
        }
        isLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, generateAapterData returns early because mDataByDate is null.
        if (mDataByDate != null) {
            mDataByDate.clear();
            mDataByDate = null;
        }
    }

    public boolean isSelectMode() {
        return mOperation;
    }

    /**
     * Resets in-cloud and selection flags on every picture and empties the selection without
     * notifying the listener, then leaves upload mode.
     */
    public void clearUploaedStatus() {
        for (int i = 0; i < mInfos.size(); i++) {
            PicInfo pic = mInfos.get(i);
            pic.isInCloud = false;
            pic.isSelected = false;
        }
        selectedPicInfolist.clear();
        updatePicUploadedUi();
        mInUploadMode = false;
    }

    /**
     * Entering select mode reports the current selection; leaving it keeps the selection as it is.
     * Needs mAdapter, so call it only after onCreateView.
     */
    public void setSelectMode(boolean mode) {
        mOperation = mode;
        if (mode && operationListener != null) {
            operationListener.onImageChangeInSelectMode(selectedPicInfolist);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The caller sets pic.isSelected first; this mirrors that flag into selectedPicInfolist, with
     * the contains check preventing duplicates.
     */
    public void updateSelected(PicInfo pic) {
        if (!pic.isSelected) {
            selectedPicInfolist.remove(pic);
        } else {
            if (!selectedPicInfolist.contains(pic)) {
                selectedPicInfolist.add(pic);
            }
        }
        if (operationListener != null) {
            operationListener.onImageChangeInSelectMode(selectedPicInfolist);
        }
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * @see #setSelectAllUnupload()
     * @see Header#setSelected(boolean)
     */
    public void setSelectAll(boolean selected) {
        // Refused outright when the cap is already reached, so with 300 selected nothing changes
        // apart from the toast.
        if (selected && selectedPicInfolist.size() >= MAX_SELECTED_PICS) {
            ToastUtils.show(R.string.group_album_select_pics_at_most);
            return;
        }
        // Clearing first makes the result exactly the first min(300, n) pictures of mInfos rather
        // than a union with the earlier selection.
        selectedPicInfolist.clear();
        for (PicInfo info : mInfos) {
            info.isSelected = false;
        }
        if (!selected) {
            isSelectAll = false;
        } else {
            int count = mInfos.size();
            // With 450 pictures, the first 300 in mInfos order are selected, the toast below is
            // shown and isSelectAll still becomes true.
            for (int i = 0, max = Math.min(MAX_SELECTED_PICS, count); i < max; ++i) {
                PicInfo info = mInfos.get(i);
                info.isSelected = true;
                selectedPicInfolist.add(info);
            }

            if (count > MAX_SELECTED_PICS) {
                ToastUtils.show(R.string.group_album_select_pics_at_most);
            }

            isSelectAll = true;
        }
        if (operationListener != null) {
            operationListener.onImageChangeInSelectMode(selectedPicInfolist);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /* Convert group data to a flat list */
    private void generateAapterData() {
        if (mDataByDate == null) {
            return;
        }
        mAdapterData.clear();
        for (int n = 0; n < mDataByDate.size(); n++) {
            DiaryPicInfo df = mDataByDate.get(n);
            mAdapterData.add(new Header(df.showText, df));
            List<PicInfo> imageInfos = df.piclist;
            int length = imageInfos.size();
            for (int i = 0; i < length; i += COL) {
                PicInfo[] infos = new PicInfo[COL];
                for (int k = i, c = 0; c < COL && k < length; c++, k++) {
                    infos[c] = imageInfos.get(k);
                }
                mAdapterData.add(infos);
            }
        }
    }

    /**
     * Matches pictures by sid and removes them through the iterator, so mInfos can shrink during
     * the loop without a ConcurrentModificationException.
     */
    public void deleteImages(List<PicInfo> deleteImages) {
        for (Iterator<PicInfo> itor = mInfos.iterator(); itor.hasNext();) {
            PicInfo info1 = itor.next();

            for (PicInfo info2 : deleteImages) {
                if (TextUtils.equals(info1.sid, info2.sid)) {
                    itor.remove();
                    // The break right after this matters when deleteImages is selectedPicInfolist
                    // itself, as in deleteSelectedImages: going on with its for-each after this
                    // removal would throw a ConcurrentModificationException.
                    selectedPicInfolist.remove(info1);
                    break;
                }
            }
        }

        // Deleted pictures are also dropped from selectedPicInfolist.
        if (operationListener != null) {
            operationListener.onImageChangeInSelectMode(selectedPicInfolist);
        }
        // Rebuilds the groups and the adapter rows so that emptied rows and dates disappear.
        mDataByDate = DiaryPicInfo.getDiaryPicFromPicList(mInfos);
        generateAapterData();
        mAdapter.notifyDataSetChanged();
    }

    public void deleteSelectedImages() {
        deleteImages(selectedPicInfolist);
    }

    public ImageListView getImagelistview() {
        return imagelistview;
    }

    public void setNeedRefresh(boolean bNeedRefresh) {
        mPicListNeedRefresh = bNeedRefresh;
    }

    /**
     * The break right after removal keeps the for-each from running on a modified list. Only
     * mDataByDate is rebuilt; adapter rows change only after refresh().
     */
    public void deletePic(String picId) {
        for (PicInfo info : mInfos) {
            if (info.sid.equalsIgnoreCase(picId)) {
                mInfos.remove(info);
                break;
            }
        }
        mDataByDate = DiaryPicInfo.getDiaryPicFromPicList(mInfos);
    }

    /**
     * @see #setSelectAll(boolean)
     */
    public void setSelectAllUnupload() {
        if (selectedPicInfolist.size() >= MAX_SELECTED_PICS) {
            ToastUtils.show(R.string.group_album_select_pics_at_most);
            return;
        }
        selectedPicInfolist.clear();
        for (PicInfo info : mInfos) {
            info.isSelected = false;
        }
        int count = mInfos.size();
        int selectedPicCount = 0;
        for (int i = 0; i < count; ++i) {
            PicInfo info = mInfos.get(i);
            if (!info.isInCloud) {
                if (selectedPicCount >= MAX_SELECTED_PICS) {
                    ToastUtils.show(R.string.group_album_select_pics_at_most);
                    break;
                } else {
                    info.isSelected = true;
                    ++selectedPicCount;
                    selectedPicInfolist.add(info);
                }
            }
        }
        if (operationListener != null) {
            operationListener.onImageChangeInSelectMode(selectedPicInfolist);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        mDataByDate = DiaryPicInfo.getDiaryPicFromPicList(mInfos);
        generateAapterData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A date row, holding its title and its group so that the row's select button can toggle the
     * whole group.
     */
    private class Header {
        private String title;
        private DiaryPicInfo diaryPicInfo;

        public Header(String title, DiaryPicInfo info) {
            this.title = title;
            this.diaryPicInfo = info;
        }

        public boolean isSelectAll() {
            return diaryPicInfo.isSelectAll();
        }

        /**
         * @see ImageGridFragment#setSelectAllUnupload()
         * @see ImageGridFragment#setSelectAll(boolean)
         */
        public void setSelected(boolean selected) {
            // Goes picture by picture through updateSelected, so the listener hears of each
            // change. Deselecting never stops early, while selecting stops at the cap: with 298
            // selected and a group of 5 unselected, 2 are added, then the toast appears and the
            // rest stay unselected.
            for (PicInfo info : diaryPicInfo.piclist) {
                if (selected && !info.isSelected
                        && selectedPicInfolist.size() >= MAX_SELECTED_PICS) {
                    ToastUtils.show(R.string.group_album_select_pics_at_most);
                    break;
                }
                info.isSelected = selected;
                updateSelected(info);
            }
        }
    }

    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        /**
         * Uses getActivity and mImageFetcher, so the adapter can only be built after onCreate
         * while the fragment is attached.
         */
        public ListViewAdapter() {
            inflater = getActivity().getLayoutInflater();
            mImageFetcher.setImageSize(mImageThumbSize);

        }

        @Override
        public int getCount() {
            return mAdapterData.size();
        }

        @Override
        public Object getItem(int position) {
            return mAdapterData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * gen by day data and pic-row data
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = mAdapterData.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The holder is tagged on root, and root is what getView returns, so a recycled
                // convertView yields this holder again.
                holder.root.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (obj instanceof PicInfo[]) {
                holder.addPics(((PicInfo[]) obj));
            } else if (obj instanceof Header) {
                holder.setTitle((Header) obj);
            }
            return holder.root;
        }

        private class ViewHolder implements View.OnClickListener,
                View.OnLongClickListener {
            private Context context = getActivity();

            /**
             * Thumbnail views are created once per holder and re-added on each bind, so a recycled
             * row reuses up to COL views.
             */
            private GalleryPickerView[] pickerViewArray = new GalleryPickerView[COL];

            private View root;
            private ViewGroup headContainer;
            private LinearLayout picContainer;

            private TextView dayText;
            private View btnSelect;
            private View headClickHotspot;

            public ViewHolder() {
                root = inflater.inflate(R.layout.diary_pic, null);
                headContainer = (ViewGroup) root
                        .findViewById(R.id.dairy_title_layout);
                picContainer = (LinearLayout) root
                        .findViewById(R.id.diary_pic_container);
                dayText = (TextView) root.findViewById(R.id.dairy_day);
                btnSelect = root.findViewById(R.id.btn_select_all);
                headClickHotspot = root.findViewById(R.id.click_hotspot);

                headClickHotspot.setOnClickListener(this);
                btnSelect.setOnClickListener(this);
            }

            public void addPics(PicInfo[] picInfos) {
                headContainer.setVisibility(View.GONE);
                picContainer.setVisibility(View.VISIBLE);

                // Views are removed and re-added on each bind, so a shorter last row shows only
                // its own pictures.
                picContainer.removeAllViews();
                for (int i = 0, length = picInfos.length; i < length
                        && i < COL; i++) {
                    PicInfo pi = picInfos[i];
                    // A null slot marks the end of a group's last, partly filled row.
                    if (pi == null) {
                        break;
                    }
                    GalleryPickerView view = pickerViewArray[i];
                    if (view == null) {
                        view = new GalleryPickerView(context);
                        view.setBackgroundColor(getResources().getColor(
                                R.color.thumb_bg));
                        // Each square thumbnail gets a full left gap and half a gap above and
                        // below, so two adjacent rows together leave one full gap between them.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                mImageThumbSize, mImageThumbSize);
                        params.leftMargin = mImageThumbSpacing;
                        params.topMargin = mImageThumbSpacing / 2;
                        params.bottomMargin = mImageThumbSpacing / 2;
                        view.setLayoutParams(params);
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setOnClickListener(this);
                        view.setOnLongClickListener(this);
                        pickerViewArray[i] = view;
                    }
                    picContainer.addView(view);
                    // The tag carries the PicInfo back to onClick and onLongClick.
                    ImageViewTag tag = new ImageViewTag();
                    tag.path = pi.localPath;
                    tag.info = pi;
                    view.setInCloud(pi.isInCloud);
                    view.setSelectedMode(isSelectMode());
                    view.setSelectStateNotInvalidate(pi.isSelected);
                    view.setTag(tag);

                    mImageFetcher.loadImage(pi.localPath, view);
                }
            }

            public void setTitle(Header header) {
                headContainer.setVisibility(View.VISIBLE);

                // The select-all button is shown only in select mode; the Header in its tag lets
                // onClick toggle the right group.
                if (isSelectMode()) {
                    btnSelect.setVisibility(View.VISIBLE);
                    btnSelect.setSelected(header.isSelectAll());
                    btnSelect.setTag(header);
                } else {
                    btnSelect.setVisibility(View.GONE);
                }

                picContainer.setVisibility(View.GONE);
                dayText.setText(header.title);
            }

            @Override
            public void onClick(View v) {
                if (v instanceof GalleryPickerView) {
                    GalleryPickerView pickerView = (GalleryPickerView) v;
                    PicInfo pi = ((ImageViewTag) pickerView.getTag()).info;
                    if (isSelectMode()) {
                        boolean selected = false;
                        if (!pi.isSelected) {
                            selected = true;
                        }
                        // The cap applies only when adding a picture; deselecting is always
                        // allowed.
                        if (selected
                                && selectedPicInfolist.size() >= MAX_SELECTED_PICS) {
                            ToastUtils.show(R.string.group_album_select_pics_at_most);
                            return;
                        }
                        pi.isSelected = selected;
                        pickerView.setSelectStateNotInvalidate(pi.isSelected);
                        updateSelected(pi);
                        // A full redraw lets the header select-all buttons reflect the new group
                        // state.
                        notifyDataSetChanged();
                    } else {
                        if (operationListener != null) {
                            // Outside select mode, the picture's position in mInfos is passed on,
                            // not its adapter position.
                            operationListener.onImageClickInNormalMode(
                                    mInfos.indexOf(pi), v);
                        }
                    }
                } else if (v.getId() == R.id.btn_select_all) {
                    // The new state is the inverse of the button's current state, which setTitle
                    // took from header.isSelectAll.
                    boolean selectAll = !v.isSelected();
                    Header header = (Header) v.getTag();
                    header.setSelected(selectAll);

                    notifyDataSetChanged();
                    // The statistic event is sent only when a whole date is selected in upload
                    // mode.
                    if (selectAll && mInUploadMode) {
                        StatisticUtil.onEvent(
                                context.getApplicationContext(), "上传选择",
                                "某日期全选的点击次数");
                    }
                } else if (v.getId() == R.id.click_hotspot) {
                    // findViewById searches v and its descendants, so the button must sit inside
                    // the hotspot view; the click is forwarded only while the button is visible,
                    // that is, in select mode.
                    View btnSelectView = v.findViewById(R.id.btn_select_all);
                    if (btnSelectView.getVisibility() == View.VISIBLE) {
                        btnSelectView.performClick();
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                boolean handled = false;
                if (isSelectMode() && mInUploadMode) {
                    GalleryPickerView pickerView = (GalleryPickerView) v;
                    PicInfo pi = ((ImageViewTag) pickerView.getTag()).info;

                    Intent intent = new Intent(getActivity(),
                            PicDetailActivity.class);
                    intent.putExtra("index", mInfos.indexOf(pi));
                    intent.putExtra("is_user", true);
                    intent.putExtra("isImageGridActivity", true);
                    intent.putExtra("enter_from_upload", true);
                    StatisticUtil.onEvent(context.getApplicationContext(), "上传选择",
                            "长按进入大图的使用次数");
                    startActivity(intent);
                    handled = true;
                }
                return handled;
            }
        }
    }

    public static interface ImageViewIsLoadedListener

    {
        void isLoaded(boolean isLoad);
    }

    /**
     * Extends Serializable so that an instance can be stored wherever serializable values are
     * required.
     */
    public interface ImageViewOperationListener extends Serializable {
        public void onImageClickInNormalMode(int position, View v);

        public void onImageChangeInSelectMode(
                ArrayList<PicInfo> selectedPicInfolist);
    }

    enum OPER {
        ADD, REMOVE, ALL
    }
}
