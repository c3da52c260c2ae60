/*
 * Gson fills the non-transient fields from each list entry, using the public no-argument
 * constructor. Gson skips transient fields by default, so read, displayTime and lastReadItem never
 * come from or go to JSON; they start false or null and change only through their setters. The
 * nested Author and Cover objects are read the same way.
 */
package com.ixnevo.flow.net.entities;

import java.util.List;

/**
 * One article of a feed list, or, with lastReadItem set, the "last read" marker row.
 */
public class NewSDKBean<T> {
    private String id;
    private int sid;
    private String url;
    private String title;
    private long publishTime;
    private Author author;
    private int commentCount;
    /**
     * Null, not empty, when the JSON has no covers key.
     */
    private List<Cover> covers;
    private int atype;
    /**
     * These three start at their defaults after every parse, so state kept in them is lost if an
     * article is parsed again.
     */
    private transient boolean read;
    private transient String displayTime;
    private transient boolean lastReadItem;

    public NewSDKBean() {
    }

    public String getId() {
        return id;
    }

    public int getSid() {
        return sid;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public Author getAuthor() {
        return author;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<Cover> getCovers() {
        return covers;
    }

    public int getAtype() {
        return atype;
    }

    public boolean isLastReadItem() {
        return lastReadItem;
    }

    public void setLastReadItem(boolean lastReadItem) {
        this.lastReadItem = lastReadItem;
    }

    /**
     * The author object nested in an article; either field is null when the JSON leaves it out.
     */
    public static class Author {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class Cover {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
