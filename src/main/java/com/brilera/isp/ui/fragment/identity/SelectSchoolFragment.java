/*
 * Lets the user pick a city, a district, a school type and a school, filling one SchoolInfo that
 * the done button returns to the calling activity as the "school" extra. setupUI first fills that
 * SchoolInfo from the student registration info, or else from the teaching info, and shows its
 * fields. It also fetches the city list in the background when the application has none cached.
 * Each picker resets the choices below it: a new city starts a fresh SchoolInfo, and a new
 * district or type clears the school. The school picker runs QuerySchoolTask, which waits up to 15
 * seconds on a latch before its callback lists the schools.
 */
package com.brilera.isp.ui.fragment.identity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.School;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.controller.dao.identity.StudentregInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.CityListRequest;
import com.brilera.isp.network.identity.QuerySchoolRequest;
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

public class SelectSchoolFragment extends BaseFragment {

	/**
	 * Each element is a city object with name, code and an area array. It stays null until it is
	 * taken from the application cache or fetched by initcity, and while it is null the city
	 * picker only shows a waiting toast.
	 */
	private JSONArray citylist = null;
	/**
	 * Only the city picker sets this, so after a prefill from saved info the district picker stays
	 * blocked until a city is picked on this screen.
	 */
	private JSONObject city;
	/**
	 * Null when there is no saved info and no city has been picked yet; the type and school
	 * pickers check for that.
	 */
	private SchoolInfo currentInfo;
	/**
	 * Index-matched with SCHOOLTYPECODE: label i and code i name the same type. The prefill loop,
	 * the type picker and the school picker's default all rely on this.
	 */
	private static final String[] SCHOOLTYPENAME = new String[] { "小学", "初中",
			"高中" };
	private static final String[] SCHOOLTYPECODE = new String[] { "l", "m", "h" };

	@Override
	public int layoutId() {
		return R.layout.layout_identityschool;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		city = null;
		citylist = null;
	}

