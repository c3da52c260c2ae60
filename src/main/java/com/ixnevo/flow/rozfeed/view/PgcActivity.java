/*
 * Full-screen host for a feed opened through an intent. It reads the "channels" extra and adds one
 * fragment to the main container: either a single channel list or the tabbed ChannelsFragment.
 * FeedColors.enterAnim and exitAnim supply custom open and close transitions, and -1 in enterAnim
 * turns both off.
 */
package com.ixnevo.flow.rozfeed.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import com.ixnevo.flow.R;
import com.ixnevo.flow.common.base.BaseActivity;
import com.ixnevo.flow.common.base.BaseLazyFragment;
import com.ixnevo.flow.common.bus.BusEvent;
import com.ixnevo.flow.rozfeed.FeedChannelTab;
import com.ixnevo.flow.rozfeed.FeedColors;

import java.util.List;

/**
 * Main activity of the SDK. It hosts a {@link FeedListFragment} for a single channel or a
 * {@link ChannelsFragment} for several channels.
 */
public class PgcActivity extends BaseActivity {

    private BaseLazyFragment mListFragment;

    /**
     * Initialization
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rozfeed_activity_main);
        if (FeedColors.enterAnim != -1) { // 自定义进入动画
            // The outgoing screen uses R.anim.rozfeed_anim_stay while this one plays the custom
            // enter animation.
            overridePendingTransition(FeedColors.enterAnim, R.anim.rozfeed_anim_stay);
        }
        addListFragment();
    }

    private void addListFragment() {
        List<FeedChannelTab> channels = getIntent().getParcelableArrayListExtra("channels");

        // A missing or empty extra falls back to the fixed channel id "foru"; otherwise the choice
        // matches attachFeed.
        if (channels == null || channels.size() == 0) {
            mListFragment = FeedListFragment.newInstance("foru", true);
        } else if (channels.size() == 1) {
            mListFragment = FeedListFragment.newInstance(channels.get(0).getChannelId(), true);
        } else {
            mListFragment = ChannelsFragment.newInstance(channels);
        }
        addFragment(mListFragment, R.id.main_container);
    }

    @Override
    protected boolean shouldSubscribe() {
        return false;
    }

    @Override
    protected void onEvent(BusEvent event) {
    }

    @Override
    public void recreate() {
        // Removes the current list fragment before recreating. onCreate always adds a new one, and
        // the old one would otherwise come back from saved state as well.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mListFragment != null) {
            transaction.remove(mListFragment);
        }
        transaction.commitAllowingStateLoss();
        super.recreate();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of using the default handling, so no fragment back stack is
        // popped here.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the custom exit transition replaces the default one.
        if (FeedColors.enterAnim != -1) {
            overridePendingTransition(0, FeedColors.exitAnim);
        }
    }
}
