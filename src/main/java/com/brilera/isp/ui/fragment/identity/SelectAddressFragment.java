/*
 * Lets the user pick a city and a district from a JSON city list, type a street address, and save
 * all three as the guardian's home address in the identity record held by QueryIdentityController.
 * The city list comes from the ISPApplication cache. When the cache is empty, the list is fetched
 * on a background task through initcity, which also stores it back in the cache. The click
 * handlers share three fields: citylist, city and currentInfo. Picking a city starts a new
 * address, picking a district completes it, and Done saves it only once a district code is
 * present.
 */
package com.brilera.isp.ui.fragment.identity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.HomeaddressInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.CityList4addressRequest;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.Utils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressFragment extends BaseFragment {

    /**
     * Null until the cached list is read or the background fetch finishes; while null, the city
     * picker only shows a loading toast.
     */
    private JSONArray citylist = null;
    /**
     * The JSON object of the city last chosen in the picker, read for its "name", "code" and
     * "area" keys; it stays null when the screen opens with a saved address.
     */
    private JSONObject city;
    /**
     * The address being edited. It is null only while there is no saved address and no city has
     * been picked, and the Done handler checks that case first.
     */
    private HomeaddressInfo currentInfo;

    /**
     * Blocks the calling thread, so it is only called from the background task in setupUI. It
     * returns null when the request throws IOException or the wait is interrupted, and in that
     * case the cache is left unchanged.
     */
    private JSONArray initcity() {
        JSONArray jsonArray = null;
        NetworkConnector connector = new NetworkConnector();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        String version = ISPApplication.getInstance().getCityAddressVersion();
        CityList4addressRequest cityList = new CityList4addressRequest(
                version, countDownLatch);
        try {
            connector.makeRequest(cityList.getUrl(), cityList.toString(),
                    cityList);
            // The latch is handed to the request. The wait ends when the count reaches zero or
            // after 15 seconds, and the result is read either way.
            countDownLatch.await(15, TimeUnit.SECONDS);

            jsonArray = cityList.getResult();
            ISPApplication.getInstance().setCityAddress(jsonArray);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the two caught exceptions.
            cityList.clearParams();
        }
        return jsonArray;
    }

    @Override
    public int layoutId() {
        return R.layout.layout_identitymyaddr;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState)
            throws Exception {
        IdentityAuthInfo identityAuthInfo = QueryIdentityController
                .getInstance().getIdentityAuthInfo();
        HomeaddressInfo addressInfo = identityAuthInfo.getGuarderinfo()
                .getHomeaddress();
        citylist = ISPApplication.getInstance().getCityAddress();
        if (null == citylist) {
            // The task's return value is unused; its only effect is assigning citylist once the
            // fetch returns.
            q.task(new CocoTask<Integer>() {
                @Override
                public Integer backgroundWork() throws Exception {
                    citylist = initcity();
                    return null;
                }
            });
        }
        if (addressInfo != null) {
            q.id(R.id.textcity).text(addressInfo.getCityname());
            q.id(R.id.texttown).text(addressInfo.getAreaname());
            q.id(R.id.editaddress).text(addressInfo.getAddress());
            // Reusing the saved address means Done can save it with only the street text changed,
            // because its areacode is already set.
            currentInfo = addressInfo;

        }

        q.id(R.id.header).text("家庭地址");

        q.id(R.id.btn_back).text(R.string.dialog_cancel)
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 返回
                        getActivity().finish();
                    }
                });


        CocoQuery cocoQuery = q.id(R.id.btn_cancel);
        cocoQuery.text(R.string.edit_done).visible()
                .clicked(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null == currentInfo) {
                            ToastUtils.showLong(context,"请填写地址！");
                        } else {
                            String adr = q.id(R.id.editaddress).getText()
                                    .toString();
                            if (TextUtils.isEmpty(adr)) {
                                ToastUtils.showLong(context,"请填写地址！");
                            } else {
                                // The rejected characters are the ones named in the toast; the
                                // early return keeps the screen open with the typed text.
                                if(Utils.hasSpecialCharacter(adr)){
                                    ToastUtils.showLong(context,"家庭住址不能包含\"、‘、&、<、>");
                                    return;
                                }
                                // A city picked without a district leaves areacode null, so the
                                // click only asks for a district and the screen stays open.
                                if(currentInfo.getAreacode() != null){
                                    currentInfo.setAddress(adr);
                                    // Writes the edited address back onto the guardian info in the
                                    // shared identity record before the activity closes.
                                    QueryIdentityController
                                            .getInstance()
                                            .getIdentityAuthInfo()
                                            .getGuarderinfo()
                                            .setHomeaddress(currentInfo);
                                    // 完成
                                    getActivity().finish();
                                } else {
                                    ToastUtils.showLong(context,"请选择区县！");
                                }
                            }
                        }
                    }
                });

        q.id(R.id.textcity).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == citylist) {
                    ToastUtils.showLong(context,"正在获取地市列表...");
                } else {
                    // Names are built in list order, so the dialog's which index is also the index
                    // into citylist.
                    int size = citylist.length();
                    String[] ss = new String[size];
                    try {
                        for (int i = 0; i < size; i++) {
                            ss[i] = citylist.getJSONObject(i).getString("name");
                        }
                        ListDialog dialog = ListDialog.newInstance(ss, "选择地市", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    city = citylist.getJSONObject(which);
                                    // A fresh object drops any earlier district and street text,
                                    // and the district label is cleared to match.
                                    currentInfo = new HomeaddressInfo();
                                    currentInfo.setCityname(city.getString("name"));
                                    currentInfo.setCitycode(city.getString("code"));
                                    q.id(R.id.textcity).text(
                                            city.getString("name"));
                                    q.id(R.id.texttown).text("");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        q.id(R.id.texttown).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A saved address does not set city, so a district cannot be changed until a city
                // is picked again in this screen. An empty "area" array makes getJSONObject(0)
                // throw, and no dialog is shown.
                if (null == city) {
                    ToastUtils.showLong(context,"请先选择地市！");
                } else {

                    try {
                        JSONArray areas = city.getJSONArray("area");
                        int areasize = areas.length();
                        int start = 0;
                        // 第一项为“市辖区”时跳过
                        if (areas.getJSONObject(0).getString("name")
                                .equals("市辖区")) {
                            areasize -= 1;
                            start += 1;
                        }
                        // For example, 5 areas whose first is the skipped entry give areasize 4,
                        // and the loop reads areas[1] to areas[4].
                        final String[] items = new String[areasize];
                        final String[] codes = new String[areasize];
                        // start moves with i, so items and codes stay aligned and which maps to
                        // the same area in both.
                        for (int i = 0; i < areasize; i++) {
                            items[i] = areas.getJSONObject(start).getString("name");
                            codes[i] = areas.getJSONObject(start).getString("code");
                            start += 1;
                        }
                        ListDialog dialog = ListDialog.newInstance(items, "选择区县", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                try {
                                    // currentInfo cannot be null here, because city is only set
                                    // just before a new currentInfo is created.
                                    currentInfo.setAreaname(items[which]);
                                    currentInfo.setAreacode(codes[which]);
                                    q.id(R.id.texttown).text(items[which]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
