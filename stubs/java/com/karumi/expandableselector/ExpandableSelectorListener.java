// Stand-in for the expandable-selector library's ExpandableSelectorListener.
package com.karumi.expandableselector;

public interface ExpandableSelectorListener {
    void onExpand();

    void onExpanded();

    void onCollapse();

    void onCollapsed();
}
