// Stand-in for the LRecyclerView library's pull-to-refresh listener, written for this project from its callers.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
