/*
 * Loads feed pages for one list and merges them into a single list kept across calls. Each
 * loadFeed call fetches on the io scheduler and stamps every item with a relative display time. It
 * then switches to the main thread, where the result is merged and the whole list is handed to
 * FeedView. Every request joins a CompositeSubscription, and release clears it so no callback
 * reaches the view after teardown.
 */
package com.ixnevo.flow.rozfeed.presenter;

import android.content.Context;
import android.text.TextUtils;

import rx.functions.Func1;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import com.ixnevo.flow.common.util.DateUtils;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.api.ApiObserver;
import com.ixnevo.flow.net.service.SdkService;
import com.ixnevo.flow.rozfeed.view.FeedView;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenter for the feed list.
 */

public class FeedPresenterImpl implements FeedPresenter {

    private FeedView view;
    private SdkService api;
    private CompositeSubscription subscriptions;
    private Context context;

    /**
     * The list shown by the view; after the first non-empty load it is the response list object
     * itself.
     */
    private List<NewSDKBean> items;
    /**
     * Position of the last-read marker inserted by the latest prepending load; it stays 0 until
     * one happens.
     */
    private int lastReadIndex;

    public FeedPresenterImpl(Context context, FeedView view) {
        this.subscriptions = new CompositeSubscription();
        this.items = new ArrayList<>();
        this.context = context;
        this.view = view;
        this.api = new SdkService(this.context);
    }

    @Override
    public void loadFeed(final String loadType, final String feedId) {
        Subscription subscription = api
                .fetchSdkList(loadType, feedId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<BaseEntity<List<NewSDKBean>>, List<NewSDKBean>>() {
                    // A null entity or null data maps to null, which onSuccess treats like an
                    // empty page.
                    public List<NewSDKBean> extractData(BaseEntity<List<NewSDKBean>> entity) {
                        if (entity != null && entity.getData() != null) {
                            List<NewSDKBean> newsList = entity.getData();
                            for (NewSDKBean item : newsList) {
                                item.setDisplayTime(DateUtils.getTimeAgo(item.getPublishTime()));
                            }
                            return newsList;
                        }
                        return null;
                    }

                    @Override
                    public List<NewSDKBean> call(BaseEntity<List<NewSDKBean>> entity) {
                        return extractData(entity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<List<NewSDKBean>>() {
                    @Override
                    protected void onSuccess(List<NewSDKBean> jsonList) {
                        if (jsonList != null && jsonList.size() > 0) {
                            // The first non-empty page replaces the empty list, whatever the load
                            // type.
                            if (items.size() <= 0) {
                                items = jsonList;
                            } else {
                                // Paging loads ("pullup", "history") append older items; any other
                                // type prepends the new ones.
                                if (TextUtils.equals(loadType, "pullup") || TextUtils.equals(loadType, "history")) {
                                    items.addAll(jsonList);
                                } else {
                                    // move the "last read" marker between the new items and the older ones
                                    if (items.get(lastReadIndex).isLastReadItem()) {
                                        items.remove(lastReadIndex);
                                    }

                                    NewSDKBean lastReadItem = new NewSDKBean();
                                    lastReadItem.setLastReadItem(true);
                                    // The marker ends up right after the new items, so its index
                                    // equals the new count. Example: 10 items with the marker at 3
                                    // and a refresh of 4 items. The marker is removed (9 left), a
                                    // new one goes in at 0 (10), the 4 new items go in front (14),
                                    // and the marker now sits at index 4.
                                    lastReadIndex = jsonList.size();

                                    items.add(0, lastReadItem);
                                    items.addAll(0, jsonList);
                                }
                            }

                            view.showItems(items);
                        } else {
                            // Nothing new, a pull-up included: the view ends its load and says so.
                            view.showItems(items);
                        }
                    }

                    @Override
                    protected void onFailure(Exception e) {
                        view.showError();
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public List<NewSDKBean> getItems() {
        return items;
    }

    @Override
    public void release() {
        // clear unsubscribes pending requests but leaves the composite usable, so loadFeed may be
        // called again afterwards.
        subscriptions.clear();
    }
}
