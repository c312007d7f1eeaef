/*
 * Stand-in for the Facebook SDK's access token: the token, the user it was given for, and the
 * permissions granted; the current one is kept while logged in.
 */
package com.facebook;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken sCurrentAccessToken = null;
    private final String mToken;
    private final String mUserId;
    private final String mUserName;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, String userName, Collection<String> permissions) {
        mToken = token;
        mUserId = userId;
        mUserName = userName;
        mPermissions = new LinkedHashSet<String>(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
