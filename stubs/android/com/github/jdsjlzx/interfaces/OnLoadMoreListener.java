// Stand-in for the LRecyclerView library's load-more listener, written for this project from its callers.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
