/*
 * Flattens a conversation into rows: ServiceNumber parses each message into a list of items, and
 * each item becomes one row. Two parallel lists hold, at the same index, the row's item and the
 * message it came from. Both lists are rebuilt in the constructor and on each notify call, so the
 * rows reflect the conversation only as of the last refresh. Subclasses supply getView and read
 * rows through getRow.
 */
package com.brilera.isp.adapters;

import android.widget.BaseAdapter;

import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.manager.chat.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话的消息经 ServiceNumber 封装后逐项成行，如 ServiceNumberActivity：列表消息（flag 1）每项一行，其他消息一行。
 * getItem 给出该行所属的消息，getRow 给出该行的标题、内容、图片和链接；会话变了，notify 时重新展开。
 */
public abstract class ServiceNumberRowAdapter extends BaseAdapter {

    protected Conversation conversation;
    private final List<MessageInfo> msgs = new ArrayList<MessageInfo>();
    private final List<ServiceNumber.ServiceNumberItem> rows = new ArrayList<ServiceNumber.ServiceNumberItem>();

    public ServiceNumberRowAdapter(Conversation conversation) {
        this.conversation = conversation;
        expand();
    }

    private void expand() {
        msgs.clear();
        rows.clear();
        // Iterates while holding the conversation's monitor, so other code that also locks it
        // cannot change the messages during the pass.
        synchronized (conversation) {
            for (MessageInfo msg : conversation.getAllMessages()) {
                // A message that yields no items adds no row; messages with 3, 1 and 0 items give
                // 4 rows, with rows 0 to 2 mapping to the first message and row 3 to the second.
                for (ServiceNumber.ServiceNumberItem item : new ServiceNumber().getServiceNumber(msg).getmServiceNumberList()) {
                    msgs.add(msg);
                    rows.add(item);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds first, so the views that react to the notify already see the new row count.
        expand();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        expand();
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected ServiceNumber.ServiceNumberItem getRow(int position) {
        return rows.get(position);
    }
}
