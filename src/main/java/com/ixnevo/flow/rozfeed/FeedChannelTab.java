/*
 * An immutable pair of channel id and tab title. It can travel inside an Intent or a Bundle as a
 * Parcelable.
 */
package com.ixnevo.flow.rozfeed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One channel of the feed: its id on the server and its tab title.
 */
public class FeedChannelTab implements Parcelable {
    private final String channelId;
    private final String title;

    public FeedChannelTab(String channelId, String title) {
        this.channelId = channelId;
        this.title = title;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the id, then the title; createFromParcel must read them back in this same order.
        dest.writeString(channelId);
        dest.writeString(title);
    }

    public static final Creator<FeedChannelTab> CREATOR = new Creator<FeedChannelTab>() {
        @Override
        public FeedChannelTab createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString becomes the id,
            // matching the write order.
            return new FeedChannelTab(in.readString(), in.readString());
        }

        @Override
        public FeedChannelTab[] newArray(int size) {
            return new FeedChannelTab[size];
        }
    };
}
