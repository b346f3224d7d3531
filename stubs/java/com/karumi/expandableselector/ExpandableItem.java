// Stand-in for the expandable-selector library's ExpandableItem: one button image.
package com.karumi.expandableselector;

public class ExpandableItem {
    private final int resourceId;

    public ExpandableItem(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
