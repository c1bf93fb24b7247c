package com.belrimex.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped to the left, in the order they were added.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
