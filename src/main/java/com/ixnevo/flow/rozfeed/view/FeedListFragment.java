/*
 * Shows a scrolling list of feed articles for one category and keeps it in step with a presenter
 * that loads them. Loading starts once the view exists. It starts either at once, when the
 * forceLoad argument is set, or when onLoadComplete runs. fetchData then creates the presenter,
 * adapter and listeners. Pull-down, bus events, the list's refresh callback, the error page button
 * and scrolling to the end all go through requestData. The presenter answers through showItems or
 * showError. Those read and reset the shared state (loadingMore, listSize, refreshReason) that
 * requestData and the scroll listener set, then show a short sliding notice.
 */
package com.ixnevo.flow.rozfeed.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseLazyFragment;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.click.DebouncedClickListener;
import com.ixnevo.flow.common.image.ImageLoader;
import com.ixnevo.flow.common.util.EventReporter;
import com.ixnevo.flow.common.widget.DislikePopup;
import com.ixnevo.flow.common.widget.MultiSwipeRefreshLayout;
import com.ixnevo.flow.common.widget.RelatedLinearLayoutManager;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.entities.NewSDKBean;
import com.ixnevo.flow.net.util.DeviceInfo;
import com.ixnevo.flow.net.util.NetworkInfo;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.SdkVersion;
import com.ixnevo.flow.net.util.UserIdHelper;
import com.ixnevo.flow.rozfeed.FeedColors;
import com.ixnevo.flow.rozfeed.listener.FeedItemListener;
import com.ixnevo.flow.rozfeed.presenter.FeedPresenter;
import com.ixnevo.flow.rozfeed.presenter.FeedPresenterImpl;

import java.util.ArrayList;
import java.util.List;

public class FeedListFragment extends BaseLazyFragment implements FeedView {

    MultiSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ImageView placeholderView;
    TextView notifyText;
    ViewStub netErrorStub;
    private LinearLayout networkErrorLayout;
    private ImageView refreshButton;
    private Context context;
    private boolean loadingMore = false;
    private boolean started = false;
    private boolean viewCreated = false;
    /**
     * Size of the list last passed to showItems. It is lowered on each removal so that the next
     * showItems can count how many articles are new.
     */
    private int listSize;
    private FeedAdapter adapter;
    private FeedPresenter presenter;
    private int clickedPosition;
    private Handler handler;
    private DislikePopup popup;
    /**
     * Time of the last accepted request. It is shared by every reason, so a pull-down right after
     * a pull-up is also dropped.
     */
    private long lastRefreshTime = 0;
    /**
     * Reason of the last accepted request. showItems reads it to leave out the new-article count
     * after a pull-up.
     */
    private String refreshReason;
    /**
     * Replaced by the "cid" argument in onCreateView. It is compared with each bus event's message
     * and passed to every loadFeed call.
     */
    private String categoryId = "foru";
    private boolean forceLoad;

