/*
 * Shows the device's contacts that have a phone number, filtered by a search box, and opens a
 * detail screen for a tapped contact. Every load goes through startCursorChange: the first call
 * builds the adapter and repeats itself, and later calls cancel any pending CursorChangerTask and
 * start a new one, which queries in the background. Its result returns to onPostExecute on the
 * main thread, which swaps the adapter's cursor, keeps it registered with the host activity
 * through oldManagedCursorRef, then updates the footer count and empty text. setupUI, onResume and
 * the search box's text watcher all feed the current query into this path.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.adapter.LocalContactAdapter;
import com.brilera.isp.ui.wrapper.LocalContactWrapper;

import java.util.concurrent.locks.ReentrantLock;

/***************************
 * 一感知本地联系人列表页面
 *
 *
 ***************************/
public class LocalContactFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = LocalContactFragment.class.getSimpleName();
    private LocalContactAdapter adapter;
    private SearchMediator searcher;
    private TextView mlistfooter;
    private TextView mNoItemsText;
    private ImageView mNoItemsImage;
    /**
     * Latest query task, kept so that a newer query can cancel it before its cursor reaches the
     * adapter.
     */
    private CursorChangerTask cursorChangerTask;
    /**
     * Bound to the looper of the thread that constructs the fragment; startCursorChange posts
     * adapter setup to it.
     */
    private Handler handler = new Handler();
    /**
     * The one cursor this fragment has registered with the host activity's managed cursors, or
     * null; startManagingCursor and stopManagingCursor keep it in step.
     */
    private Cursor oldManagedCursorRef = null;

    @Override
    public int layoutId() {
        return R.layout.layout_locallist;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
        initControls();
        searcher = new SearchMediator();
        String query = searcher.getQuery();
        startCursorChange(query);
    }

    /**
     * Called from CursorChangerTask with the new cursor, which may be null when the query failed;
     * the cursor is swapped in before the count is read, so the footer reflects the new result.
     */
    public void onPostExecute(Cursor cursor) {
        changeAdapterCursor(cursor);
        onListItemsChanged();
    }

    /**
     * 当没有数据时，显示视图以及默认内容
     */
    private void updateNoItemsView() {
        // A non-empty query keeps the no-results text that afterTextChanged set; only an empty
        // query switches to the no-contacts message.
        String name = searcher.getQuery();
        if (name == null || name.length() == 0) {
            mNoItemsText.setText(R.string.noContacts);
        }
    }

    /**
     * 当有数据时，显示底部数据统计
     */
    private void updateFooter(int num) {
        // Only ever shows the footer; onListItemsChanged hides it first, so a count of zero leaves
        // it hidden. With 12 rows, contact_footer is formatted with 12.
        if (num > 0) {
            String footString = getString(R.string.contact_footer,num);
            mlistfooter.setText(footString);
            mlistfooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is a list row too, so clicks on it arrive here and are ignored; every other
        // row view must carry a LocalContactWrapper as its tag.
        if (view != mlistfooter) {
            LocalContactWrapper localContactItemWrapper = (LocalContactWrapper) view.getTag();
            long l = localContactItemWrapper.getContactId();
            try {
                // Passes LocalInfoFragment's class name under fragmentname and the id under
                // contact_id, the key LocalInfoFragment reads back.
                Intent intent = new Intent(context, DetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("fragmentname", LocalInfoFragment.class.getName());
                intent.putExtra("contact_id", l);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void changeAdapterCursor(Cursor cursor) {
        try {
            Cursor localCursor = adapter.getCursor();
            // The outgoing cursor is closed unless it is the very object passed in, which would
            // otherwise close the cursor about to be shown.
            if (localCursor != null && localCursor != cursor) {
                stopManagingCursor(localCursor);
                localCursor.close();

            }
            if (cursor != null) {
                startManagingCursor(cursor);
            }
            adapter.changeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopManagingCursor(Cursor cursor) {
        // Clears the tracked reference only when it is this cursor, but unregisters the cursor
        // from the activity either way.
        if (oldManagedCursorRef == cursor) {
            oldManagedCursorRef = null;
        }
        getActivity().stopManagingCursor(cursor);
    }

    public void startManagingCursor(Cursor cursor) {
        // Keeps at most one cursor registered: a different cursor closes and replaces the tracked
        // one, and passing the tracked cursor again changes nothing.
        if (oldManagedCursorRef == null) {
            oldManagedCursorRef = cursor;
            getActivity().startManagingCursor(cursor);
        } else if (oldManagedCursorRef != cursor) {
            oldManagedCursorRef.close();
            stopManagingCursor(oldManagedCursorRef);
            oldManagedCursorRef = cursor;
            getActivity().startManagingCursor(cursor);
        }
    }

    /**
     * 初始化适配器
     */
    protected LocalContactAdapter initAdapter()
    {
        ListView listView = (ListView)v.findViewById(android.R.id.list);

        // The footer is attached before setAdapter and only when none exists, so a repeated call
        // does not add a second footer.
        if (listView.getFooterViewsCount() == 0)
        {
            listView.addFooterView(mlistfooter);
        }
        // Starts with no cursor; CursorChangerTask supplies one later through changeAdapterCursor.
        adapter = new LocalContactAdapter(context, null);

        listView.setAdapter(adapter);

        // 当没有数据时，显示空视图
        listView.setEmptyView(v.findViewById(android.R.id.empty));

        listView.setOnItemClickListener(this);

        return adapter;
    }

    private String toTitleString(String name)
    {
        // Returns the name upper-cased when every char is a letter, else null. For example "ann"
        // gives "ANN", "ann2" gives null, and "" gives "" because the loop never runs.
        char[] temp = name.toCharArray();
        String s;
        for (char c : temp)
        {
            if (!Character.isLetter(c))
            {
                s = null;
                return s;
            }
        }
        s = name.toUpperCase();
        return s;
    }

    public Cursor createLocalContactCursor(String name)
    {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor localCursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        ReentrantLock reentrantLock = new ReentrantLock();
        try {
            String selection;
            String[] selectionArgs;
            // For "ann" the selection becomes (DISPLAY_NAME like ? or SORT_KEY_PRIMARY like ?) AND
            // HAS_PHONE_NUMBER = '1' with arguments "%ann%" and "ANN%"; for "ann2" only the
            // display-name test remains, with "%ann2%". An empty query gives "%%" and "%", which
            // match any non-null name.
            if (name !=null)
            {
                selection =  ContactsContract.Contacts.DISPLAY_NAME + " like ?";
                String sortkeyString = toTitleString(name);
                if (sortkeyString != null)
                {
                    selection =  "(" + selection + " or "
                            + ContactsContract.Contacts.SORT_KEY_PRIMARY + " like ?)";
                    selectionArgs = new String[] { "%" + name + "%", sortkeyString + "%" };
                }
                else
                {
                    selectionArgs = new String[] { "%" + name + "%" };
                }
                selection += " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
            }
            else
            {
                selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'";
                selectionArgs = null;
            }
            reentrantLock.lock();
            // Rows are ordered by the primary sort key with the locale's collation, and the
            // notification URI lets the cursor hear of changes to contacts. A null result makes
            // setNotificationUri throw, which is caught, so null is returned.
            localCursor = contentResolver.query(uri, null,selection,selectionArgs,ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
            localCursor.setNotificationUri(contentResolver, uri);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reentrantLock.unlock();
        }
        return localCursor;
    }

    private void startCursorChange(final String name)
    {
        // On first use the adapter does not exist yet: the thread only posts back to handler, so
        // initAdapter and the repeated call run on the handler's thread in a later message, and
        // the repeat then takes the else branch.
        mNoItemsImage.setVisibility(View.GONE);
        if (adapter == null) {
            mNoItemsText.setText(R.string.progress_loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initAdapter();
                            startCursorChange(name);
                        }
                    });
                }
            }).start();
        } else {
            // Cancelling the previous task stops a slower, older query from overwriting newer
            // results; a cancelled task closes its cursor in onCancelled instead of delivering it.
            if (cursorChangerTask != null) {
                cursorChangerTask.cancel(true);
                cursorChangerTask = null;
            }
            cursorChangerTask = new CursorChangerTask(name);
            cursorChangerTask.execute();
        }
    }


    private void onListItemsChanged()
    {
        mlistfooter.setVisibility(View.GONE);
        int num = adapter.getCount();
        updateFooter(num);
        updateNoItemsView();
    }

    private void initControls() {
        // The footer is built in code, starts hidden and is attached to the list only in
        // initAdapter; the padding values are in pixels.
        mlistfooter = new TextView(context);
        mlistfooter.setVisibility(View.GONE);
        mlistfooter.setTextColor(getResources().getColor(R.color.scn_blue));
        mlistfooter.setTextSize(14);
        mlistfooter.setGravity(Gravity.CENTER_HORIZONTAL);
        mlistfooter.setPadding(10, 5, 10, 5);
        mNoItemsText =(TextView)v.findViewById(R.id.emptyText);
        mNoItemsImage = (ImageView)v.findViewById(R.id.noItemImage);

        q.id(R.id.header).text(R.string.alumnus_contact);

        q.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


    /**
     * Owns the search box: every text change starts a new query and sets the no-results message,
     * and tapping the box toggles search mode.
     */
    class SearchMediator implements View.OnClickListener {

        private EditText searchEdit;
        private boolean isSearchEnabled = false;
        private View searchBar;
        private InputMethodManager localInputMethodManager;

        public SearchMediator() {
            localInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            searchBar = v.findViewById(R.id.search_bar);
            searchEdit = (EditText)v.findViewById(R.id.search_box);
            searchEdit.setOnClickListener(this);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String query = editable.toString();
                    // Runs on each edit, including the clear done by onSearchCancel, so emptying
                    // the box reloads the full list.
                    startCursorChange(query);
                    String noResults = getString(R.string.no_results,query);
                    mNoItemsText.setText(noResults);

                }
            });
        }

        private void onSearchCancel() {
            searchEdit.setText("");
        }

        public String getQuery() {
            return searchEdit.getText().toString();
        }

        public boolean isSearchEnabled()
        {
            return isSearchEnabled;
        }

        public void onClick(View view)
        {
            if (view == searchEdit) {
                setSearchEnabled(!isSearchEnabled);
            }
        }

        public void setSearchEnabled(boolean enabled)
        {
            // Turning search on shows the bar and the keyboard; turning it off clears the text,
            // which fires the watcher and reloads the list, and hides the keyboard but leaves the
            // bar visible.
            isSearchEnabled = enabled;
            if (enabled)
            {
                searchBar.setVisibility(View.VISIBLE);
                searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
                localInputMethodManager.showSoftInput(searchEdit, 0);
            } else {
                onSearchCancel();
                IBinder windowToken = searchEdit.getWindowToken();
                localInputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Runs one contact query off the main thread for the name it was built with and hands the
     * cursor back on the main thread.
     */
    class CursorChangerTask extends AsyncTask<Void, Void, Cursor> {

        private String name;

        public CursorChangerTask(String name) {

            this.name = name;
        }

        @Override
        protected Cursor doInBackground(Void... voids) {
            return createLocalContactCursor(name);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            LocalContactFragment.this.onPostExecute(cursor);
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            // Runs instead of onPostExecute once the task is cancelled, so the unused cursor is
            // closed here rather than left open.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters and closes the adapter's cursor, since a new view gets a new adapter.
        if (adapter != null) {
            Cursor localCursor = adapter.getCursor();
            if (localCursor != null) {
                stopManagingCursor(localCursor);
                localCursor.close();
            }
            adapter = null;
        }
        // Cancelled after the adapter is cleared, since a task finishing later would reach
        // onListItemsChanged with no adapter.
        if (cursorChangerTask != null) {
            cursorChangerTask.cancel(true);
            cursorChangerTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard on leaving; any failure, such as the search mediator not existing
        // yet, is printed and ignored.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = searcher.searchEdit.getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads for the current search text on each resume so that contact edits made elsewhere
        // show up; skipped until the mediator exists.
        if (searcher != null)
        {
            String query = searcher.getQuery();
            startCursorChange(query);
        }
    }
}
