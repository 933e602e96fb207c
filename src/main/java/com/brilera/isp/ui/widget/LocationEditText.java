/*
 * Edit text with custom paste behaviour. When ISPCopyUtil holds text, pasting inserts that text at
 * the cursor, then clears both the holder and the system clipboard. When the holder is empty, and
 * for all other menu actions, the default handling applies. A static helper converts dp to pixels.
 */
package com.brilera.isp.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.brilera.isp.util.ISPCopyUtil;

@SuppressLint("ServiceCast")
public class LocationEditText extends EditText {
    private Context mContext;
	public LocationEditText(Context context) {
		super(context);
		mContext = context;
	}

	public LocationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LocationEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return super.onCreateInputConnection(outAttrs);
	}

	/**
	 * applyDimension scales dp by the display density and the cast truncates: 10.5 dp at density
	 * 1.5 gives 15.75, returned as 15.
	 */
	public static int convertDpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp,
				displayMetrics);
		return px;
	}
	
	@Override
	protected void finalize() throws Throwable {
		mContext = null;
		super.finalize();
	}
	
	@TargetApi(11)
	private void setClip() {
		 // Replaces the primary clip with empty plain text; called only on the SDK 14 and newer
		 // branch of the paste handler.
		 ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
		  clip.setPrimaryClip(ClipData.newPlainText("", ""));
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean consumed = false;
		if (id == android.R.id.paste) {
			// With no held text, paste falls back to the default, which reads the system
			// clipboard.
			if(ISPCopyUtil.getInstance().getText() == null){
				consumed = super.onTextContextMenuItem(id);
			}else{
				CharSequence charSequence = ISPCopyUtil.getInstance().getText();
				// Clearing the holder makes the held text paste once; a later paste goes to the
				// system clipboard, which is overwritten just below.
				ISPCopyUtil.getInstance().setText(null);
				// Below SDK 14 the older text ClipboardManager is used and set to a single space
				// instead of an empty clip.
				if(android.os.Build.VERSION.SDK_INT < 14){
					android.text.ClipboardManager clip = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	                clip.setText(" ");
				}else{
					setClip();
				}
				// The text goes in at the selection start; any selected text stays and is not
				// replaced.
				getText().insert(getSelectionStart(), charSequence);
				consumed = true;
			}	
		}else{
			consumed = super.onTextContextMenuItem(id);
		}
		return consumed;
	}
	
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	
}
