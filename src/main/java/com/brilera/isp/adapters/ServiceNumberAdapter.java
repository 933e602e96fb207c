/*
 * Shows each ServiceNumber as one row whose root view is a ServiceNumberView. The adapter only
 * inflates or reuses that view and hands it the item, and the view fills in its own content. The
 * inflater is fetched once in the constructor.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilera.isp.R;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.ui.widget.views.ServiceNumberView;

import java.util.List;

public class ServiceNumberAdapter extends CommonBaseAdapter<ServiceNumber> {
    private LayoutInflater inflater;

    public ServiceNumberAdapter(Context mContext,
            List<ServiceNumber> mServiceNumbers) {
        super(mContext, mServiceNumbers);
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceNumber serviceNumber = mList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_service_number,
                    null);
        }

        // The cast requires layout_service_number to have a ServiceNumberView as its root. New and
        // recycled rows are both filled through notifyDataUpdate.
        ServiceNumberView serviceNumberView = (ServiceNumberView) convertView;
        serviceNumberView.notifyDataUpdate(serviceNumber);

        return convertView;
    }

}
