// Stand-in for the expandable-selector library's ExpandableSelector: a row of image buttons whose
// first one (the head) stays shown. Collapsed, a click on the head expands the row; expanded, a
// click on any button goes to the item click listener. ExpandableItemVisible/InVisible show or
// hide the buttons after the head while the row is expanded.
package com.karumi.expandableselector;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.List;

public class ExpandableSelector extends LinearLayout {
    /** Mode whose head sits at the right end, the row opening leftwards. */
    private static final int MODE_HEAD_RIGHT = 2;

    private boolean expanded;
    private boolean itemsVisible = true;
    private OnExpandableItemClickListener itemClickListener;
    private ExpandableSelectorListener selectorListener;

    public ExpandableSelector(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the buttons with one per item; item 0 is the head. Keeps the expanded state. */
    public void showExpandableItems(List<ExpandableItem> items, int gravity, int mode) {
        removeAllViews();
        setGravity(gravity);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            ImageButton button = new ImageButton(getContext());
            button.setImageResource(items.get(i).getResourceId());
            button.setBackgroundColor(0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(position, view);
                }
            });
            button.setTag(position);
            if (mode == MODE_HEAD_RIGHT) {
                addView(button, 0);
            } else {
                addView(button);
            }
        }
        refresh();
    }

    public void setOnExpandableItemClickListener(OnExpandableItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setExpandableSelectorListener(ExpandableSelectorListener listener) {
        selectorListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Expands at once with no animation, so onExpanded follows onExpand inside this call; the
     * library animates the buttons and calls onExpanded only when that animation ends.
     */
    public void expand() {
        if (selectorListener != null) {
            selectorListener.onExpand();
        }
        expanded = true;
        refresh();
        if (selectorListener != null) {
            selectorListener.onExpanded();
        }
    }

    /**
     * Collapses at once with no animation, so onCollapsed follows onCollapse inside this call; the
     * library calls onCollapsed only when its collapse animation ends.
     */
    public void collapse() {
        if (selectorListener != null) {
            selectorListener.onCollapse();
        }
        expanded = false;
        refresh();
        if (selectorListener != null) {
            selectorListener.onCollapsed();
        }
    }

    public void ExpandableItemVisible() {
        itemsVisible = true;
        refresh();
    }

    public void ExpandableItemInVisible() {
        itemsVisible = false;
        refresh();
    }

    private void onItemClick(int position, View view) {
        if (!expanded) {
            if (position == 0) {
                expand();
            }
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onExpandableItemClickListener(position, view);
        }
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((Integer) child.getTag() != 0) {
                child.setVisibility(!expanded ? GONE : itemsVisible ? VISIBLE : INVISIBLE);
            }
        }
    }
}
