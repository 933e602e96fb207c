/*
 * Binds a list of favourite articles to rows that show the title, the source and an image loaded
 * through ImageLoaderManager. Each newly inflated row keeps a ViewHolder in its tag, so a recycled
 * row is bound without new findViewById lookups. The list is held by reference, and changes to it
 * show after notifyDataSetChanged.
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
import com.brilera.isp.entity.GetMyFaveriteListResponseEntity;

import java.util.ArrayList;

/**
 * 我的收藏: 每篇收藏的资讯一行, 显示图片、标题和来源
 */
public class FavoriteArticleAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity> list;

	public FavoriteArticleAdapter(Context context,
			ArrayList<GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity> list) {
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
			convertView = inflater.inflate(R.layout.item_favorite_article, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.articleImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.articleTitle);
			viewHolder.source = (TextView) convertView.findViewById(R.id.articleSource);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity item = list.get(position);
		viewHolder.title.setText(item.getInfoTitle());
		viewHolder.source.setText(item.getInfoSource());
		// The image is set on every bind, so a recycled row does not keep the previous article's
		// image.
		ImageLoaderManager.displayTopCropImage(context, item.getInfoImg(), viewHolder.image);
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView source;
	}
}
