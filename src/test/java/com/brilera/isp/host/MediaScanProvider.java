/*
 * Stands in for the device's media provider (authority "media"), which Robolectric does not run.
 * For an app that targets an SDK below 30, Android hands the file:// output uri of an
 * ACTION_IMAGE_CAPTURE intent to MediaStore.scanFile, which calls this provider's "scan_file"
 * with the file's path; with no provider there the call returns null and startActivityForResult
 * throws a NullPointerException. A device answers with the file's content:// uri in its media database;
 * there is no such database here, so this one answers with the scanned file's own uri, and the
 * camera gets the file:// uri the app gave. Tests that take photos register it with
 * Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY).
 */
package com.brilera.isp.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanProvider extends ContentProvider {

    /**
     * Returning true lets the provider count as loaded.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // method and extras are ignored. Any call answers with the uri of the file at arg's path
        // under EXTRA_STREAM.
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
