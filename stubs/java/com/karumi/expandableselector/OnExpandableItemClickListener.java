// Stand-in for the expandable-selector library's OnExpandableItemClickListener.
package com.karumi.expandableselector;

import android.view.View;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int position, View view);
}
