// Stand-in for WheelView (com.contrarywind.view.WheelView): a vertical wheel showing the items of
// its adapter around the current one. Dragging it (one row per step), or the D-pad up/down keys,
// moves the current item; each move ends by calling the item-selected listener with the new index.
// Setting the current item from code calls no listener. Own code, written from the callers.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private boolean cyclic = true;
    private int currentItem;
    private int initPosition;
    private float downY;
    private int downItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18f);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** Moves to [item] without calling the listener; it becomes the initial position too. */
    public void setCurrentItem(int item) {
        currentItem = Math.max(0, Math.min(item, count() - 1));
        initPosition = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getInitPosition() {
        return initPosition;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        return paint.getTextSize() * 2;
    }

    /** The item [steps] rows from [from], wrapped when cyclic, else held at the ends. */
    private int moved(int from, int steps) {
        int n = count();
        if (n == 0) return 0;
        return cyclic ? ((from + steps) % n + n) % n : Math.max(0, Math.min(from + steps, n - 1));
    }

    private void select(int item) {
        boolean changed = item != currentItem;
        currentItem = item;
        invalidate();
        if (changed && listener != null) listener.onItemSelected(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight() * VISIBLE_ROWS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic && n > 0) index = moved(currentItem, offset);
            else if (index < 0 || index >= n) continue;
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            float baseline = centerY + offset * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index)), getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The wheel follows the finger one whole row at a time, with no fling and no
                // settling scroll as the library's wheel has.
                currentItem = moved(downItem, Math.round((downY - event.getY()) / rowHeight()));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener is called at once on release, and only if the index changed; the
                // library's wheel reports only after its scroll settles.
                int item = moved(downItem, Math.round((downY - event.getY()) / rowHeight()));
                currentItem = downItem;
                select(item);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            select(moved(currentItem, keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
