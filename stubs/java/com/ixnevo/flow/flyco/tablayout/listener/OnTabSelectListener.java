/*
 * Stand-in (stubs/) for the tab strip library's listener, which no registry serves:
 * onTabSelect when a tab is selected, onTabReselect when the current tab is tapped again.
 */
package com.ixnevo.flow.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
