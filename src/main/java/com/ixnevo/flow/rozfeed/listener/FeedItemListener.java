/*
 * Callbacks a feed list raises for an item tap, a dislike on an item's view, and a refresh
 * request.
 */
package com.ixnevo.flow.rozfeed.listener;

import android.view.View;

import com.ixnevo.flow.net.entities.NewSDKBean;

/**
 * The item click listener for feeds.
 */

public interface FeedItemListener {

    void onItemClick(NewSDKBean item, int position);

    void onDislike(View view, NewSDKBean item, int position);

    void onRefresh();
}
