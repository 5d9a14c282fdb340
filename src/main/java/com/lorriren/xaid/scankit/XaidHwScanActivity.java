/*
 * Runs a barcode scan screen that takes codes either from a live camera preview (the HMS
 * RemoteView placed inside scanContainer) or from a gallery image picked by the user and decoded
 * with ScanUtil. Both paths handle the outcome the same way. The first decoded HmsScan, if it has
 * a non-empty original value, goes back as RESULT_OK with the "scanResult" extra; otherwise the
 * result code is -2. Then, when BrideRaReceiveHelper.mFlag matches and its static mHwScanCallback
 * is set, the outcome is also passed to that callback before the activity finishes. The activity
 * lifecycle methods forward each stage to remoteView, and onDestroy clears the shared static
 * callback.
 */
package com.lorriren.xaid.scankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.helper.BrideRaReceiveHelper;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.io.IOException;

import app.ui.mvp.BasePresenter;
import app.logging.LogUtils2;

public class XaidHwScanActivity extends BaseMvpActivity {

    public FrameLayout titleBack;
    public TextView titleText;

    public FrameLayout scanContainer;

    public RemoteView remoteView;

    /**
     * Index 0 is shown after a click turns the light on and index 1 after a click turns it off, so
     * the order of the two icons matters to setupFlashButton.
     */
    public int[] flashIcons = new int[]{R.mipmap.camera_flash_on, R.mipmap.camera_flash_off};
    public ImageView mFluButton;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 4371 is the request code that setupPickImageButton starts the picker with; a cancelled
        // pick or any other request does nothing, so the camera scanner stays open.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 4371)) {
            try {
                Bitmap bitmap = (Bitmap) MediaStore.Images.Media.getBitmap(this.getContentResolver(), intent.getData());
                // Photo mode makes the decoder treat the input as a still image rather than a
                // preview frame.
                HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(this, bitmap, new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
                // Only the first entry counts, and it must hold a non-empty original value; for
                // example a decode that returns one scan with an empty value takes the -2 branch.
                if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {

                    Intent hwsResultIntent = new Intent();
                    hwsResultIntent.putExtra("scanResult", hmsScans[0]);
                    setResult(RESULT_OK, hwsResultIntent);

                    LogUtils2.d("BrideRaReceiveHelper=="+BrideRaReceiveHelper.mHwScanCallback+ "\nhmsScans[0]="+hmsScans[0]);
                    // The callback fires only when both the flag string matches and a callback is
                    // registered; the Activity result set above is returned either way.
                    if ("thirdApplicationScanUserXaid".equals(BrideRaReceiveHelper.mFlag) && BrideRaReceiveHelper.mHwScanCallback != null) {
                        BrideRaReceiveHelper.mHwScanCallback.onScanResult(XaidHwScanActivity.this,hmsScans[0],RESULT_OK);
                    }
                } else {
                    // -2 is the failure code used by both the gallery and camera paths, so callers
                    // can tell it apart from RESULT_OK and from a cancel.
                    setResult(-2);

                    LogUtils2.d("BrideRaReceiveHelper.mHwScanCallback=="+BrideRaReceiveHelper.mHwScanCallback);
                    if ("thirdApplicationScanUserXaid".equals(BrideRaReceiveHelper.mFlag) && BrideRaReceiveHelper.mHwScanCallback != null){
                        BrideRaReceiveHelper.mHwScanCallback.onScanResult(XaidHwScanActivity.this,null,-2);
                    }
                }
                // Reached after either branch, but an IOException while loading the bitmap jumps
                // to the catch and leaves the activity open.
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
        // Both result paths check this field for null, so once it is cleared nothing is forwarded
        // until a new callback is assigned.
        BrideRaReceiveHelper.mHwScanCallback = null;
    }

    /**
     * Like onResume, onStart and onStop, this calls super first and then forwards the same stage
     * to remoteView, keeping the camera preview in step with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        remoteView.onStop();
    }


    @Override
    public void setupImmersiveBar() {
        initStatusBar(true, R.id.xaid_status_view, R.color.xaid_color_f8f8f8);
        super.setupImmersiveBar();
        titleBack = (FrameLayout) findViewById(R.id.fl_title_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        // onCreate2 and bindListeners dereference these fields, so they must be assigned first.
        scanContainer = findViewById(R.id.xaid_rim);

        //1.obtain object RemoteView
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(null).setFormat(0).setIsCustomView(true).build();

        // Read by the flash click listener and by the light-visibility callback through
        // getFlushButton.
        mFluButton = findViewById(R.id.flush_btn);
    }

    public final void setupFlashButton() {
        mFluButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLightStatus true means the light is on: switchLight turns it off and the icon
                // becomes flashIcons[1]; when false, switchLight turns it on and the icon becomes
                // flashIcons[0].
                if (getRemoteView(XaidHwScanActivity.this).getLightStatus()) {
                    getRemoteView(XaidHwScanActivity.this).switchLight();
                    getFlushButton(XaidHwScanActivity.this).setImageResource(getFlashIcons(XaidHwScanActivity.this)[1]);
                } else {
                    getRemoteView(XaidHwScanActivity.this).switchLight();
                    getFlushButton(XaidHwScanActivity.this).setImageResource(getFlashIcons(XaidHwScanActivity.this)[0]);
                }
            }


        });
    }

    public final void setupPickImageButton() {
        findViewById(R.id.img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image's URI comes back through onActivityResult under request code
                // 4371.
                Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                XaidHwScanActivity.this.startActivityForResult(pickIntent, 4371);
            }
        });
    }

    @Override
    public void onPerfectClick(View v, boolean isFastDoubleClick) {
        int i = v.getId();
        // Fast double clicks are dropped before the id is checked; only the title back view is
        // handled.
        if (isFastDoubleClick) return;
        if (i == R.id.fl_title_back) {
            finish();
        }
    }


    @Override
    public BasePresenter createPresenter() {
        // The screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_hw_scan;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {


        titleText.setText(getString(R.string.xaid_scan_title));

        // The saved state goes to the remote view before it is attached to the container laid out
        // at R.id.xaid_rim.
        remoteView.onCreate(savedInstanceState);

        scanContainer.addView(remoteView);

        //查看照片
        setupPickImageButton();

        //闪光灯
        setupFlashButton();

    }

    @Override
    public void bindListeners() {
        //返回
        titleBack.setOnClickListener(this);

        //2.setOnLightVisibleCallback method to add a callback for light changes. When the visibility of a light changes, it notifies the caller of the current light visibility.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            // Shows the flash button once the light becomes available; this callback does not
            // change it when visible is false.
            public void onVisibleChanged(boolean visible) {
                //3.Dynamic modification viewfinder flashing
                if (visible) {  // Set the flash button to display.
                    getFlushButton(XaidHwScanActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });

        //4.Set the scanning result callback method  setOnResultCallback to allow you to perform operations on scanning results.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                //判断扫码结果，若result[0]不为空，则说明扫码成功，可根据需要重新编写代码。
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    //5.首先调用Activity的setResult方法向调用者返回扫描结果
                    Intent intent = new Intent();
                    // Uses the same extra key and result codes as onActivityResult, so callers
                    // read one key whether the code came from the camera or the gallery.
                    intent.putExtra("scanResult", result[0]);
                    setResult(RESULT_OK, intent);


                    LogUtils2.d("BrideRaReceiveHelper==" + BrideRaReceiveHelper.mHwScanCallback + "\nresult[0]=" + result[0]);
                    if ("thirdApplicationScanUserXaid".equals(BrideRaReceiveHelper.mFlag)) {
                        if (BrideRaReceiveHelper.mHwScanCallback != null) {
                            BrideRaReceiveHelper.mHwScanCallback.onScanResult(XaidHwScanActivity.this, result[0], RESULT_OK);
                        }
                    }
                } else {

                    setResult(-2);

                    LogUtils2.d("BrideRaReceiveHelper.mHwScanCallback==" + BrideRaReceiveHelper.mHwScanCallback);
                    if ("thirdApplicationScanUserXaid".equals(BrideRaReceiveHelper.mFlag)) {
                        if (BrideRaReceiveHelper.mHwScanCallback != null) {
                            BrideRaReceiveHelper.mHwScanCallback.onScanResult(XaidHwScanActivity.this, null, -2);
                        }
                    }

                }

                //6.调用Activity的finish方法关闭当前页面。
                finish();
            }
        });
    }


    /**
     * These static accessors let the anonymous listeners reach the activity's fields through an
     * explicit instance.
     */
    public static RemoteView getRemoteView(XaidHwScanActivity activity) {
        return activity.remoteView;
    }

    public static int[] getFlashIcons(XaidHwScanActivity activity) {
        return activity.flashIcons;
    }

    public static ImageView getFlushButton(XaidHwScanActivity activity) {
        return activity.mFluButton;
    }
}
