/*
 * Fetches the administrative province, city and area list from the server, sending the last known
 * list version, and reads the XML reply with a pull parser. A code of 100 means the local copy is
 * current, so the list is read back from a JSON file in app storage. Otherwise the streamed
 * province, city and area tags are built into nested JSON, written to that file, and the new
 * version is stored on the application. The result is the city array of the first province, and
 * the caller's latch is counted down when parsing ends or fails.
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
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CityList4addressRequest extends IspHttpParams<JSONArray> implements
		NetworkListener {

	private static final String TAG = CityList4addressRequest.class
			.getSimpleName();

	public static final String URL_PLUS = "/plugins/datacollection/getadmincitylist";

	private static final String TYPE = "m1_get_admincitylist";

	private XmlNode messageNode;
	// <message><lastversion>?</lastversion></message>
	private JSONArray result;

	private String newVersion;// <newversion>?</newversion>//最新版本数据

	/**
	 * These fields hold parser state across events. A start tag creates the current object and its
	 * child array, and the matching end tag appends it to its parent, so tags must nest province,
	 * city, area.
	 */
	private JSONArray province;
	private String provinceName;
	private String provinceCode;
	private JSONObject provinceJson;
	private JSONArray city;
	private String cityName;
	private String cityCode;
	private JSONObject cityJson;
	private JSONArray area;
	private String areaName;
	private String areaCode;
	private JSONObject areaJson;
	private JSONObject addressJson;

	private static final String FILE_PATH_PREFIX = "/data/data/com.brilera.isp/";

	/**
	 * The latch is counted down by dataReceived or dataReceiveFailed, so a thread waiting on it
	 * can then call getResult.
	 */
	public CityList4addressRequest(String cityListversion, CountDownLatch wait) {
		init(cityListversion);
		this.wait = wait;
	}

	private void init(String cityListversion) {
		setId();
		setType(TYPE);
		setVersion();

		messageNode = new XmlNode("message");
		// The client's current version is sent so the server can answer with code 100 when nothing
		// changed.
		messageNode.addChild(new XmlNode("lastversion", cityListversion));
		params.addChild(messageNode);
	}

	@Override
	public JSONArray getResult() {
		return result;
	}

	@Override
	public void clearParams() {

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
	public void dataReceiveFailed(int responseCode, String result) {
		Logger.logI(TAG, result);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream in) {

		if (in == null) {
			// A null stream is handled as a 400 failure, which also releases the latch.
			dataReceiveFailed(400, 400 + "");
			return;
		}
		int code;
		try {
			// android.util.Xml取代org.xmlpull.v1.XmlPullParserFactory
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(in, "utf-8");
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();

				switch (eventType) {
				// 文档开始（什么都没读，只是创建解析器）这个步骤java和android都相同
				case XmlPullParser.START_DOCUMENT:
					;
					break;
				// 标签开始
				case XmlPullParser.START_TAG:
					if ("code".equals(nodeName)) {

						// nextText moves to the end tag. Non-numeric text throws
						// NumberFormatException, which the generic handler catches, leaving result
						// unset.
						code = Integer.parseInt(xmlPullParser.nextText());
						Logger.logI(TAG, "code=" + code);

						if (code == 100) {// 已是最新，取本地数据
							Logger.logI(TAG, "cityList  是最新版本");

							// For a cached file such as {"province":[{"code":..,"city":[...]}]},
							// result becomes that city array. Provinces after the first are not
							// returned.
							JSONObject cityList = getCityList();
							result = cityList.getJSONArray("province")
									.getJSONObject(0).getJSONArray("city");
						} else if (code < 0) {
							// A negative code aborts parsing through the IOException handler, so
							// result keeps its previous value.
							throw new IOException();
						}

						// Each code tag starts a fresh province list for the provinces that
						// follow.
						province = new JSONArray();// 返回的新数据

					} else if ("desc".equals(nodeName)) {
						xmlPullParser.nextText();
					} else if ("newversion".equals(nodeName)) {
						newVersion = xmlPullParser.nextText();// 新版本号
					} else if ("province".equals(nodeName)) {

						provinceCode = xmlPullParser.getAttributeValue(null,
								"code");
						provinceName = xmlPullParser.getAttributeValue(null,
								"name");
						provinceJson = new JSONObject();
						city = new JSONArray();
						provinceJson.put("code", provinceCode);
						provinceJson.put("name", provinceName);

					} else if ("city".equals(nodeName)) {
						cityCode = xmlPullParser.getAttributeValue(null, "code");
						cityName = xmlPullParser.getAttributeValue(null, "name");
						cityJson = new JSONObject();
						area = new JSONArray();
						cityJson.put("code", cityCode);
						cityJson.put("name", cityName);

					} else if ("area".equals(nodeName)) {
						areaCode = xmlPullParser.getAttributeValue(null, "code");
						areaName = xmlPullParser.getAttributeValue(null, "name");
						areaJson = new JSONObject();
						areaJson.put("code", areaCode);
						areaJson.put("name", areaName);
					}

					break;

				// 结束标签
				case XmlPullParser.END_TAG:
					if ("province".equals(nodeName)) {
						// The city array can be attached after the object is added, because the
						// array holds the same object.
						province.put(provinceJson);
						provinceJson.put("city", city);
						addressJson = new JSONObject();
						addressJson.put("province", province);
						// At every province end tag, the whole province list so far is rewritten
						// to the file and the version saved. With several provinces, result still
						// stays the first province's cities.
						setCityList(addressJson);
						setCityListVersion(newVersion);
						// 新数据
						result = addressJson.getJSONArray("province")
								.getJSONObject(0).getJSONArray("city");
						Logger.logI(TAG, "citylist: " + result.toString());

					} else if ("city".equals(nodeName)) {
						city.put(cityJson);
						// As with provinces, the area array is attached after the city object is
						// stored, and later area appends show through the shared reference.
						cityJson.put("area", area);

					} else if ("area".equals(nodeName))
						area.put(areaJson);

				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// This runs on every path, including caught exceptions, so the waiting thread is
				// always released. It happens before the stream is closed.
				wait.countDown();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void setCityListVersion(String version) {

		ISPApplication.getInstance().setCityAddressVersion(version);

	}

	private void setCityList(JSONObject cityList) {
		FileWriter fw = null;
		try {
			String str = FILE_PATH_PREFIX + "provinceandcityaddress.json";
			// FileWriter without the append flag truncates the file, so append here writes the
			// full JSON into an empty file.
			fw = new FileWriter(str);
			fw.append(cityList.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private JSONObject getCityList() {
		FileInputStream fis = null;
		BufferedReader br = null;
		JSONObject result = null;
		try {
			String str = FILE_PATH_PREFIX + "provinceandcityaddress.json";
			fis = new FileInputStream(str);
			br = new BufferedReader(new InputStreamReader(fis), 8 * 1024);
			StringBuilder sb = new StringBuilder();
			String temp = null;
			// Lines are joined without separators. This still parses, because line breaks in JSON
			// are only whitespace between tokens.
			while ((temp = br.readLine()) != null) {
				sb.append(temp);
			}

			result = new JSONObject(sb.toString());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Returns null when the file is missing or cannot be parsed.
		return result;
	}

}
