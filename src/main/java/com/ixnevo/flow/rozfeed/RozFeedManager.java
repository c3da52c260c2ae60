/*
 * Static entry point of the feed SDK. init stores the application context and the app/value pair
 * in AppConfig and in preferences, and reads the host's version name. It then either sends an init
 * report or, when there is no real user id yet, starts a user refresh. The three open paths each
 * report an "open" event, then show the feed as an activity, as a fragment added to a host
 * container, or as a single-channel fragment returned to the caller. The setters write FeedColors
 * statics that the views read when they are created, so they only affect screens opened
 * afterwards. attachFeed and createFragment build their reporter from the stored context, so init
 * must run first.
 */
package com.ixnevo.flow.rozfeed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixnevo.flow.common.base.BaseLazyFragment;
import com.ixnevo.flow.common.log.LogReporter;
import com.ixnevo.flow.common.user.UserManager;
import com.ixnevo.flow.net.AppConfig;
import com.ixnevo.flow.net.util.PrefsHelper;
import com.ixnevo.flow.net.util.UserIdHelper;
import com.ixnevo.flow.rozfeed.view.ChannelsFragment;
import com.ixnevo.flow.rozfeed.view.FeedListFragment;
import com.ixnevo.flow.rozfeed.view.PgcActivity;

import java.util.ArrayList;
import java.util.List;

public final class RozFeedManager {
    public static String TAG = "RozFeed";
    /**
     * Set once by init and read by attachFeed and createFragment; it stays null until init has
     * run.
     */
    private static Context appContext;

    /**
     * SDK初始化。
     *
     * @param context 用于获取application context
     * @param app     保存到配置中的app参数
     * @param value   保存到配置中的value参数
     */
    public synchronized static void init(Context context, String app, String value) {
        // Keeps the application context rather than the caller's, so holding it in a static does
        // not keep an activity alive.
        appContext = context.getApplicationContext();
        AppConfig.app = app;
        AppConfig.value = value;
        AppConfig.packageName = appContext.getPackageName();

        // The same values already placed in AppConfig for this process are also saved under the
        // keys "app" and "value".
        PrefsHelper.saveString(appContext, "app", app);
        PrefsHelper.saveString(appContext, "value", value);

        // If the package lookup fails, versionName keeps whatever AppConfig held before, and init
        // still goes on to initSdk.
        try {
            PackageInfo pi =
                    appContext.getPackageManager().getPackageInfo(AppConfig.packageName, 0);
            AppConfig.versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        initSdk(appContext);
    }

    /**
     * Decides which step sends the init report: with an empty real uid it refreshes the user and
     * returns, otherwise it reports at once.
     */
    private static void initSdk(Context context) {
        if (TextUtils.isEmpty(UserIdHelper.getRealUid(context))) {
            // The user fetch sends the init report once the user is saved, so it goes once.
            UserManager.getInstance().refreshUser(context);
            return;
        }

        LogReporter logReporter = new LogReporter.Builder().build(context);
        logReporter.report("init", null, 0);
    }

    /**
     * 打开资讯列表页面（Activity形式）。
     *
     * @param context 用于启动页面的Context
     * @param channels 频道列表
     */
    public static void openActivity(Context context, List<FeedChannelTab> channels) {
        LogReporter logReporter = new LogReporter.Builder().build(context);
        // The second argument marks the entry path: "a" here, "f" for attachFeed and "sf" for
        // createFragment. The count is the channel list size, so channels must be non-null.
        logReporter.report("open", "a", channels.size());

        Intent intent = new Intent(context, PgcActivity.class);
        // The list is copied into an ArrayList because the intent extra needs one; PgcActivity
        // reads it back under the same key.
        intent.putParcelableArrayListExtra("channels", new ArrayList<>(channels));
        context.startActivity(intent);
    }

    /**
     * 将资讯列表页面（Fragment形式）添加到目标容器。
     *
     * @param fragmentManager activity.getSupportFragmentManager()
     * @param targetView 目标容器
     * @param channels 频道列表
     */
    public static void attachFeed(FragmentManager fragmentManager, ViewGroup targetView, List<FeedChannelTab> channels) {
        LogReporter logReporter = new LogReporter.Builder().build(appContext);
        logReporter.report("open", "f", channels.size());

        BaseLazyFragment fragment;
        // The fragment is chosen by count: no channels shows one list with the fixed id "1", one
        // channel shows that channel's list, and two or more get the tabbed ChannelsFragment.
        if (channels.size() == 0) {
            fragment = FeedListFragment.newInstance("1", true);
        } else if (channels.size() == 1) {
            fragment = FeedListFragment.newInstance(channels.get(0).getChannelId(), true);
        } else {
            fragment = ChannelsFragment.newInstance(channels);
        }

        // The fragment's simple class name serves as both tag and back-stack name.
        // commitAllowingStateLoss lets the call succeed after the host has saved its state, at the
        // cost of losing the transaction if that state is restored.
        fragmentManager
                .beginTransaction()
                .add(targetView.getId(), fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 获取资讯列表单频道页面（Fragment形式）
     *
     * @param channel 频道信息
     */
    public static BaseLazyFragment createFragment(FeedChannelTab channel) {
        LogReporter logReporter = new LogReporter.Builder().build(appContext);
        logReporter.report("open", "sf", 0);

        return FeedListFragment.newInstance(channel.getChannelId(), true);
    }

    /**
     * 配置Activity切换动画
     *
     * @param enterAnim 进入动画
     * @param exitAnim  退出动画
     */
    public static void setTransitionAnims(int enterAnim, int exitAnim) {
        // Read by PgcActivity, where -1 in enterAnim means no custom transition in either
        // direction.
        FeedColors.enterAnim = enterAnim;
        FeedColors.exitAnim = exitAnim;
    }

    /**
     * 配置SDK主题色
     */
    public static void setThemeColor(@ColorInt int color) {
        // ChannelsFragment uses this for its tab indicator when its view is created.
        FeedColors.themeColor = color;
    }

    /**
     * 配置频道标签文字色
     *
     * @param normalColor   频道标签未选中状态的文字颜色
     * @param selectedColor 频道标签选中状态的文字颜色
     */
    public static void setTabColors(@ColorInt int normalColor, @ColorInt int selectedColor) {
        FeedColors.tabNormalColor = normalColor;
        FeedColors.tabSelectedColor = selectedColor;
    }
}
