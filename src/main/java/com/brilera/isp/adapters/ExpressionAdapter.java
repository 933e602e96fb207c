/*
 * Binds grid cells for an expression panel: the item "del" shows the delete drawable, and any
 * other item is taken as a drawable resource name and looked up at runtime.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.brilera.isp.R;

import java.util.List;

/**
 * 表情网格: 每项是表情图片名(f000...), "del"是删除键
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_expression, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        String filename = getItem(position);
        if ("del".equals(filename)) {
            imageView.setImageResource(R.drawable.delete_expression);
        } else {
            // getIdentifier returns 0 when no drawable has that name, and the cell then shows no
            // image.
            int resId = getContext().getResources().getIdentifier(filename, "drawable",
                    getContext().getPackageName());
            imageView.setImageResource(resId);
        }
        return convertView;
    }
}
