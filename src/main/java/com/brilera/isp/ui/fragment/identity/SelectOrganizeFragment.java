/*
 * Lets the user build an OrganizeInfo step by step: pick a city, then a district, an institution
 * type and an institution. Pressing done returns the result to the calling activity as the "org"
 * extra with RESULT_OK. The city list comes from the application cache or a background fetch.
 * District choices come from the chosen city's "area" array, and institutions are fetched by
 * QueryOrgTask using the current city, district and type codes. The click handlers share
 * currentInfo, city and citylist, so a city must be chosen first; choosing a new district or type
 * clears any institution already chosen.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.identity.Organize;
import com.brilera.isp.controller.dao.identity.OrganizeInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.CityListRequest;
import com.brilera.isp.network.identity.QueryOrganizeRequest;
import com.brilera.isp.ui.dialog.ListDialog;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOrganizeFragment extends BaseFragment {
	/**
	 * Null until a city is picked; every city pick replaces it with a new object, which drops any
	 * earlier district, type and institution.
	 */
	private OrganizeInfo currentInfo;
	/**
	 * Null means the list is not loaded yet or the last fetch failed; each entry is read for
	 * "name", "code" and "area".
	 */
	private JSONArray citylist = null;
	/**
	 * The selected city's JSON object; the district picker reads its "area" array.
	 */
	private JSONObject city;
	/**
	 * True while a loadCity task is running, so the city picker does not start a second fetch.
	 */
	private boolean cityLoading;

	/**
	 * TYPE and CODE match by index: picking entry 1 stores TYPE[1] as the name and CODE[1] as the
	 * code.
	 */
	private static final String[] TYPE = { "小学", "初中", "高中" };
	private static final String[] CODE = { "l", "m", "h" };

	@Override
	public int layoutId() {
		return R.layout.layout_identityorganize;
	}

	/**
	 * Blocks its thread, so it is only called from a background task; returns null if the request
	 * throws or the wait is interrupted.
	 */
	private JSONArray initcity() {
		JSONArray cityList = null;
		NetworkConnector nConnector = new NetworkConnector();
		CountDownLatch localCountDownLatch = new CountDownLatch(1);
		String currentVersion = ISPApplication.getInstance().getCityVersion();
		CityListRequest request = new CityListRequest(currentVersion,
				localCountDownLatch);

		try {
			nConnector.makeRequest(request.getUrl(), request.toString(),
					request);
			// The await result is ignored, so after 15 seconds the code reads whatever result the
			// request holds at that point.
			localCountDownLatch.await(15L,
					TimeUnit.SECONDS);
			cityList = request.getResult();
			// Whatever getResult returns, null included, is put into the application cache.
			ISPApplication.getInstance().setCity(cityList);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike.
			request.clearParams();
		}

		return cityList;
	}

	private void loadCity() {
		cityLoading = true;
		// backgroundWork returns null because only its side effect on citylist matters; end()
		// clears the loading flag and reports a failed fetch.
		q.task(new CocoTask<Integer>() {
			@Override
			public Integer backgroundWork() throws Exception {
				citylist = initcity();
				return null;
			}

			@Override
			public void end() {
				super.end();
				cityLoading = false;
				if (citylist == null) {
					ToastUtils.showLong(context, "获取地市列表失败，请重试！");
				}
			}
		});
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// Use the cached city list if there is one; otherwise fetch it in the background. Until
		// that finishes, citylist stays null and the city picker only shows a wait toast. If the
		// fetch fails, tapping the city picker starts it again.
		citylist = ISPApplication.getInstance().getCity();
		if (citylist == null) {
			loadCity();
		}

		String worn = getString(R.string.identity_orgworn);
		// Colours characters 14 to 26 of the hint string in scn_blue.
		CharSequence shcoolworn = getColortext(worn, 14, 26, getResources()
				.getColor(R.color.scn_blue));
		q.id(R.id.schoolworn).text(shcoolworn);

		q.id(R.id.header).text("选择任职机构");

		q.id(R.id.btn_back).text(R.string.dialog_cancel)
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

		q.id(R.id.btn_cancel).text(R.string.edit_done).visible()
				.clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no institution chosen (orgcode null), the button does nothing and
						// the screen stays open.
						if (currentInfo == null) {
							ToastUtils.showLong(context, "请填写必填项！");
						} else if (currentInfo.getOrgcode() != null) {
							Intent response = new Intent();
							response.putExtra("org", currentInfo);
							getActivity().setResult(Activity.RESULT_OK,
									response);
							getActivity().finish();
						}
					}
				});

		q.id(R.id.textcity).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the list is missing, a tap restarts the fetch unless one is already
				// running, and always shows the wait toast.
				if (citylist == null) {
					if (!cityLoading) {
						loadCity();
					}
					ToastUtils.showLong(context, "正在获取地市列表...！");
				} else {
					int len = citylist.length();
					final String[] items = new String[len];
					try {
						for (int i = 0; i < len; i++) {
							items[i] = citylist.getJSONObject(i).getString(
									"name");
						}

						ListDialog dialog = ListDialog.newInstance(items,
								"选择地市", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 记录市信息
										try {
											// which indexes citylist directly, because items was
											// filled in the same order.
											city = citylist
													.getJSONObject(which);
											currentInfo = new OrganizeInfo();
											currentInfo.setCityname(city
													.getString("name"));
											currentInfo.setCitycode(city
													.getString("code"));
											q.id(R.id.textcity).text(
													city.getString("name"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
						BaseDialog.show(getActivity().getSupportFragmentManager(),
								dialog);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});

		q.id(R.id.texttown).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (city == null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else {

					try {
						JSONArray towns = city.getJSONArray("area");
						int count = towns.length();
						final String[] items = new String[count];
						final String[] codes = new String[count];
						for (int i = 0; i < count; i++) {
							items[i] = towns.getJSONObject(i)
									.getString("name");
							codes[i] = towns.getJSONObject(i).getString("code");
							// Only the displayed label changes. Because items[which] is what gets
							// stored, the stored area name is the replaced label, while the code
							// stays the server's code.
							if(items[i].equals("市辖区"))
							{
								items[i] = "市直属";
							}
						}
						ListDialog dialog = ListDialog.newInstance(items,
								"选择区县", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											currentInfo.setAreaname(items[which]);
											currentInfo.setAreacode(codes[which]);
											// A new district invalidates any institution already
											// chosen, so it is cleared both in the data and on
											// screen.
											currentInfo.setOrgcode(null);
											currentInfo.setOrgname(null);
											q.id(R.id.textorg).text("");
											q.id(R.id.texttown).text(
													items[which]);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						BaseDialog.show(getActivity().getSupportFragmentManager(),
								dialog);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		q.id(R.id.edittype).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a city is required here; the type can be chosen before or after the
				// district.
				if (currentInfo == null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else {
					ListDialog dialog = ListDialog.newInstance(TYPE, "选择机构类型",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Changing the type also clears the chosen institution, since
									// the institution list depends on the type.
									currentInfo.setOfficetypecode(CODE[which]);
									currentInfo.setOfficetypename(TYPE[which]);
									currentInfo.setOrgcode(null);
									currentInfo.setOrgname(null);
									q.id(R.id.edittype).text(TYPE[which]);
									q.id(R.id.textorg).text("");
								}
							});
					BaseDialog.show(getActivity().getSupportFragmentManager(),
							dialog);
				}
			}
		});

		q.id(R.id.textorg).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentInfo == null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else {
					if (currentInfo.getAreaname() == null) {
						ToastUtils.showLong(context, "请先选择区县！");
					} else {
						// With no type chosen, the first entry is used; the type field on screen
						// is not updated.
						if (currentInfo.getOfficetypecode() == null) {
							currentInfo.setOfficetypecode(CODE[0]);
							currentInfo.setOfficetypename(TYPE[0]);
						}

						// The codes are copied now, so the query uses the selection as it is at
						// this tap.
						QueryOrgTask task = new QueryOrgTask(
								currentInfo.getCitycode(),
								currentInfo.getAreacode(),
								currentInfo.getOfficetypecode());
						// Runs the query with a progress dialog; callback gets the result on
						// completion.
						q.task(task.dialog(R.string.progress_loading));
					}
				}
			}
		});
	}

	/**
	 * Fetches institutions for one city, district and type, then shows them in a picker whose
	 * choice fills the institution fields of currentInfo.
	 */
	class QueryOrgTask extends CocoTask<ArrayList<Organize>> {
		private String citycode;
		private String areacode;
		private String typecode;

		public QueryOrgTask(String citycode, String areacode, String typecode) {
			this.citycode = citycode;
			this.areacode = areacode;
			this.typecode = typecode;
		}

		@Override
		public ArrayList<Organize> backgroundWork() throws Exception {
			NetworkConnector nConnector = new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);

			QueryOrganizeRequest request = new QueryOrganizeRequest(citycode,
					areacode, typecode, localCountDownLatch);

			// Same wait pattern as initcity, but here exceptions are not caught and propagate out
			// of backgroundWork.
			nConnector.makeRequest(request.getUrl(), request.toString(), request);

			localCountDownLatch.await(15L,
					TimeUnit.SECONDS);

			ArrayList<Organize> organize = request.getResult();

			return organize;
		}

		@Override
		public void callback(final ArrayList<Organize> object) {
			super.callback(object);
			// A null list means the query failed or returned nothing usable, so a retry toast is
			// shown instead of a picker.
			if (object != null) {
				int len = object.size();
				final String[] items = new String[len];
				for (int i = 0; i < len; i++) {
					items[i] = object.get(i).getOrgname();
				}

				ListDialog dialog = ListDialog.newInstance(items, "选择机构",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// object and items share indexes, so which picks the matching
								// Organize.
								Organize organize = object.get(which);
								currentInfo.setOrgcode(organize.getOrgcode());
								currentInfo.setOrgname(organize.getOrgname());
								q.id(R.id.textorg).text(organize.getOrgname());
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
			} else {
				ToastUtils.showLong(context, "获取机构信息失败，请重试！");
			}

		}
	}

}
