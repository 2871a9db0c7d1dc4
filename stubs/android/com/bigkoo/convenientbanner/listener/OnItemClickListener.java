// Stand-in for the ConvenientBanner library's page tap listener, written for this project from its callers.
package com.bigkoo.convenientbanner.listener;

/**
 * Told the data position of a tapped banner page.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
