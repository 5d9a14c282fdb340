/*
 * Hosts the React Native root component and turns incoming intents into in-app deep links. At
 * creation it reads two URL schemes from string resources. Both onCreate and onNewIntent handle a
 * content-scheme intent the same way: they resolve it to a file path, open the external-file page
 * through the app's own URL, and emit a FILE_RECEIVED event carrying that path. onNewIntent also
 * rewrites links on the getui scheme whose path starts with /pages into the app scheme.
 * FLAG_SECURE is set on the window so its contents are kept out of screenshots and non-secure
 * displays.
 */
package com.dalvalia.cwy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.dalvalia.cwy.utils.ContentUtil;
import com.dalvalia.cwy.utils.ReactEventUtil;
import com.dalvalia.getui.embed.method.GTNativeMethod;

import java.io.IOException;

public class MainActivity extends ReactActivity {
    /**
     * Only paths with this prefix are rerouted in onNewIntent; the leading slash is dropped when
     * the route is rebuilt.
     */
    private static final String RN_ROUTE_PREFIX = "/pages";

    @Override
    protected String getMainComponentName() {
        return "cwyapp";
    }

    private String getui_url_prefix;
    private String app_url_prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getui_url_prefix = getString(R.string.getui_url_scheme);
        app_url_prefix = getString(R.string.app_url_scheme);

        GTNativeMethod.initialize(this);
        super.onCreate(savedInstanceState);
        // 兼容以内容形式打开外部文件
        Intent intent = getIntent();
        if (intent.getScheme() != null) {
            if (intent.getScheme().equals("content")) {
                try {
                    String filePath = ContentUtil.uriToFile(this, intent.getData());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("dalvalia-cwyapp://pages/externalFile/index"));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    ReactEventUtil.emitWhenReady(getReactInstanceManager(), "FILE_RECEIVED", "data", filePath);
                } catch (IOException e) {
                    Log.e("RECEIVED_CONTENT_ERROR", e.toString());
                }
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (intent.getScheme() != null) {
            if (intent.getScheme().equals(getui_url_prefix)) {
                String host = intent.getData().getPath();
                if (host != null && host.length() > 0 && host.startsWith(RN_ROUTE_PREFIX)) {
                    // Example: path /pages/home/index becomes <app scheme>://pages/home/index,
                    // with pages as the URI host.
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url_prefix + "://" + host.substring(1)));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            }
            // 兼容以内容形式打开外部文件
            if (intent.getScheme().equals("content")) {
                try {
                    String filePath = ContentUtil.uriToFile(this, intent.getData());
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("dalvalia-cwyapp://pages/externalFile/index"));
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                    ReactEventUtil.emitWhenReady(getReactInstanceManager(), "FILE_RECEIVED", "data", filePath);
                    // super.onNewIntent is reached on every branch except when uriToFile throws,
                    // in which case the error is only logged.
                    super.onNewIntent(intent);
                } catch (IOException e) {
                    Log.e("RECEIVED_CONTENT_ERROR", e.toString());
                }
            } else {
                super.onNewIntent(intent);
            }
        } else {
            super.onNewIntent(intent);
        }
    }
}
