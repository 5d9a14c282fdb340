// Stand-in for the outside resource-addressing (RSB) app: its content provider (authority
// com.ydjw.rsb.getResourceAddress) answers an app credential issued by the UA client with the
// resources registered for that app.
package stubs.rsb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.ua.UaClientStandIn;

public class ResourceAddressStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.ydjw.rsb.getResourceAddress";

    private static final Map<String, List<Map<String, String>>> resources = new HashMap<>();

    /** Registers a resource (name, address) for the app with this id. */
    public static synchronized void register(String appId, String name, String address) {
        Map<String, String> resource = new HashMap<>();
        resource.put("name", name);
        resource.put("address", address);
        List<Map<String, String>> list = resources.get(appId);
        if (list == null) {
            list = new ArrayList<>();
            resources.put(appId, list);
        }
        list.add(resource);
    }

    public static synchronized void clear() {
        resources.clear();
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        reply.putString("messageId", extras.getString("messageId"));
        String appId = UaClientStandIn.appOf(String.valueOf(extras.getString("appCredential")));
        if (appId == null) {
            reply.putInt("resultCode", -2);
            reply.putString("message", "unknown appCredential");
            return reply;
        }
        List<Map<String, String>> list;
        synchronized (ResourceAddressStandIn.class) {
            list = resources.containsKey(appId) ? new ArrayList<>(resources.get(appId)) : new ArrayList<>();
        }
        reply.putInt("resultCode", 0);
        reply.putString("resourceList", new Gson().toJson(list));
        return reply;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