	/**
	 * Blocks for up to 15 seconds on the latch, so it must run off the UI thread. The request
	 * counts the latch down when its response arrives. A timeout is not checked: getResult is read
	 * and stored either way. An IOException or interrupt is printed and null is returned without
	 * calling setCity.
	 */
	private JSONArray initcity() {
		JSONArray result = null;
		NetworkConnector networkConnector = new NetworkConnector();
		CountDownLatch localCountDownLatch = new CountDownLatch(1);
		String version = ISPApplication.getInstance().getCityVersion();
		CityListRequest request = new CityListRequest(version,
				localCountDownLatch);
		try {
			networkConnector.makeRequest(request.getUrl(), request.toString(),
					request);
			localCountDownLatch.await((long) 15, TimeUnit.SECONDS);
			result = request.getResult();
			ISPApplication.getInstance().setCity(result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			request.clearParams();
		}
		return result;

	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		// A student registration takes priority over teaching info. If neither holds school info,
		// currentInfo stays null and the fields stay blank.
		IdentityAuthInfo info = QueryIdentityController.getInstance()
				.getIdentityAuthInfo();
		Teachinginfo teachinginfo = info.getTeachinginfo();
		StudentregInfo studentregInfo = info.getStudentregInfo();
		if (studentregInfo != null) {
			currentInfo = studentregInfo.getSchool();
		} else if (teachinginfo != null) {
			currentInfo = teachinginfo.getSchoolInfo();
		}
		if (currentInfo != null) {
			q.id(R.id.textschool).text(currentInfo.getSchoolname());
			// Maps the saved code back to its label. For example, code "m" matches index 1, so
			// SCHOOLTYPENAME[1] is shown. An unknown or null code leaves the type label unset.
			for (int i = 0; i < SCHOOLTYPECODE.length; i++) {
				if (SCHOOLTYPECODE[i].equals(currentInfo.getSchooltypecode())) {
					q.id(R.id.edittype).text(SCHOOLTYPENAME[i]);
					break;
				}
			}
			q.id(R.id.textcity).text(currentInfo.getCityname());
			q.id(R.id.texttown).text(currentInfo.getAreaname());
		}

		// When the application has the city list cached, no fetch runs.
		citylist = ISPApplication.getInstance().getCity();
		if (citylist == null) {
			q.task(new CocoTask<Integer>() {
				@Override
				public Integer backgroundWork() throws Exception {
					citylist = initcity();
					return null;
				}
			});
		}
		q.id(R.id.header).text("选择学校");
		q.id(R.id.btn_back).text(R.string.dialog_cancel)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity().finish();

					}
				});

		q.id(R.id.btn_cancel).text(R.string.edit_done)
				.visible()
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// City, district, type and school name must all be non-empty, or a toast
						// asks for the required fields. Even then the info is returned only when a
						// school code is set; otherwise the press has no effect.
						if (currentInfo == null
								|| TextUtils.isEmpty(currentInfo.getCityname()) || TextUtils.isEmpty(currentInfo.getAreaname())|| TextUtils.isEmpty(currentInfo.getSchooltypecode())
								|| TextUtils.isEmpty(currentInfo.getSchoolname())) {
							ToastUtils.showLong(context, "请填写必填项！");
						} else if (currentInfo.getSchoolcode() != null) {
							Intent i = new Intent();
							i.putExtra("school",currentInfo);
							getActivity().setResult(Activity.RESULT_OK, i);
							getActivity().finish();
						}
					}
				});

		String str = getString(R.string.identity_schworn);
		CharSequence shcoolworn = getColortext(str, 14, 26, getResources().getColor(R.color.scn_blue));
		q.id(R.id.schoolworn).text(shcoolworn);
		q.id(R.id.textcity).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (citylist == null) {
					ToastUtils.showLong(context, "正在获取地市列表...");
				} else {
					// Labels follow citylist order, so the dialog's which index selects the same
					// city object.
					int len = citylist.length();
					final String[] items = new String[len];
					try {
						for (int i = 0; i < len; i++) {
							items[i] = citylist.getJSONObject(i).getString(
									"name");
						}
						ListDialog dialog = ListDialog.newInstance(items, "选择地市",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											city = citylist.getJSONObject(which);
											// Picking a city discards the earlier district and
											// school by starting a new SchoolInfo. The chosen type
											// is kept, matching its label. The district and school
											// labels are blanked to match.
											SchoolInfo oldInfo = currentInfo;
											currentInfo = new SchoolInfo();
											currentInfo.setCityname(city.getString("name"));
											currentInfo.setCitycode(city.getString("code"));
											if (oldInfo != null) {
												currentInfo.setSchooltypecode(oldInfo.getSchooltypecode());
												currentInfo.setSchooltypename(oldInfo.getSchooltypename());
											}
											q.id(R.id.textcity).text(
													city.getString("name"));
											q.id(R.id.texttown).text("");
											q.id(R.id.textschool).text("");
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
				if (city == null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else {
					try {
						// Names and codes are kept in parallel arrays so that which indexes both.
						JSONArray area = city.getJSONArray("area");
						final int len = area.length();
						final String[] items = new String[len];
						final  String[] codes=new String[len];
						for (int i = 0; i < len; i++) {
							items[i] = area.getJSONObject(i).getString("name");
							codes[i]=area.getJSONObject(i).getString("code");
							// A district named "市辖区" is shown and stored as "市直属"; its code is
							// unchanged.
							if (items[i].equals("市辖区")) {
								items[i] = "市直属";
							}
						}
						ListDialog dialog = ListDialog.newInstance(items, "选择区县", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										try {
											// currentInfo cannot be null here, because the city
											// picker creates a new currentInfo right after it sets
											// city.
											currentInfo.setAreaname(items[which]);
											currentInfo.setAreacode(codes[which]);
											q.id(R.id.texttown).text(items[which]);
											q.id(R.id.textschool).text("");
											// Clearing the school code makes the done button do
											// nothing until a school is picked again.
											currentInfo.setSchoolcode(null);
											currentInfo.setSchoolname(null);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
						BaseDialog.show(getActivity().getSupportFragmentManager(),dialog);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		q.id(R.id.edittype).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (currentInfo==null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else {

					ListDialog dialog = ListDialog.newInstance(SCHOOLTYPENAME,"选择学校类型", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();

									// which indexes both arrays. For example, picking the second
									// label stores code "m".
									currentInfo.setSchooltypecode(SCHOOLTYPECODE[which]);
									currentInfo.setSchooltypename(SCHOOLTYPENAME[which]);

									q.id(R.id.edittype).text(SCHOOLTYPENAME[which]);
									q.id(R.id.textschool).text("");
									currentInfo.setSchoolcode(null);
									currentInfo.setSchoolname(null);
								}
							});
					BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
				}

			}
		});
		q.id(R.id.textschool).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentInfo==null) {
					ToastUtils.showLong(context, "请先选择地市！");
				} else if (currentInfo.getAreaname()==null) {
					ToastUtils.showLong(context, "请先选择区县！");
				} else {
					// With no type chosen, the first type is stored and used as the default.
					if (TextUtils.isEmpty(currentInfo.getSchooltypecode())) {
						currentInfo.setSchooltypecode(SCHOOLTYPECODE[0]);
						currentInfo.setSchooltypename(SCHOOLTYPENAME[0]);
					}
					// The codes are copied when the task is created, so later edits to currentInfo
					// do not change a running query.
					QuerySchoolTask task = new QuerySchoolTask(
							currentInfo.getCitycode(),
							currentInfo.getAreacode(),
							currentInfo.getSchooltypecode());
					q.task(task.dialog(R.string.progress_loading));
				}
			}
		});

	}

	/**
	 * Queries the schools for one city, district and type code. backgroundWork blocks on a latch
	 * while callback presents the list. As an inner class, it writes the chosen school into the
	 * fragment's currentInfo.
	 */
	class QuerySchoolTask extends CocoTask<ArrayList<School>> {

		private String city;
		private String area;
		private String schooltype;

		QuerySchoolTask(String citycode, String areacode, String schooltype) {
			this.city = citycode;
			this.area = areacode;
			this.schooltype = schooltype;
		}

		@Override
		public ArrayList<School> backgroundWork() throws Exception {
			ArrayList<School> result = null;
			NetworkConnector networkConnector = new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			QuerySchoolRequest request = new QuerySchoolRequest(city, area,schooltype, localCountDownLatch);
			networkConnector.makeRequest(request.getUrl(), request.toString(),
					request);
			// The timeout result is not checked, and whatever getResult holds is returned.
			// Exceptions from makeRequest propagate out of backgroundWork.
			localCountDownLatch.await((long) 15, TimeUnit.SECONDS);

			result = request.getResult();
			return result;
		}

		@Override
		public void callback(final ArrayList<School> object) {
			super.callback(object);
			// A null result shows a retry toast. An empty list still opens a dialog, which has no
			// items.
			if (object != null) {
				int len = object.size();
				String[] items = new String[len];
				for (int i = 0; i < len; i++) {
					items[i] = object.get(i).getSchoolname();
				}
				ListDialog dialog = ListDialog.newInstance(items,"选择学校", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// object is final so the listener can map which back to the School
								// at the same index as its label.
								School school = object.get(which);
								currentInfo.setSchoolcode(school.getSchoolcode());
								currentInfo.setSchoolname(school.getSchoolname());
								q.id(R.id.textschool).text(school.getSchoolname());
							}
						});
				BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
			} else {
				ToastUtils.showLong(context, "获取学校信息失败，请重试！");
			}

		}
	};

}
