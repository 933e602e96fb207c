/*
 * A custom View that draws a vertical list of strings, one row per 40 dp, with the selected row
 * centred between two lines. While a finger drags, the rows follow the finger and selecting
 * reports the row nearest the centre. On release the offset is rounded to whole rows, the index is
 * clamped into the list, the drag resets and endSelect reports the final row. setData and
 * setDefault replace the list and the selected index from outside.
 */
package com.brilera.isp.ui.widget.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 上下滑动选择一项的滚轮: 中间一行为选中项, 松手时停在最近的一行并回调endSelect
 */
public class ScrollerNumberPicker extends View {
    /** 可见行数 */
    private static final int SHOW_COUNT = 5;

    /**
     * Rows are drawn from this list; selected indexes it and moveOffset is the current drag
     * distance in pixels.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private int selected;
    private float moveOffset;
    private float downY;
    private float itemHeight;
    private Paint normalPaint;
    private Paint selectPaint;
    private Paint linePaint;
    private OnSelectListener onSelectListener;

    public ScrollerNumberPicker(Context context) {
        super(context);
        init();
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Row height scales with screen density; at density 2 a row is 80 px.
        itemHeight = 40 * density;
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(Color.GRAY);
        normalPaint.setTextSize(16 * density);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectPaint = new Paint(normalPaint);
        selectPaint.setColor(Color.BLACK);
        selectPaint.setTextSize(18 * density);
        linePaint = new Paint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests five rows of height, 200 dp, unless the parent's height spec forces another
        // size.
        int height = resolveSize((int) (itemHeight * SHOW_COUNT), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        for (int i = 0; i < dataList.size(); i++) {
            // Row i sits whole rows above or below the centre by its distance from selected,
            // shifted by the drag. With selected 2 and no drag, row 3 is drawn 40 dp below the
            // centre.
            float y = centerY + (i - selected) * itemHeight + moveOffset;
            // Rows more than one row outside the view are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // The row within half a row of the centre uses the larger black paint, so the
            // highlight moves with the drag.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? selectPaint : normalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the text vertically on y instead of
            // using y as the baseline.
            canvas.drawText(dataList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // The offset is measured from the down point, not from the previous move, so rows
            // track the finger exactly.
            moveOffset = event.getY() - downY;
            invalidate();
            if (onSelectListener != null) {
                int index = indexAfterMove();
                onSelectListener.selecting(index, textAt(index));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            selected = indexAfterMove();
            moveOffset = 0;
            invalidate();
            if (onSelectListener != null) {
                onSelectListener.endSelect(selected, getSelectedText());
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** 按当前滑动距离算出停下时的行, 不超出列表范围 */
    private int indexAfterMove() {
        // Dragging up means a negative offset and moves to later rows. Example: selected 3, offset
        // -85 px, row height 40 px gives round(-2.125) = -2, so index 5, then clamped to the last
        // row.
        int index = selected - Math.round(moveOffset / itemHeight);
        if (index > dataList.size() - 1) {
            index = dataList.size() - 1;
        }
        // An empty list gives size - 1 = -1, which this step turns into 0.
        return index < 0 ? 0 : index;
    }

    private String textAt(int index) {
        return index >= 0 && index < dataList.size() ? dataList.get(index) : "";
    }

    public void setData(ArrayList<String> data) {
        // The list passed in is copied, so later changes to the caller's list are not seen.
        // selected is pulled back inside the new list, or set to 0 when it is empty.
        dataList = new ArrayList<String>(data);
        if (selected > dataList.size() - 1) {
            selected = dataList.size() > 0 ? dataList.size() - 1 : 0;
        }
        invalidate();
    }

    public void setDefault(int index) {
        // The index is stored as given. An out-of-range value makes getSelectedText return empty
        // text.
        selected = index;
        moveOffset = 0;
        invalidate();
    }

    public String getListSize() {
        return String.valueOf(dataList.size());
    }

    public String getSelectedText() {
        return textAt(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        /** 松手后停在第id行 */
        void endSelect(int id, String text);

        /** 滑动中经过第id行 */
        void selecting(int id, String text);
    }
}
