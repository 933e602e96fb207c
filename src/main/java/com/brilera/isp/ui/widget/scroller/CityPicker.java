/*
 * Three linked scroll wheels for province, city and county, filled from the organization tree that
 * AccountInfo returns. The three indexes hold the current choice at each level. A new province
 * rebuilds the city wheel, and that rebuild rebuilds the county wheel, each time resetting the
 * lower levels to their first row. Every finished selection posts a message through the handler,
 * so the selecting listener is called later on the handler's thread. The getters walk the indexes
 * through the tree and return empty text when a level has no entry.
 */
package com.brilera.isp.ui.widget.scroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brilera.isp.R;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity.ModelEntity.ProvinceEntity;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity.ModelEntity.ProvinceEntity.CityEntity;
import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity.ModelEntity.ProvinceEntity.CityEntity.CountyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区三列选择器, 数据取自本地保存的教育机构信息(AccountInfo.getEduOrgInfo)
 */
public class CityPicker extends LinearLayout {
    private OnSelectingListener onSelectingListener;
    private ScrollerNumberPicker mProvincePicker;
    private ScrollerNumberPicker mCityPicker;
    private ScrollerNumberPicker mCountyPicker;
    /**
     * Starts as an empty list, so every lookup below still works when no saved data exists.
     */
    private List<ProvinceEntity> mProvinces = new ArrayList<ProvinceEntity>();
    private int mProvinceIndex;
    private int mCityIndex;
    private int mCountyIndex;
    private static final int REFRESH_VIEW = 0x001;

    /**
     * Delivers REFRESH_VIEW on the thread whose looper the handler was created on. The listener
     * always receives true.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_VIEW:
                if (onSelectingListener != null)
                    onSelectingListener.selected(true);
                break;
            default:
                break;
            }
        }
    };

    public CityPicker(Context context) {
        super(context);
        getAreaInfo();
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAreaInfo();
    }

    private void getAreaInfo() {
        FindAllEduOrgInfoResponseEntity data = AccountInfo.getEduOrgInfo(getContext());
        // Any missing level keeps the empty list, leaving all three wheels empty.
        if (data != null && data.getModel() != null && data.getModel().getProvince() != null) {
            mProvinces = data.getModel().getProvince();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are inflated only here, so the wheels exist only after this view is inflated
        // from XML. A CityPicker built only in code never creates them.
        LayoutInflater.from(getContext()).inflate(R.layout.city_picker, this);
        mProvincePicker = (ScrollerNumberPicker) findViewById(R.id.province);
        mCityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
        mCountyPicker = (ScrollerNumberPicker) findViewById(R.id.couny);

        ArrayList<String> names = new ArrayList<String>();
        for (ProvinceEntity province : mProvinces) {
            names.add(province.getOrgName());
        }
        mProvincePicker.setData(names);
        // Row 0 matches mProvinceIndex's initial 0, and refreshCity then fills the lower wheels
        // for that province.
        mProvincePicker.setDefault(0);
        refreshCity();

        mProvincePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            public void selecting(int id, String text) {
            }

            public void endSelect(int id, String text) {
                // An empty wheel reports "" as its text, so releasing it changes nothing and
                // notifies no one.
                if (text == null || text.equals(""))
                    return;
                // Lower wheels are rebuilt only when the row really changed. The listener is
                // notified either way.
                if (mProvinceIndex != id) {
                    mProvinceIndex = id;
                    refreshCity();
                }
                sendRefresh();
            }
        });
        mCityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            public void selecting(int id, String text) {
            }

            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                if (mCityIndex != id) {
                    mCityIndex = id;
                    refreshCounty();
                }
                sendRefresh();
            }
        });
        mCountyPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            public void selecting(int id, String text) {
            }

            public void endSelect(int id, String text) {
                if (text == null || text.equals(""))
                    return;
                mCountyIndex = id;
                sendRefresh();
            }
        });
    }

    /** 省改变后, 市列换成该省的市并选中第一个 */
    private void refreshCity() {
        // The city index is reset before the county list is built, because counties() reads city()
        // through this index.
        mCityIndex = 0;
        ArrayList<String> names = new ArrayList<String>();
        for (CityEntity city : cities()) {
            names.add(city.getOrgName());
        }
        mCityPicker.setData(names);
        mCityPicker.setDefault(0);
        // The cascade ends here; refreshCounty sets the county index to 0 and fills the county
        // wheel.
        refreshCounty();
    }

    /** 市改变后, 区列换成该市的区并选中第一个 */
    private void refreshCounty() {
        mCountyIndex = 0;
        ArrayList<String> names = new ArrayList<String>();
        for (CountyEntity county : counties()) {
            names.add(county.getOrgName());
        }
        mCountyPicker.setData(names);
        mCountyPicker.setDefault(0);
    }

    private void sendRefresh() {
        Message message = new Message();
        message.what = REFRESH_VIEW;
        handler.sendMessage(message);
    }

    private ProvinceEntity province() {
        // An index past the end gives null, for example index 0 with no provinces. The list
        // helpers then return empty lists instead of failing.
        return mProvinceIndex < mProvinces.size() ? mProvinces.get(mProvinceIndex) : null;
    }

    private List<CityEntity> cities() {
        ProvinceEntity province = province();
        // A fresh empty list stands in for a missing city list, so callers can loop or check size
        // without null checks.
        return province == null || province.getCity() == null ? new ArrayList<CityEntity>() : province.getCity();
    }

    private CityEntity city() {
        List<CityEntity> cities = cities();
        return mCityIndex < cities.size() ? cities.get(mCityIndex) : null;
    }

    private List<CountyEntity> counties() {
        CityEntity city = city();
        return city == null || city.getCounty() == null ? new ArrayList<CountyEntity>() : city.getCounty();
    }

    private CountyEntity county() {
        List<CountyEntity> counties = counties();
        return mCountyIndex < counties.size() ? counties.get(mCountyIndex) : null;
    }

    public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
        this.onSelectingListener = onSelectingListener;
    }

    /** 选中的省市区名称连在一起, 如"北京市市辖区东城区" */
    public String getCityString() {
        // Levels with no entry are skipped. A province with no cities gives just the province
        // name.
        StringBuilder sb = new StringBuilder();
        if (province() != null) {
            sb.append(province().getOrgName());
        }
        if (city() != null) {
            sb.append(city().getOrgName());
        }
        if (county() != null) {
            sb.append(county().getOrgName());
        }
        return sb.toString();
    }

    public String getSelectCityCode() {
        // Empty text when no city is selected, otherwise the city id as a decimal string.
        return city() == null ? "" : String.valueOf(city().getCityId());
    }

    public String getSelectCountryCode() {
        return county() == null ? "" : String.valueOf(county().getCountyId());
    }

    /** 选中区的机构id */
    public String getSelectCountryId() {
        // Uses the county entry's id, not its county id, and returns empty text when no county is
        // selected.
        return county() == null ? "" : String.valueOf(county().getId());
    }
}