    /**
     * Stores the category and the forceLoad flag in the arguments bundle, and onCreateView reads
     * them back. With forceLoad true the first fetch starts in onViewCreated, without waiting for
     * onLoadComplete.
     */
    public static FeedListFragment newInstance(String cid, boolean forceLoad) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cid", cid);
        bundle.putBoolean("forceLoad", forceLoad);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is captured once here and used for the presenter, image loading and the
        // link parameters.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The handler delays the hiding of notices, and onDestroyView clears its pending
        // callbacks.
        handler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryId = bundle.getString("cid");
            forceLoad = bundle.getBoolean("forceLoad");
        }
        return inflater.inflate(R.layout.rozfeed_pgc_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_news);
        placeholderView = (ImageView) view.findViewById(R.id.placeHolder);
        notifyText = (TextView) view.findViewById(R.id.tv_notify);
        netErrorStub = (ViewStub) view.findViewById(R.id.stub_net_error);
        notifyText.setTextColor(FeedColors.notifyTextColor);
        notifyText.setBackgroundColor(FeedColors.notifyBackgroundColor);
        viewCreated = true;

        // fetchData needs the views found above, so this check must follow them. forceLoad is read
        // again from the arguments in each onCreateView.
        if (forceLoad) {
            fetchData();
        }
    }

    @Override
    protected void onLoadComplete() {
        // started is cleared when the view is destroyed, so this path fetches at most once per
        // view.
        if (viewCreated && !started) {
            // Only this path and the forceLoad path in onViewCreated call fetchData.
            fetchData();
        }
    }

    /**
     * Order matters here. The presenter must exist before requestData calls loadFeed, and
     * setupList must attach the adapter before any results reach showItems.
     */
    private void fetchData() {
        started = true;
        forceLoad = false;
        presenter = new FeedPresenterImpl(context, this);
        setupList();
        setupRefresh();
        requestData("autorefresh", 0);
    }

    private void setupRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(FeedColors.themeColor);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The reason "pulldown" makes showItems show the new-article count and scroll
                    // back to the top.
                    requestData("pulldown", 0);
                    refreshLayout.setRefreshing(true);
                }
            });
        }
    }

    private void setupList() {
        List<NewSDKBean> list = new ArrayList<>();
        adapter = new FeedAdapter(this, list);
        adapter.setListener(itemListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new RelatedLinearLayoutManager(context));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int childCount;
            int itemCount;
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused while the list moves and resumed only when it comes to
                // rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.resumeRequests(context);
                } else {
                    ImageLoader.pauseRequests(context);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can trigger loading more.
                if (dy > 0) {
                    RelatedLinearLayoutManager layoutManager = (RelatedLinearLayoutManager) recyclerView.getLayoutManager();
                    childCount = layoutManager.getChildCount();
                    itemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Load more once the end of the list comes into view
                    if (!loadingMore && (childCount + lastVisiblePosition) >= itemCount) {
                        loadingMore = true;
                        requestData("pullup", 0);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void requestData(String reason, int fromType) {
        long currentTimeMillis = System.currentTimeMillis();
        // Ignore requests arriving within 200 ms of the previous one
        if ((currentTimeMillis - lastRefreshTime) > 200) {
            // A pull-up keeps the spinner hidden. Every other reason shows it.
            if (!TextUtils.equals(reason, "pullup")) {
                refreshLayout.setRefreshing(true);
            }
            lastRefreshTime = currentTimeMillis;
            refreshReason = reason;
            presenter.loadFeed(reason, categoryId);
        } else {
            // A dropped request clears loadingMore, so the scroll listener can ask again on the
            // next scroll.
            loadingMore = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending notice hides are cancelled, so none of them runs against views that no longer
        // exist.
        handler.removeCallbacksAndMessages(null);
        if (presenter != null) {
            presenter.release();
        }
        // The next view starts a new list: it fetches again and shows its own error page.
        started = false;
        loadingMore = false;
        listSize = 0;
        // refreshButton is cleared, so setNetErrorVisible inflates the new view's stub instead of
        // using the old error page.
        refreshButton = null;
        super.onDestroyView();
    }

    @Override
    protected boolean needsFetch() {
        return true;
    }

    @Override
    protected void onEvent(BusEvent event) {
        // Events for other categories, and events with a negative code, are ignored. In the cases
        // below the code is used as the item index.
        if (!TextUtils.equals(categoryId, event.getMessage()) || event.getCode() < 0) return;
        switch (event.getTag()) {
            case "tab_refresh":
                refreshLayout.setRefreshing(true);
                // The second argument of requestData is not read by requestData.
                requestData("pulldown", 1);
                recyclerView.scrollToPosition(0);
                break;

            case "bottom_refresh":
                requestData("pulldown", 4);
                recyclerView.scrollToPosition(0);
                break;

            case "update_remove":
                // Index code goes from the adapter and from the presenter's list together, so the
                // two stay aligned. listSize drops by one so the next new-article count is right.
                showNotice(3, getResources().getString(R.string.reducerelated));
                adapter.removeItem(event.getCode());
                if (presenter.getItems() != null) {
                    presenter.getItems().remove(event.getCode());
                }
                listSize--;
                break;

            case "update_update":
                // Nothing is replaced unless the payload is a NewSDKBean. A valid payload replaces
                // the item at index code in both lists.
                if (event.getPayload() instanceof NewSDKBean) {
                    adapter.setItem((NewSDKBean) event.getPayload(), event.getCode());
                    if (presenter.getItems() != null) {
                        presenter.getItems().set(event.getCode(), (NewSDKBean) event.getPayload());
                    }
                }
                break;

            default:
                break;
        }
    }

    FeedItemListener itemListener = new FeedItemListener() {
        @Override
        public void onItemClick(NewSDKBean bean, int position) {
            clickedPosition = position;

            if (getActivity() == null || getActivity().isFinishing()) return;

            Intent intent = new Intent(getActivity(), WebActivity.class);
            // The article URL gets fixed query parameters: OS, app version, device maker and
            // model, device id, network type, user id, the stored "app" key, the article sid and
            // an actfrom of "2". WebActivity receives the result as the "url" extra.
            Uri.Builder builder = Uri.parse(bean.getUrl()).buildUpon();
            builder.appendQueryParameter("mos", "1").appendQueryParameter("mosv", Build.VERSION.RELEASE)
                    .appendQueryParameter("appv", AppConfig.versionName).appendQueryParameter("brand", Build.MANUFACTURER)
                    .appendQueryParameter("pmod", DeviceInfo.getModel()).appendQueryParameter("did", UserIdHelper.getDeviceId(context))
                    .appendQueryParameter("lang", SdkVersion.getVersion()).appendQueryParameter("net", NetworkInfo.getNetworkType(context))
                    .appendQueryParameter("uid", UserIdHelper.getUid(context))
                    .appendQueryParameter("appkey", PrefsHelper.getString(context, "app", ""))
                    .appendQueryParameter("sid", bean.getSid() + "").appendQueryParameter("actfrom", "2");
            intent.putExtra("url", builder.build().toString());
            startActivity(intent);
        }

        @Override
        public void onDislike(View view, final NewSDKBean bean, final int position) {
            // On these two platform versions the popup is skipped and the item is removed at once.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
                removeItem(bean, position);
                return;
            }
            try {
                if (popup == null) {
                    popup = new DislikePopup(getActivity());
                }
                popup.showAtAnchor(view);
                popup.setDislikeListener(new DislikePopup.OnDislikeListener() {
                    @Override
                    public void onDislike(View view) {
                        removeItem(bean, position);
                    }
                });
            } catch (Exception e) {
                removeItem(bean, position);
            }
        }

        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(true);
            requestData("pulldown", 2);
            recyclerView.scrollToPosition(0);
        }
    };

    private void removeItem(NewSDKBean bean, int position) {
        // Worked example: with listSize 20, one dislike leaves 19. A refresh that returns 25
        // articles then shows "6" new.
        EventReporter.report(context, bean.getId(), "1", bean.getSid());
        adapter.removeItem(position);
        if (presenter.getItems() != null) {
            presenter.getItems().remove(position);
        }
        listSize--;
        // State 1 shows the text as given, without the new-article format.
        showNotice(1, getResources().getString(R.string.reducerelated));
    }

    private void showNotice(int state, String text) {
        // Slides its target up by one full height of its own. The same animation is run on both
        // the notice and the refresh layout.
        final TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The notice is hidden only after the slide ends.
                notifyText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        notifyText.setVisibility(View.VISIBLE);
        // State 0: text holds the number of new articles
        if (state == 0) {
            // The count string is parsed back to an int for the format pattern, so a non-numeric
            // text would throw here.
            notifyText.setText(String.format(getString(R.string.ss_pattern_update_article), Integer.valueOf(text)));
        } else {
            notifyText.setText(text);
        }
        // The notice stays visible for 1000 ms, then slides out over 400 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyText.startAnimation(hideAnimation);
                refreshLayout.startAnimation(hideAnimation);
            }
        }, 1000);
    }

    private void setNetErrorVisible(int visibility) {
        // The error stub is inflated at most once per view, on the first request to show it.
        // Asking to hide it before then does nothing.
        if (refreshButton == null || networkErrorLayout == null) {
            if (visibility == View.GONE) return;
            View view = netErrorStub.inflate();
            networkErrorLayout = (LinearLayout) view.findViewById(R.id.network_error);
            refreshButton = (ImageView) view.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.setRefreshing(true);
                    // The button retries with "autorefresh". This request is throttled like any
                    // other.
                    requestData("autorefresh", 0);
                }
            }));
        }
        networkErrorLayout.setVisibility(visibility);
    }

    @Override
    public void showItems(List<NewSDKBean> articles) {
        if (articles != null && articles.size() > 0) {
            placeholderView.setVisibility(View.GONE);
            setNetErrorVisible(View.GONE);
            // A result the same size as the current list counts as "no more articles", and the
            // adapter is not updated.
            if (articles.size() == listSize) {
                showNotice(1, getResources().getString(R.string.article_nomore));
            } else {
                if (!TextUtils.equals(refreshReason, "pullup")) {
                    // Worked example: listSize 20 and 30 articles show "10" new, and listSize
                    // becomes 30.
                    showNotice(0, String.valueOf(articles.size() - listSize));
                }
                listSize = articles.size();
                if (loadingMore) {
                    // The footer is removed before the new data is set, for a load-more result.
                    adapter.removeFooter();
                    loadingMore = false;
                    adapter.setData(articles);
                } else {
                    adapter.setData(articles);
                    // Scrolling to the top is posted, so it runs after the adapter's new data has
                    // been laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                            }
                        }
                    });
                }
            }
        } else {
            // A null or empty result shows "no more" and leaves the current list and listSize as
            // they were.
            showNotice(1, getResources().getString(R.string.article_nomore));
        }
        // The spinner and a load-more are ended whether or not any data arrived.
        loadingMore = false;
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showError() {
        // State 2 shows the text as given.
        showNotice(2, getResources().getString(R.string.nonet));
        placeholderView.setVisibility(View.GONE);
        // A failed load-more keeps the list and drops only its footer. The full error page appears
        // only when nothing has been shown yet (listSize 0). Otherwise the notice alone reports
        // the failure.
        if (loadingMore) {
            setNetErrorVisible(View.GONE);
            adapter.removeFooter();
            loadingMore = false;
        } else if (listSize == 0) {
            setNetErrorVisible(View.VISIBLE);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
