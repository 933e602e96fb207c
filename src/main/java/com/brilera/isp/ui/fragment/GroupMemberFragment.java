/*
 * Lists the members of one group, picked by the grid fragment argument and sorted by nickname, and
 * opens a member's detail screen on tap. A CursorLoader with id 0 queries the Members table and
 * swaps its result into mAdapter. The adapter maps each row to a nickname and an avatar drawable
 * chosen from the headimage column. onCreateLoader passes the projection that setupUI fills.
 * Tearing down the view closes the adapter's cursor and destroys the loader.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.activity.UserDetailActivity;
import com.brilera.isp.ui.wrapper.GroupMemberWrapper;
import com.brilera.isp.util.ISPDbUtils;

public class GroupMemberFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Receives the loader's cursors; onItemClick reads its cursor, so this must be the adapter the
	 * list shows.
	 */
	private CursorAdapter mAdapter;
	/**
	 * Order matters: bindView reads positions 5, 7 and 8 by index, which here are memtype,
	 * headimage and the second bindmobile.
	 */
	private String[] projection;

	@Override
	public int layoutId() {
		return R.layout.layout_grmemberlist;
	}

	@Override
	protected void setupUI(View root, Bundle savedInstanceState)
			throws Exception {
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		q.id(R.id.header).text(R.string.groupmemlist);
		// This first adapter never gets a cursor; onActivityCreated puts a new instance in its
		// place.
		GroupMemberAdapter groupMemberAdapter = new GroupMemberAdapter(context,null);
		q.id(android.R.id.list)
				.adapter(groupMemberAdapter)
				.itemClicked(this);
		projection = new String[] { "memid", "nickname", "_id",
				"bindmobile", "role", "memtype", "sex",
				"headimage", "bindmobile" };
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Replaces the cursorless adapter from setupUI; loader results are swapped only into this
		// instance.
		mAdapter = new GroupMemberAdapter(context, null);
		q.id(android.R.id.list).adapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String grid=getArguments().getString("grid");
		// Without a grid argument no loader is created; if getArguments() itself returned null,
		// this line would throw instead.
		if(grid==null)
			return null;
		// Resolves grid to the numeric id matched against Members.group_id, looked up with type
		// 100.
		int groupId = ISPDbUtils.getTidByJid(this.getActivity(), grid, 100);
		String[] selectionArgs = { String.valueOf(groupId) };
		String sortOrder = "nickname COLLATE LOCALIZED ASC";
		// The selection filters Members on that group id, and sortOrder orders the rows by
		// nickname using LOCALIZED collation.
		String selection = "group_id=?";

		return new CursorLoader(getActivity(), baseUri, projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor returns the previous cursor without closing it; the loader owns and closes
		// the cursors it delivers.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position maps directly to a cursor row; for example, tapping the third row
		// moves the cursor to position 2 and reads its memid.
		mAdapter.getCursor().moveToPosition(position);
		int indexisp = mAdapter.getCursor().getColumnIndexOrThrow("memid");
		String isp_id = mAdapter.getCursor().getString(indexisp);
		Intent intent = new Intent(context,UserDetailActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("isp_id", isp_id);
		intent.putExtra("fragmentname", ContactInfoFragment.class.getName());
		startActivity(intent);

	}

	@Override
	public void onDestroyView()
	{
		if (mAdapter != null) {
			Cursor localCursor = mAdapter.getCursor();
			DbUtils.closeCursor(localCursor);
		}
		getLoaderManager().destroyLoader(0);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	class GroupMemberAdapter extends ResourceCursorAdapter {
		public GroupMemberAdapter(Context ctx, Cursor c) {
			// The last argument turns on autoRequery, so the adapter requeries its cursor when the
			// content changes.
			super(ctx, R.layout.item_grmember,c,true);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View newview = super.newView(context, cursor, parent);
			// bindView reads the row's from text view and avatar image view from this tag.
			GroupMemberWrapper wrapper = new GroupMemberWrapper(newview);
			newview.setTag(wrapper);
			return newview;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			int fromIndex = cursor.getColumnIndexOrThrow("nickname");
			int idIndex = cursor.getColumnIndexOrThrow("_id");
			int indexisp = cursor.getColumnIndexOrThrow("memid");
			cursor.getInt(idIndex);
			int type = cursor.getInt(5);
			String headimage = cursor.getString(7);
			cursor.getString(indexisp);
			cursor.getString(8);
			String from = cursor.getString(fromIndex);

			GroupMemberWrapper localContactItemWrapper = (GroupMemberWrapper) view.getTag();
			localContactItemWrapper.from.setText(from);
			// Builds a drawable name from headimage: null or empty gives h01, a single character
			// is zero-padded ("5" becomes h05), and longer values only get the prefix ("12"
			// becomes h12).
			String temp="h01";
			if(headimage!=null&&headimage.length()>0)
			{
				if(headimage.length()==1)
					temp="h0"+headimage;
				else
					temp="h"+headimage;
			}
			headimage=temp;
			bindHeadImage(headimage,localContactItemWrapper.avatar,type);
			
		}

		private void bindHeadImage(String headimage,ImageView avatar,int type) {
			try
			{
				// Looks the name up as a drawable in the app's package; an unknown name yields 0
				// from getIdentifier.
				int id=getResources().getIdentifier(headimage, "drawable", ISPApplication.getInstance().getPackageName());
				avatar.setImageResource(id);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
