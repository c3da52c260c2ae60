package com.ixnevo.flow.rozfeed.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevo.flow.c.c.d;
import com.ixnevo.flow.c.l;
import com.ixnevo.flow.common.util.DateUtils;
import com.ixnevo.flow.net.entities.BaseEntity;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.observer.ApiObserver;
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
    private com.ixnevo.flow.c.i.b subscriptions;
    private Context context;

    private List<NewSDKBean> items;
    private int lastReadIndex;

    public FeedPresenterImpl(Context context, FeedView view) {
        this.subscriptions = new com.ixnevo.flow.c.i.b();
        this.items = new ArrayList<>();
        this.context = context;
        this.view = view;
        this.api = new SdkService(this.context);
    }

    @Override
    public void loadFeed(final String loadType, final String feedId) {
        l subscription = api
                .fetchSdkList(loadType, feedId)
                .b(com.ixnevo.flow.c.g.a.a())
                .b(new d() {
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
                    public Object call(Object o) {
                        return extractData((BaseEntity) o);
                    }
                })
                .a(com.ixnevo.flow.c.a.b.a.a())
                .b(new ApiObserver<List<NewSDKBean>>() {
                    @Override
                    protected void onSuccess(List<NewSDKBean> jsonList) {
                        if (jsonList != null && jsonList.size() > 0) {
                            if (items.size() <= 0) {
                                items = jsonList;
                            } else {
                                if (TextUtils.equals(loadType, "pullup") || TextUtils.equals(loadType, "history")) {
                                    items.addAll(jsonList);
                                } else {
                                    // move the "last read" marker between the new items and the older ones
                                    if (items.get(lastReadIndex).isLastReadItem()) {
                                        items.remove(lastReadIndex);
                                    }

                                    NewSDKBean lastReadItem = new NewSDKBean();
                                    lastReadItem.setLastReadItem(true);
                                    lastReadIndex = jsonList.size();

                                    items.add(0, lastReadItem);
                                    items.addAll(0, jsonList);
                                }
                            }

                            view.showItems(items);
                        } else {
                            if (TextUtils.equals(loadType, "pullup")) {
                                api.fetchSdkList(loadType, feedId);
                            } else {
                                view.showItems(items);
                            }
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        view.showError();
                    }
                });
        subscriptions.a(subscription);
    }

    @Override
    public List<NewSDKBean> getItems() {
        return items;
    }

    @Override
    public void release() {
        subscriptions.a();
    }
}
