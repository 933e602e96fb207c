/*
 * An EditText that takes over the paste menu action. It reads the first clipboard item as text,
 * passes it through SmileUtils.getSmiledText, and writes the result over the current selection.
 * Other menu items and an empty clipboard fall through to the normal handling.
 */
package com.brilera.isp.ui.widget.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brilera.isp.utils.SmileUtils;

/**
 * 聊天输入框: 粘贴的文字中的表情码显示为表情图片
 */
public class PasteEditText extends EditText {
    private Context context;

    public PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).coerceToText(context);
                int start = getSelectionStart();
                int end = getSelectionEnd();
                // The selection ends can come in either order, so min and max give the range;
                // equal ends insert at the cursor.
                getEditableText().replace(Math.min(start, end), Math.max(start, end),
                        SmileUtils.getSmiledText(context, text));
                // Returning true marks the paste as handled, so the default paste does not also
                // run.
                return true;
            }
        }
        return super.onTextContextMenuItem(id);
    }
}
