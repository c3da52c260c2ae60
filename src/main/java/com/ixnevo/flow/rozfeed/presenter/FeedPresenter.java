/*
 * Contract for loading a feed page, reading the current item list and releasing pending loads.
 */
package com.ixnevo.flow.rozfeed.presenter;

import com.ixnevo.flow.net.entities.NewSDKBean;

import java.util.List;

/**
 * The interface for the feed.
 */

public interface FeedPresenter {
    void loadFeed(String loadType, String feedId);

    List<NewSDKBean> getItems();

    void release();
}
