/*
 * Requests the subject list, sending the client's last known version, and turns the XML reply into
 * one code-to-name map per school type. While parsing, each sub element goes into one of three
 * JSON arrays by its schooltype attribute. When sublist closes, the arrays are combined, written
 * to sub.json and converted into the result list, and the new version is stored in the
 * application. A code of 100 makes the result come from the cached sub.json instead. Both
 * dataReceived and dataReceiveFailed count down the shared latch once, after which getResult can
 * be read.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取科目数据请求
 * <p>
 * 
 * 
 */
public class QuerySubjectRequest extends IspHttpParams<ArrayList<Map<String, String>>>
        implements NetworkListener {

    private static final String TAG = QuerySubjectRequest.class.getSimpleName();

    public static final String URL_PLUS = "/plugins/datacollection/getsubjectlist";

    private static final String TYPE = "m1_get_subjectlist";

    private XmlNode messageNode;

    /**
     * Holds three maps in the order l, m, h. An entry is null when that type had no subjects, and
     * the whole list is null when code 100 arrives but sub.json is missing or unreadable.
     */
    private ArrayList<Map<String, String>> result;

    /**
     * subjson takes lowList, midList and highList as its three elements; all four are recreated at
     * each sublist start tag.
     */
    private JSONArray subjson, lowList, midList, highList;

    /**
     * Filled from the newversion element and stored only when sublist closes, so it is null if no
     * newversion came before that.
     */
    private String newVersion;

    /**
     * Directory for sub.json, shared by setSubjson and getSubjson.
     */
    private static final String FILE_PATH_PREFIX = "/data/data/" + "com.brilera.isp" + "/";

    public QuerySubjectRequest(String version, CountDownLatch c){
        init(version);
        wait = c;
    }

    /**
     * The caller's version is sent as lastversion; a reply code of 100 then makes dataReceived
     * load the cached file.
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
    public ArrayList<Map<String, String>> getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return URL_HOST_ZHANG + URL_PLUS;
    }

    @Override
    public void dataReceiveFailed(int code, String resString) {
        Logger.logI(TAG, resString);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream ins) {

        // The failure path counts down itself, so returning here skips finally without a second
        // countdown.
        if (ins == null) {
            dataReceiveFailed(400, "400");
            return;
        }

        try {

            int eventType;
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(ins, "utf-8");
            eventType = pullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = pullParser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(name)) {
                            code = Integer.parseInt(pullParser.nextText());
                            // 100: the cached subject list is already the newest version
                            if (code == 100) {
                                Logger.logI(TAG, "subjects  是最新版本");
                                // Parsing continues after this, so a reply that also carries a
                                // sublist replaces this cached result.
                                result = getSubjson();
                            } else if (code != 0) {
                                Logger.logI(TAG, String.valueOf(code));
                                // Any other nonzero code ends parsing through the IOException
                                // catch, leaving result unchanged.
                                throw new IOException();
                            }
                        } else if ("newversion".equals(name)) {
                            newVersion = pullParser.nextText();
                        } else if ("sublist".equals(name)) {
                            subjson = new JSONArray();
                            lowList = new JSONArray();
                            midList = new JSONArray();
                            highList = new JSONArray();
                        } else if ("sub".equals(name)) {
                            // These locals shadow the inherited code field, so reading a sub never
                            // changes the response code.
                            String type, code, sub;
                            type = pullParser.getAttributeValue(null, "schooltype");
                            code = pullParser.getAttributeValue(null, "code");
                            sub = pullParser.getAttributeValue(null, "name");

                            JSONObject jo = new JSONObject();
                            jo.put("code", code);
                            jo.put("name", sub);

                            // A schooltype other than l, m or h leaves the subject out of all
                            // three lists.
                            if (type.equals("l")) {
                                lowList.put(jo);
                            } else if (type.equals("m")) {
                                midList.put(jo);
                            } else if (type.equals("h")) {
                                highList.put(jo);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        if ("sublist".equals(name)) {
                            // This order fixes the map index in the result: 0 from l, 1 from m, 2
                            // from h.
                            subjson.put(lowList);
                            subjson.put(midList);
                            subjson.put(highList);
                            // The cache is written before the result is built from the same array,
                            // so a later code-100 reply rebuilds this same list.
                            setSubjson(subjson);

                            result = getSubMapList(subjson);

                            ISPApplication.getInstance().setSubjectsVersion(newVersion);

                            Logger.logI(TAG, "subjects: " + subjson.toString());
                        } else if ("sub".equals(name)) {
                        }
                        break;
                }

                eventType = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Counting down before close releases the waiting caller even if closing throws.
                wait.countDown();
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null for an empty map, so a school type with no subjects becomes a null entry rather
     * than an empty map.
     */
    private Map<String, String> sortMapByKey(Map<String, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        // Keys are ordered as numbers: "10", "2", "3" come out as 2, 3, 10 rather than the string
        // order 10, 2, 3. Keys equal as numbers, such as "02" and "2", collapse into one entry.
        Map<String, String> sortedMap = new TreeMap<String, String>(new MapKeyComparator());
        sortedMap.putAll(oriMap);
        return sortedMap;
    }

    class MapKeyComparator implements Comparator<String> {

        @Override
        public int compare(String str1, String str2) {
            // A code that is not an integer throws NumberFormatException here, which passes
            // through getSubMapList's JSONException catch and reaches the caller's generic catch.
            int x = Integer.valueOf(str1);
            int y = Integer.valueOf(str2);
            return x - y;
        }
    }

    /**
     * Turns [[{code,name},...],[...],[...]] into one map per inner array, keyed by code. A
     * repeated code keeps the last name: entries 5→A then 5→B leave 5→B.
     */
    private ArrayList<Map<String, String>> getSubMapList(JSONArray subjson) {
        ArrayList<Map<String, String>> submapList = new ArrayList<Map<String, String>>();

        try {
            for (int i = 0; i < subjson.length(); i++) {

                JSONArray subInChilds = subjson.getJSONArray(i);

                Map<String, String> submap = new HashMap<String, String>();

                for (int j = 0; j < subInChilds.length(); j++) {
                    JSONObject joson = (JSONObject) subInChilds.get(j);
                    String code, name;
                    code = joson.getString("code");
                    name = joson.getString("name");
                    submap.put(code, name);
                }

                submap = sortMapByKey(submap);

                submapList.add(submap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return submapList;
    }

    private void setSubjson(JSONArray sjs) {
        FileWriter writer = null;
        try {
            // FileWriter without append mode truncates, so each call replaces the previous cache;
            // a failed write is only logged.
            String subPath = FILE_PATH_PREFIX + "sub.json";
            writer = new FileWriter(subPath);
            writer.append(sjs.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when sub.json is missing or cannot be read or parsed. Otherwise it returns the
     * same map list that getSubMapList builds from fresh data.
     */
    private ArrayList<Map<String, String>> getSubjson() {
        InputStream is = null;
        BufferedReader reader = null;
        ArrayList<Map<String, String>> submapList = null;
        try {
            String subPath = FILE_PATH_PREFIX + "sub.json";
            if (new File(subPath).exists()) {
                is = new FileInputStream(subPath);
                reader = new BufferedReader(new InputStreamReader(is), 8 * 1024);

                StringBuilder sb = new StringBuilder();
                String reLine = "";
                // setSubjson writes the array as a single toString output, so joining lines
                // without separators restores it.
                while ((reLine = reader.readLine()) != null) {
                    sb.append(reLine);
                }
                JSONArray subjson = new JSONArray(sb.toString());
                submapList = getSubMapList(subjson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return submapList;
    }

}
