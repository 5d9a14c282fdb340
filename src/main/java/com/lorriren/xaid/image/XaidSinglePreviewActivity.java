/*
 * Shows one image passed in the launching intent as a base64 string extra under the key "base64":
 * it is decoded to a Bitmap, re-encoded as PNG bytes and handed to an IntensifyImageView as an
 * input stream. A SeekBar and the view's scale are kept in step both ways. Dragging the bar maps
 * its progress linearly onto a scale from the view's minimum up to minimum plus scaleRange. Each
 * scale change reported back through ʻ updates the text and moves the bar. Views are looked up in
 * setupImmersiveBar, and bindListeners registers this activity as the click, seek and scale
 * listener.
 */
package com.lorriren.xaid.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import app.ui.mvp.BasePresenter;
import ewallet.sdk.common.ui.image.BitmapUtils;
import app.logging.ToastUtils;

/**
 * 单张图片预览页面
 */
public class XaidSinglePreviewActivity extends BaseMvpActivity implements IntensifyImage.u2bd, SeekBar.OnSeekBarChangeListener {

    public FrameLayout titleBackView;
    public TextView toolbarTitle;
    public IntensifyImageView intensifyImageView;
    public TextView currentScaleText;
    public SeekBar scaleSeekBar;
    public String base64Data;
    /**
     * Width of the scale span the seek bar covers above the view's minimum scale; both conversion
     * directions use it, so they stay inverses of each other.
     */
    public float scaleRange = 10000.0F;

    @Override
    public void setupImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        titleBackView = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        findViewById(R.id.ll_root);
        intensifyImageView = (IntensifyImageView) findViewById(R.id.intensify_image);
        ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.vs_switcher);
        currentScaleText = (TextView) findViewById(R.id.tv_cur_scale);
        TextView minScaleText = (TextView) findViewById(R.id.tv_min_scale);
        TextView maxScaleText = (TextView) findViewById(R.id.tv_max_scale);
        scaleSeekBar = (SeekBar) findViewById(R.id.sb_scale);
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_image_single_preview;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }


    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // Must run before decoding, since it is what fills base64Data.
        readBase64FromIntent();
        toolbarTitle.setText("");
        Bitmap bitmap = BitmapUtils.fromBase64(base64Data);
        byte[] pngBytes = toPngBytes(bitmap);
        InputStream inputStream = toInputStream(pngBytes);
        intensifyImageView.setImage(inputStream);
    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The quality argument of 100 is ignored by the lossless PNG encoder; the whole encoded
        // image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    public final void readBase64FromIntent() {
        base64Data = getIntent().getStringExtra("base64");
    }

    @Override
    public void bindListeners() {
        titleBackView.setOnClickListener(this);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        intensifyImageView.setOnScaleChangeListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean isFastClick) {
        int id = v.getId();

        // Fast repeated clicks are dropped before any id is checked, the back button included.
        if (isFastClick) {
            //快速点击
            return;
        }

        if (id == R.id.fl_title_back) {
            finish();
            return;
        }

        // Clicks other than back go on only when NetworkUtils.ʽ() returns true; otherwise a toast
        // is shown and handling stops.
        if (!NetworkUtils.ʽ()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags set the scale; setProgress called from ʻ reports fromUser as false, so
        // it does not feed back into setScale. Example: progress 50 of max 100 with minimum scale
        // 1 gives 0.5 * 10000 + 1 = 5001.
        if (fromUser) {
            intensifyImageView.setScale(progress * 1.0F / scaleSeekBar.getMax() * scaleRange + intensifyImageView.getMinimumScale());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void ʻ(float newScale) {
        currentScaleText.setText(String.format(Locale.CHINA, "缩放值：%f", newScale));
        // Inverse of the mapping in onProgressChanged, read from the view's current scale: scale
        // 5001 with minimum 1 and max 100 gives round(5000 / 10000 * 100) = 50.
        int newProgress = Math.round((intensifyImageView.getScale() - intensifyImageView.getMinimumScale()) / scaleRange * scaleSeekBar.getMax());
        // A scale below the minimum, or above minimum plus scaleRange, would give a progress
        // outside 0..max, so the value is clamped to that range.
        newProgress = Math.min(Math.max(newProgress, 0), scaleSeekBar.getMax());
        scaleSeekBar.setProgress(newProgress);
    }
}
