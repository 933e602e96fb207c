/*
 * Requests the province, city and area address list from the server and turns the XML reply into a
 * JSON array of cities. The request sends the cached list version in a "lastversion" element.
 * dataReceived walks the pull-parser events and builds nested JSONObjects in fields: a province
 * holds cities and each city holds areas. Two flags tell whether a city element lies inside
 * citylist or opencitylist. When a province closes, cities not listed as open are dropped, the
 * result is written to a JSON file under the app's data directory, and the new version is stored
 * on the application object. Both dataReceived and dataReceiveFailed count down the shared latch
 * on every path, so a waiting caller can resume.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Result type is the city array of the first province, each entry holding code, name and an "area"
 * array of code/name objects.
 */
public class CityListRequest extends IspHttpParams<JSONArray> implements NetworkListener {

    private static final String TAG = CityListRequest.class.getSimpleName();

    /**
     * Request type passed to setType in init.
     */
    private static final String TYPE = "m1_get_educitylist";
    public static final String URL_PLUS = "/plugins/datacollection/geteducitylist";
    /**
     * Null until a reply is parsed, and again after clearParams; set either from the cached file
     * (code 100) or when a province element closes.
     */
    private JSONArray result;
    /**
     * Taken from the newversion element and saved only when a province element closes.
     */
    private String newVersion;

    private XmlNode messageNode;

    /**
     * True between the citylist start and end tags; only cities seen while it is set become JSON
     * objects with areas.
     */
    private Boolean cityListFlag;
    /**
     * True between the opencitylist start and end tags; only cities seen while it is set have
     * their codes added to openCityList.
     */
    private Boolean openCityListFlag;

    /**
     * Parse state shared across events: each is overwritten by the next element of its kind, so
     * each object must be added to its parent at its own end tag before a sibling starts.
     */
    private String provinceCode;
    private String provinceName;
    private String cityCode;
    private String cityName;
    private String areaCode;
    private String areaName;

    private JSONObject cityObject;
    private JSONArray cityArray;
    private JSONArray areaArray;
    private JSONObject areaObject;
    private JSONArray provinceArray;
    private JSONObject provinceObject;

    /**
     * Wraps provinceArray under the "province" key; this is the shape written to the cache file
     * and read back by getCityList.
     */
    private JSONObject address;

    /**
     * Codes of open cities, created anew when the code element is read.
     */
    private List<String> openCityList;

    /**
     * The app's private data directory; the cache file provinceandcity.json is kept here.
     */
    private static final String FILE_PATH_PREFIX = "/data/data/com.brilera.isp/";

    /**
     * 获取城市列表
     * <p/>
     * <p/>
     * 获取省市县 三级地址
     *
     * @param version
     * @param wait
     */
    public CityListRequest(String version, CountDownLatch wait) {
        // The flags are boxed Booleans tested with if, so they must be non-null before parsing
        // starts or unboxing would throw.
        this.cityListFlag = false;
        this.openCityListFlag = false;

        init(version);

        this.wait = wait;
    }

    /**
     * Builds the request body: id, type and version, then a message node whose lastversion child
     * carries the caller's cached list version.
     */
    private void init(String version) {
        setId();
        setType(TYPE);
        setVersion();

        messageNode = new XmlNode("message");
        messageNode.addChild(new XmlNode("lastversion", version));

        params.addChild(messageNode);
    }

    @Override
    public JSONArray getResult() {
        return result;
    }

    @Override
    public void clearParams() {
        // Also drops result so a reused request does not return the list from an earlier reply.
        super.clearParams();

        if (result != null) {
            result = null;
        }
    }

    @Override
    public String getUrl() {
        return URL_HOST_ZHANG + URL_PLUS;
    }

