/*
 * Lays its children out vertically and walks them recursively to find RadioButtons. Binding
 * attaches one shared change listener to each button. When a button turns checked, setChecked
 * records its id, unchecks every other button in the tree and notifies the listener. check and
 * setCheckWithoutNotify both go through the button's own setChecked, so every way of selecting
 * meets in that one listener.
 */
package com.galridor.module_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth (rows of buttons), unlike RadioGroup,
 * which only sees its direct children. Checking one button unchecks the others and reports the
 * new id to the listener.
 * Java, so the listener's group parameter is a platform type: implementers declare it nullable or
 * not.
 */
public class MultiLineRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener mListener;
    /**
     * Stays NO_ID until some button is checked; nothing here resets it.
     */
    private int mCheckedId = View.NO_ID;
    /**
     * Read by setChecked, and false only while setCheckWithoutNotify is running.
     */
    private boolean mNotify = true;

    /**
     * Unchecking events are ignored, so the setChecked(false) calls made by uncheckOthers do not
     * start another selection.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = (button, isChecked) -> {
        if (isChecked) setChecked(button.getId());
    };

    public MultiLineRadioGroup(Context context) {
        this(context, null);
    }

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Binds only the buttons inside the child at this moment.
        bindButtons(child);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void check(int id) {
        View view = findViewById(id);
        // Does nothing when the id is missing or is not a RadioButton. It also fires no change
        // when the button is already checked, because CompoundButton reports only real changes.
        if (view instanceof RadioButton) ((RadioButton) view).setChecked(true);
    }

    /** Checks the button without calling the listener (restoring a saved choice). */
    public void setCheckWithoutNotify(int id) {
        // This works because the whole chain from check to the listener runs synchronously, before
        // the flag is set back.
        mNotify = false;
        check(id);
        mNotify = true;
    }

    private void bindButtons(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(mChildListener);
            // A button that is checked in the layout becomes the selection as soon as it is bound.
            if (((RadioButton) view).isChecked()) setChecked(view.getId());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) bindButtons(group.getChildAt(i));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Rows inflated into this group gain their buttons after addView; bind them all again.
        for (int i = 0; i < getChildCount(); i++) bindButtons(getChildAt(i));
    }

    private void setChecked(int id) {
        // A repeated report of the current selection returns here, without unchecking or
        // notifying.
        if (id == mCheckedId) return;
        mCheckedId = id;
        // Runs before the listener, so the listener already sees only one checked button. Example:
        // buttons 1-3 sit in row A and 4-6 in row B, with 2 checked; tapping 5 unchecks 2 in row A
        // and reports 5.
        uncheckOthers(this, id);
        if (mNotify && mListener != null) mListener.onCheckedChanged(this, id);
    }

    private void uncheckOthers(ViewGroup group, int checkedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // Every button that has the checked id stays checked.
                if (child.getId() != checkedId) ((RadioButton) child).setChecked(false);
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, checkedId);
            }
        }
    }
}
