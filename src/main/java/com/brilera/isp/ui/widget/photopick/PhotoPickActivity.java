/*
 * Lets the user tick up to EXTRA_MAX photos from the device's media store in a grid and returns
 * them to the caller. initViews reads the limit, builds the adapter over mPhotos and fills the
 * list from MediaStore. Taps toggle paths in mSelected, which the adapter reads to show check
 * marks. The action-bar button wraps each selected path in an ImageInfo, sets RESULT_OK with the
 * list under "data" and finishes.
 */
package com.brilera.isp.ui.widget.photopick;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.CommonBaseAdapter;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册中多选图片
 * <p>
 * 传入 EXTRA_MAX(最多可选张数)，点“完成”后以 "data" 返回选中的 ImageInfo 列表
 * </p>
 */
public class PhotoPickActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_MAX = "EXTRA_MAX";

    private GridView mGridView;
    private PhotoAdapter mAdapter;
    private List<String> mPhotos;
    private ArrayList<String> mSelected;
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
        setActionBarTitle("选择图片");
        setRightBtn("完成");
    }

    @Override
    protected void initViews() {
        // With no extra, only one photo may be picked.
        mMax = getIntent().getIntExtra(EXTRA_MAX, 1);
        mPhotos = new ArrayList<String>();
        mSelected = new ArrayList<String>();
        mGridView = (GridView) findViewById(R.id.photoGrid);
        mAdapter = new PhotoAdapter(this, mPhotos);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        loadPhotos();
    }

    /**
     * 按修改时间倒序读取相册中的图片
     */
    private void loadPhotos() {
        // Only the file-path column is read, newest modified first. A null cursor leaves the grid
        // empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPhotos.add("file://" + cursor.getString(0));
            }
            cursor.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPhotos.get(position);
        // Tapping a ticked photo unticks it even at the limit. Paths are compared by string
        // equality, so duplicate paths share one tick.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMax) {
            // At the limit, for example 3 of 3 already ticked, a new tap only shows the toast and
            // adds nothing.
            showButtomToast("最多只能选择" + mMax + "张图片");
        } else {
            mSelected.add(path);
        }
        // Redraws all cells so check marks follow mSelected.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onRightActionButtonClick() {
        super.onRightActionButtonClick();
        // mSelected is an ArrayList in tap order, so the returned list keeps the order in which
        // photos were picked.
        ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
        for (String path : mSelected) {
            imageInfos.add(new ImageInfo(path));
        }
        Intent data = new Intent();
        // An ArrayList of Serializable items is stored as a Serializable extra; the caller reads
        // it back under "data".
        data.putExtra("data", imageInfos);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int layoutId() {
        return R.layout.photo_pick;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 图片格子，选中的图片显示勾选标记
     */
    private class PhotoAdapter extends CommonBaseAdapter<String> {

        public PhotoAdapter(Context context, List<String> photos) {
            super(context, photos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_pick_item, parent, false);
            }
            String path = mList.get(position);
            ImageView photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            ImageView check = (ImageView) convertView.findViewById(R.id.iv_photo_check);
            ImageLoaderManager.displayTopCropImage(mContext, path, photo);
            // INVISIBLE rather than GONE keeps the cell layout stable when a recycled cell changes
            // state.
            check.setVisibility(mSelected.contains(path) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