    @Override
    public void dataReceiveFailed(int code, String message) {
        Logger.logI(TAG, message);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream inputStream) {
        // A missing stream is handled as a failure with code 400 so the latch is still released.
        if (inputStream == null) {
            dataReceiveFailed(400, "400");
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");

            String tag;
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(tag)) {
                            int code = Integer.parseInt(parser.nextText());
                            Logger.logI(TAG, "code=" + code);
                            // Code 100 means the cached list is current, so result is read from
                            // the file; negative codes jump to the catch blocks; any other code
                            // goes on parsing. Parsing also continues after 100, so a province
                            // element in the same reply still replaces result.
                            if (code == 100) {//城市列表为最新版本
                                Logger.logI(TAG, "cityList  是最新版本");
                                // If the file cannot be read, getCityList returns null and this
                                // chain throws, which the final catch absorbs, leaving result
                                // unset.
                                result = getCityList().getJSONArray("province")
                                        .getJSONObject(0).getJSONArray("city");
                            } else if (code < 0) {
                                throw new IOException();
                            }

                            // Collectors are reset once per reply here, so the code element must
                            // come before any province element.
                            provinceArray = new JSONArray();
                            openCityList = new ArrayList<>();

                        } else if ("desc".equals(tag)) {
                            parser.nextText();

                        } else if ("newversion".equals(tag)) {
                            newVersion = parser.nextText();

                        } else if ("province".equals(tag)) {
                            provinceCode = parser.getAttributeValue(null, "code");
                            // Names arrive %-escaped in attributes and are decoded as UTF-8; the
                            // same applies to city and area names below.
                            provinceName = URLDecoder.decode(
                                    parser.getAttributeValue(null, "name"), "utf-8");

                            provinceObject = new JSONObject();
                            cityArray = new JSONArray();

                            provinceObject.put("code", provinceCode);
                            provinceObject.put("name", provinceName);

                        } else if ("citylist".equals(tag)) {
                            cityListFlag = true;

                        } else if ("opencitylist".equals(tag)) {
                            openCityListFlag = true;

                        } else if ("city".equals(tag)) {
                            cityCode = parser.getAttributeValue(null, "code");
                            cityName = URLDecoder.decode(
                                    parser.getAttributeValue(null, "name"), "utf-8");

                            // A city can appear in both lists: inside citylist it gets a full
                            // object with an area array, and inside opencitylist only its code is
                            // recorded.
                            if (cityListFlag) {
                                cityObject = new JSONObject();
                                areaArray = new JSONArray();

                                cityObject.put("code", cityCode);
                                cityObject.put("name", cityName);
                            }
                            if (openCityListFlag) {
                                openCityList.add(cityCode);
                            }

                        } else if ("area".equals(tag)) {
                            areaCode = parser.getAttributeValue(null, "code");
                            areaName = URLDecoder.decode(
                                    parser.getAttributeValue(null, "name"), "utf-8");

                            // The area object is appended to the current city's areaArray at its
                            // end tag.
                            areaObject = new JSONObject();

                            areaObject.put("code", areaCode);
                            areaObject.put("name", areaName);
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("province".equals(tag)) {
                            //一个province允许有一个citylist和一个opencitylist  需要特殊处理
                            provinceArray.put(provinceObject);
                            //不开通的城市需要删除掉
                            //遍历cityArray  从中逐个删除掉opencitylist中没有的城市
                            JSONArray lastCityArray = filterCityList(cityArray, openCityList);
                            // Example: cities with codes A, B and C and open codes [C, A] give [A,
                            // C]. The original order is kept.
                            provinceObject.put("city", lastCityArray);

                            //城市列表暂且为一个省的信息  若需要获取多个省的城市 需要额外处理
                            address = new JSONObject();
                            address.put("province", provinceArray);

                            //设置城市列表
                            setCityList(address);
                            //设置城市列表信息
                            setCityListVersion(newVersion);
                            //获取的最后城市列表信息
                            result = address.getJSONArray("province")
                                    .getJSONObject(0).getJSONArray("city");

                            // The cache file and the version are written only inside this branch,
                            // so a reply without a province element changes neither.
                            Logger.logI(TAG, "citylist: " + result.toString());

                        } else if ("citylist".equals(tag)) {
                            cityListFlag = false;

                        } else if ("opencitylist".equals(tag)) {
                            openCityListFlag = false;

                        } else if ("city".equals(tag)) {
                            if (cityListFlag) {
                                // Order of these two calls does not matter, since the array holds
                                // the object whose area key is set next.
                                cityArray.put(cityObject);
                                cityObject.put("area", areaArray);
                            }

                        } else if ("area".equals(tag)) {

                            areaArray.put(areaObject);
                        }
                        break;
                }
                // Advances to the next event; the tag name is re-read at the top of the loop.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Failures are only printed; result keeps what was built before the exception,
            // possibly null.
            e.printStackTrace();
        } finally {
            try {
                // Counting down before close releases the waiting thread even if closing throws.
                wait.countDown();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置城市列表信息
     *
     * @param newVersion
     */
    private void setCityListVersion(String newVersion) {
        // Stores newVersion on the application instance.
        ISPApplication.getInstance()
                .setCityVersion(newVersion);
    }

    /**
     * 从城市列表中删除未开通的城市
     */
    private JSONArray filterCityList(JSONArray cityArray, List<String> openCityList) throws JSONException {
        // Returns cityArray itself when no open list exists, null when cityArray is null, and
        // otherwise a new array of only the cities whose code is in openCityList, in their
        // original order.
        JSONArray jsonArray = null;
        //开通城市列表为空  不做过滤，直接返回原城市列表
        if (openCityList == null || openCityList.isEmpty()) {
            Logger.logI(TAG, "openCityList is null");
            return cityArray;
        }
        if (cityArray != null) {
            String code1 = "";
            String code2 = "";

            // Removals act on this separate list, not on cityArray, so index i keeps pointing at
            // the right element while looping.
            List<JSONObject> objs = asList(cityArray);

            for (int i = 0; i < cityArray.length(); i++) {
                //城市列表中第i个城市的code
                code1 = cityArray.getJSONObject(i).getString("code");
                //遍历开通城市列表的code  判断是否城市列表中的code在开通城市列表中
                boolean isFound = false;
                // Linear scan over the open codes for each city, so the cost is cities times open
                // codes.
                for (int j = 0; j < openCityList.size(); j++) {
                    code2 = openCityList.get(j);
                    if (code1.equals(code2)) {//开通
                        isFound = true;
                    }
                }
                if (!isFound) {
                    // Removes the same object taken from cityArray at index i.
                    objs.remove(cityArray.getJSONObject(i));
                }
            }
            jsonArray = new JSONArray();
            for (JSONObject obj : objs) {
                jsonArray.put(obj);
            }
        } else {
            Logger.logI(TAG, "cityList is null");
        }
        return jsonArray;
    }

    /**
     * 将最新的城市列表文件写入本地文件中
     */
    private void setCityList(JSONObject result) {
        FileWriter writer = null;
        try {
            String cityListFileName = FILE_PATH_PREFIX + "provinceandcity.json";
            // FileWriter truncates the file, so the whole list is replaced; failures are only
            // printed, leaving the old or a partial file.
            writer = new FileWriter(cityListFileName);
            writer.append(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取本地的城市列表信息
     */
    private JSONObject getCityList() {
        // Reads the whole cache file, joining lines without separators, and parses it as one
        // JSONObject. Returns null if the file is missing or not valid JSON.
        InputStream is = null;
        BufferedReader br = null;
        JSONObject allArea = null;
        try {
            String cityListFileName = FILE_PATH_PREFIX + "provinceandcity.json";
            is = new FileInputStream(cityListFileName);
            br = new BufferedReader(new InputStreamReader(is), 8192);
            StringBuilder sb = new StringBuilder();
            for (String s = br.readLine(); s != null; s = br.readLine()) {
                sb.append(s);
            }
            allArea = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) //---关闭数据流---
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (br != null) //---关闭数据流---
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return allArea;
    }

    /**
     * 根据指定index删除jsonarray
     *
     * @param idx
     * @param from
     * @return
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }

    /**
     * JsonArray to JsonObject
     *
     * @param ja
     * @return
     */
    public static List<JSONObject> asList(final JSONArray ja) {
        // Keeps only the elements that are JSONObjects, in order; ja must not be null since length
        // is called on it.
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }
}
