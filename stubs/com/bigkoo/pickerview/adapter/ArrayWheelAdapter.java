// Stand-in for Android-PickerView's ArrayWheelAdapter: the items a WheelView shows (null = none).
// An item shows as its toString().
package com.bigkoo.pickerview.adapter;

import java.util.List;

public class ArrayWheelAdapter {
    private final List<?> items;

    public ArrayWheelAdapter(List<?> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : "";
    }
}
