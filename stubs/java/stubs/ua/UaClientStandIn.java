// Stand-in for the outside UA client app (package com.ralvalor.uaac): its content provider
// answering credential calls (authority com.ydjw.ua.getCredential) and token queries (authority
// com.ralvalor.app.pj), for the signed-in user and the apps the user allowed.
package stubs.ua;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UaClientStandIn extends ContentProvider {
    public static final String CREDENTIAL_AUTHORITY = "com.ydjw.ua.getCredential";
    public static final String TOKEN_AUTHORITY = "com.ralvalor.app.pj";

    private static Map<String, String> user;
    private static final Set<String> allowedApps = new HashSet<>();
    private static final Map<String, String> issuedCredentials = Collections.synchronizedMap(new HashMap<>());

    public static synchronized void signIn(String userId, String xm, String sfzh) {
        user = new HashMap<>();
        user.put("userId", userId);
        user.put("xm", xm);
        user.put("sfzh", sfzh);
    }

    public static synchronized void signOut() {
        user = null;
        allowedApps.clear();
        issuedCredentials.clear();
    }

    /** The signed-in user lets the app with this id obtain credentials. */
    public static synchronized void allow(String appId) {
        allowedApps.add(appId);
    }

    /** The app id an app credential was issued to, or null (asked by the resource-address app). */
    public static String appOf(String appCredential) {
        return issuedCredentials.get(appCredential);
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        reply.putString("messageId", extras.getString("messageId"));
        for (String key : new String[]{"messageId", "version", "appId", "orgId", "networkAreaCode", "packageName"}) {
            if (TextUtils.isEmpty(extras.getString(key))) {
                return fail(reply, -3, "missing " + key);
            }
        }
        if (user == null) {
            return fail(reply, -5, "not signed in");
        }
        String appId = extras.getString("appId");
        if (!allowedApps.contains(appId)) {
            return fail(reply, -99, "app " + appId + " is not allowed for user " + user.get("userId"));
        }
        String appCredential = UUID.randomUUID().toString();
        issuedCredentials.put(appCredential, appId);
        Map<String, Object> load = Collections.singletonMap("userInfo", user);
        reply.putInt("resultCode", 0);
        reply.putString("appCredential", appCredential);
        reply.putString("userCredential", new Gson().toJson(
                Collections.singletonMap("credential", Collections.singletonMap("load", load))));
        return reply;
    }

    private static Bundle fail(Bundle reply, int code, String message) {
        reply.putInt("resultCode", code);
        reply.putString("message", message);
        return reply;
    }

    /** Token query: content://com.ralvalor.app.pj/<caller package>. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"resultCode", "billStr", "safeClientStatus", "message"});
        String caller = uri.getLastPathSegment();
        if (TextUtils.isEmpty(caller)) {
            cursor.addRow(new Object[]{-1, null, 0, "no caller package"});
        } else if (user == null) {
            cursor.addRow(new Object[]{-5, null, 0, "not signed in"});
        } else {
            cursor.addRow(new Object[]{0, UUID.randomUUID().toString(), 1, null});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
