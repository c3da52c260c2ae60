/*
 * Stand-in (stubs/) for the tab strip library's listener, which no registry serves:
 * a(position) when a tab is selected, b(position) when the current tab is tapped again.
 */
package com.ixnevo.flow.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void a(int position);

    void b(int position);
}
