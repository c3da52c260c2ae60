package com.ixnevo.flow.rozfeed.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseLazyFragment;
import com.ixnevo.flow.common.base.BasePagerAdapter;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.common.bus.RxBus;
import com.ixnevo.flow.flyco.tablayout.SlidingTabLayout;
import com.ixnevo.flow.flyco.tablayout.listener.OnTabSelectListener;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.FeedColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts several channel feeds as pages of a ViewPager under a sliding tab strip, one
 * FeedListFragment per channel with a non-null id. The pages are built once, lazily. loadTabs runs
 * from onViewCreated if the fragment is already visible, or from onLoadComplete once the view
 * exists, and tabsLoaded stops a second build. Reselecting a tab posts a "tab_refresh" bus event
 * carrying that page's "cid" argument. A "bottom_refresh" event with no message is forwarded with
 * the id of whichever child page is visible.
 */
public class ChannelsFragment extends BaseLazyFragment {

    LinearLayout tabContainer;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;

    private List<Fragment> fragments;
    private List<FeedChannelTab> channels;
    /**
     * tabsLoaded and viewReady together make sure the pager is built once, and only after the
     * views are bound.
     */
    private boolean tabsLoaded;
    private boolean needsRefresh;
    private boolean viewReady;

    public static ChannelsFragment newInstance(List<FeedChannelTab> channels) {
        ChannelsFragment fragment = new ChannelsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("channels", new ArrayList<>(channels));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // channels comes only from the arguments set in newInstance; without them it stays null
        // and building the tabs would fail.
        Bundle args = getArguments();
        if (args != null) {
            channels = args.getParcelableArrayList("channels");
        }
        return inflater.inflate(R.layout.rozfeed_pgc_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabContainer = (LinearLayout) view.findViewById(R.id.ll_root);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        // Colors are read from FeedColors here, so changes made after this view exists do not
        // reach it.
        tabLayout.setIndicatorColor(FeedColors.themeColor);
        tabLayout.setTextSelectColor(FeedColors.tabSelectedColor);
        tabLayout.setTextUnselectColor(FeedColors.tabNormalColor);

        viewReady = true;
        if (!tabsLoaded && userVisible) {
            loadTabs();
        }
    }

    @Override
    protected void onLoadComplete() {
        if (!tabsLoaded && viewReady) {
            loadTabs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (needsRefresh && viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            needsRefresh = false;
        }
    }

    private void loadTabs() {
        tabsLoaded = true;
        // A fresh list for each build; the adapter and the tab callbacks below read it by
        // position.
        fragments = new ArrayList<>();
        setupPager();
    }

    private void setupPager() {
        List<String> titles = new ArrayList<>();
        // Fragments and titles are filled in the same loop, so position i in one matches position
        // i in the other. Channels without an id get neither a page nor a tab.
        for (FeedChannelTab data : channels) {
            if (data.getChannelId() != null) {
                addFragment(fragments, data.getChannelId());
                titles.add(data.getTitle());
            }
        }

        BasePagerAdapter pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), titles) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager treat every page as changed on
                // notifyDataSetChanged and rebuild it.
                return POSITION_NONE;
            }

            @Override
            protected Fragment createFragment(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so every channel's list stays alive when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setViewPager(viewPager);
        // Runs the selection handling once for the starting tab, so its selected style is applied
        // at once.
        tabLayout.onPageSelected(tabLayout.getCurrentTab());
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {
                RxBus.getInstance().post(new BusEvent("tab_refresh", fragments.get(position).getArguments().getString("cid")));
            }
        });
    }

    private void addFragment(List<Fragment> list, String feedId) {
        // Only the first page added gets the flag set to true, since list.size() is 0 only then.
        list.add(FeedListFragment.newInstance(feedId, list.size() == 0));
    }

    @Override
    protected boolean needsFetch() {
        return true;
    }

    @Override
    protected void onEvent(BusEvent event) {
        // Handled only while this fragment is visible to the user.
        if (TextUtils.equals(event.getTag(), "bottom_refresh") && getUserVisibleHint()) {
            // Only an event with an empty message is forwarded. The forwarded event carries a
            // channel id, so when it comes back through the bus it is not forwarded again, as long
            // as that id is non-empty.
            if (TextUtils.isEmpty(event.getMessage()) && fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) != null && fragments.get(i).getUserVisibleHint()) {
                        RxBus.getInstance().post(new BusEvent("bottom_refresh", fragments.get(i).getArguments().getString("cid")));
                    }
                }
            }
        }
    }
}
