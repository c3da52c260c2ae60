/*
 * Gson target for a user record: uid, nickname and avatar, each null when absent from the JSON,
 * with no setters.
 */
package com.ixnevo.flow.net.entities;

public class NewUser {
    private String uid;
    private String nickname;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
