// Stand-in for the LRecyclerView library's row tap listener, written for this project from its callers.
package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * Told the tapped row view and its data position (headers not counted).
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
