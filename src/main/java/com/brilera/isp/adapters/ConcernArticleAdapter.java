/*
 * Binds a list of followed topics to rows that show the topic name and an image loaded through
 * ImageLoaderManager. Each newly inflated row stores a ViewHolder in its tag, so a recycled row
 * skips the findViewById lookups. The list is held by reference, and changes to it show after
 * notifyDataSetChanged.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.image.ImageLoaderManager;
import com.brilera.isp.entity.GetAttentionTopicListResponseEntity;

import java.util.ArrayList;

/**
 * 我的关注: 每个关注的专题一行, 显示专题图片和名称
 */
public class ConcernArticleAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<GetAttentionTopicListResponseEntity.ModelEntity.InfoCollectionsEntity> list;

	public ConcernArticleAdapter(Context context,
			ArrayList<GetAttentionTopicListResponseEntity.ModelEntity.InfoCollectionsEntity> list) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so layout_* attributes on the item layout's root view
			// are not applied.
			convertView = inflater.inflate(R.layout.item_concern_article, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.themeImage);
			viewHolder.name = (TextView) convertView.findViewById(R.id.themeName);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view always carries the holder that was set when it was inflated above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GetAttentionTopicListResponseEntity.ModelEntity.InfoCollectionsEntity item = list.get(position);
		viewHolder.name.setText(item.getThemeName());
		// The image is set on every bind, because a recycled row's ImageView may still hold the
		// previous item's image.
		ImageLoaderManager.displayTopCropImage(context, item.getThemeImg(), viewHolder.image);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
