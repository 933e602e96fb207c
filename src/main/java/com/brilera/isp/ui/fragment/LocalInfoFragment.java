/*
 * Shows one contact's name and phone numbers, with a call and an SMS button per number, each of
 * which asks for confirmation first. setupUI wires the header and back button, then initIntent
 * reads contact_id from the host activity's intent, loads that contact row and passes it to
 * initControls. initControls queries the phone rows for the contact, collects them into numbers
 * and adds an inflated row plus a divider for each. The buttons carry their number as a tag, which
 * onClick reads to build the call or SMS intent.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.ui.dialog.ChooseDialog;

import java.util.ArrayList;

/***************************
 * 感知联系人的详细界面
 *
 *
 ***************************/
public class LocalInfoFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LocalInfoFragment.class.getSimpleName();
    private TextView nameTextView;
    private LinearLayout layout;
    private ArrayList<String> numbers;

    @Override
    public int layoutId() {
        return R.layout.layout_localinfo;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
        init();
        initIntent();
    }

    private void init() {
        q.id(R.id.btn_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        q.id(R.id.header).text(R.string.contactinfo_header);
        nameTextView = (TextView) v.findViewById(R.id.name);
        layout = (LinearLayout) v.findViewById(R.id.numberscontent);
    }

    private void initIntent() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // A missing contact_id reads as 0, the Bundle default; the contact row is fetched by
            // appending the id to the contacts URI, and the cursor is closed once the views are
            // built.
            long contactid = intent.getExtras().getLong("contact_id");
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactid));
            ContentResolver resolver = context.getContentResolver();
            Cursor localCursor = resolver.query(uri, null, null, null, null);
            if (localCursor != null) {
                initControls(localCursor, contactid);
                DbUtils.closeCursor(localCursor);
            }
        }
    }

    /**
     * Fills one inflated row: the number is shown and also stored as the tag of both buttons, so
     * onClick can read it without any list index.
     */
    private View newCallLayout(String number, RelativeLayout freeLayout) {
        TextView mfreenumber = (TextView) freeLayout.findViewById(R.id.number);
        mfreenumber.setText(number);

        Button mcallImage = (Button) freeLayout.findViewById(R.id.call_button);
        Button msmsImage = (Button) freeLayout.findViewById(R.id.sms_button);
        mcallImage.setTag(number);
        msmsImage.setTag(number);
        mcallImage.setOnClickListener(this);
        msmsImage.setOnClickListener(this);
        return freeLayout;
    }

    private View newSpaceLayout() {
        View view = new View(context);
        // A divider one pixel tall and as wide as its parent, since -1 is MATCH_PARENT.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
        return view;
    }

    private void initControls(Cursor cursor, long contactid) {
        // Does nothing when the contact row is absent; DISPLAY_NAME must exist or
        // getColumnIndexOrThrow throws.
        if (cursor != null && cursor.moveToFirst()) {
            int nameid = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
            int id = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String nameString = cursor.getString(nameid);
            nameTextView.setText(nameString);

            String contactId = cursor.getString(id);
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Phone data rows are matched on the contact's id read from the cursor; each row gives
            // one number, so a contact with two numbers yields two entries, repeats included.
            String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
            Cursor phoneCursor = context.getContentResolver().query(uri, null, selection, null, null);
            numbers = new ArrayList<>();
            if (phoneCursor != null && phoneCursor.moveToFirst()){
                int nbId = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                do {
                    String numberString = phoneCursor.getString(nbId);
                    numbers.add(numberString);
                } while (phoneCursor.moveToNext());
            }
            DbUtils.closeCursor(phoneCursor);

            int size = numbers.size();
            // Each number adds two children, its row and a divider, so three numbers add six
            // views, with a divider after the last row as well.
            if (size > 0) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                for (String num: numbers) {
                    RelativeLayout freeLayout = (RelativeLayout)layoutInflater.inflate(R.layout.item_localinfo, null);
                    layout.addView(newCallLayout(num,freeLayout));
                    layout.addView(newSpaceLayout());
                }
                layout.invalidate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons read the number from the view tag and open a ChooseDialog; the first
        // listener starts the action and the second only dismisses.
        if (v.getId() == R.id.call_button) {
            final String num = (String)v.getTag();
            DialogFragment dialog = ChooseDialog.newInstance(getString(R.string.dialog_message), getString(R.string.dialog_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        // ACTION_CALL dials at once rather than opening the dialer; a failure such
                        // as a missing call permission is printed and not shown to the user.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num)).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }, R.string.dialog_cancel);
            BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
        } else if (v.getId() == R.id.sms_button) {
            final String num = (String)v.getTag();
            DialogFragment dialog = ChooseDialog.newInstance(getString(R.string.dialog_message), getString(R.string.dialog_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        // The smsto: URI addresses the message to the number, and sms_body starts
                        // the message empty.
                        Uri uri = Uri.parse("smsto:" + num);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        it.putExtra("sms_body", "");
                        startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            }, R.string.dialog_cancel);
            BaseDialog.show(getActivity().getSupportFragmentManager(), dialog);
        }
    }
}
