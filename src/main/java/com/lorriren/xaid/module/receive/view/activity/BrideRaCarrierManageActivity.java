/*
 * Hosts carrier management as tabs in a non-swiping view pager and reloads the carrier list from
 * the presenter each time the screen resumes. Each loaded list replaces softCarrierList and
 * re-attaches the adapter so the pages rebuild. Pages call onCarrierSelected to unbind a carrier.
 * A "carrierUnbind" result removes that entry from the list named by sourceType and tells the
 * registered page listener to refresh. Every exit path goes through goBackMain, which returns a
 * result to the caller and finishes.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveCarrierManageEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidCarrierManageAdapter;
import com.lorriren.xaid.module.receive.view.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import app.logging.ToastUtils;
import app.identity.callback.CarrierCallback;
import app.bridera.wallet.CarrierManagePresenter;
import app.api.endpoints.AppConfig2;

public class BrideRaCarrierManageActivity extends BaseMvpActivity<CarrierCallback, CarrierManagePresenter> implements CarrierCallback {
    public NoScrollViewPager viewPager;
    public TabLayout tabLayout;
    public FrameLayout titleBackLayout;
    public TextView titleText;
    public XaidCarrierManageAdapter pagerAdapter;
    /**
     * Index into the soft or hard list, removed as is when the unbind succeeds; selecting position
     * 1 removes the second entry.
     */
    public int selectedPosition;
    public String selectedCarrierId;
    public BrideRaReceiveCarrierManageEntity selectedCarrier;
    /**
     * Stays false until the first list arrives; onKeyDown handles back only once this is true.
     */
    public boolean dataLoaded;
    public OnCarrierDataChangeListener softCarrierListener;
    public OnCarrierDataChangeListener hardCarrierListener;
    public List<BrideRaReceiveCarrierManageEntity> softCarrierList = new ArrayList<>();
    public List<BrideRaReceiveCarrierManageEntity> hardCarrierList = new ArrayList<>();
    public String sourceType;
    public boolean needTimestampUpdate;

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_digital_identity_carrier_manage;
    }

    @Override
    public void onBackPressed() {
        goBackMain();
        // goBackMain already sets the result and finishes; super runs the default back handling
        // after it.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For other keys, or before data is loaded, this returns false without calling super, so
        // this method does not handle them.
        if (keyCode != KeyEvent.KEYCODE_BACK || !dataLoaded) {
            return false;
        }
        goBackMain();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume, including the first, so returning from another
        // screen refreshes it.
        loadCarrierList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            // Results are forwarded to every fragment of the support manager so pages that started
            // activities receive them.
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        readIntentData();
        setTitleText();
        viewPager.setNoScroll(true);
        pagerAdapter = new XaidCarrierManageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public CarrierManagePresenter createPresenter() {
        return new CarrierManagePresenter();
    }

    @Override
    public void bindListeners() {
        titleBackLayout.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View view, boolean isFastDoubleClick) {
        int viewId = view.getId();
        if (isFastDoubleClick) {
            return;
        }
        if (viewId == R.id.fl_title_back) {
            goBackMain();
        }
    }

    @Override
    public void initImmersiveBar() {
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidWhite);
        super.initImmersiveBar();
        titleBackLayout = findViewById(R.id.fl_title_back);
        titleText = findViewById(R.id.toolbar_title);
        viewPager = findViewById(R.id.xaid_digital_identity_carrier_manage_viewPager);
        tabLayout = findViewById(R.id.xaid_digital_identity_carrier_manage_tabLayout);
        dataLoaded = false;
    }

    @Override
    public void onCarrierCode(String code) {
        // A one-shot flag: it is cleared on the first code, and only then is startTime stamped,
        // and only when verifyEnabled is off.
        if (needTimestampUpdate) {
            needTimestampUpdate = false;
            if (!AppConfig2.verifyEnabled) {
                AppConfig2.startTime = System.currentTimeMillis();
            }
        }
        if ("carrierUnbind".equals(code)) {
            ToastUtils.showText("解绑成功");
            // Only sourceType values "fromSoftCarrier" and "fromHardCarrier" remove an entry; any
            // other value leaves both lists as they are.
            if ("fromSoftCarrier".equals(sourceType)) {
                softCarrierList.remove(selectedPosition);
                if (softCarrierListener != null) {
                    softCarrierListener.onCarrierDataChanged();
                }
            } else if ("fromHardCarrier".equals(sourceType)) {
                hardCarrierList.remove(selectedPosition);
                if (hardCarrierListener != null) {
                    hardCarrierListener.onCarrierDataChanged();
                }
            }
        }
    }

    @Override
    public void onCarrierList(List<BrideRaReceiveCarrierManageEntity> carriers, int count) {
        // The list reference is replaced rather than copied, and setting the adapter again makes
        // the pager rebuild its pages from it.
        softCarrierList = carriers;
        viewPager.setAdapter(pagerAdapter);
        dataLoaded = true;
    }

    @Override
    public void onCarrierError(String msg, String code, String id) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    @Override
    public void onCarrierState(String msg, String code, int state) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
        // A state message always ends the screen through goBackMain after the toast.
        goBackMain();
    }

    public void setOnSoftCarrierDataChangeListener(OnCarrierDataChangeListener listener) {
        softCarrierListener = listener;
    }

    public void setOnHardCarrierDataChangeListener(OnCarrierDataChangeListener listener) {
        hardCarrierListener = listener;
    }

    public final void readIntentData() {
        getIntent();
    }

    public final void loadCarrierList() {
        presenter.queryCarrierList(this, true, true, 0);
    }

    /**
     * Stores the selection for onCarrierCode, then asks the presenter to unbind; the type is kept
     * as selectedCarrierId and sent with the source.
     */
    public void onCarrierSelected(BrideRaReceiveCarrierManageEntity carrier, int position, String type, String source) {
        selectedPosition = position;
        selectedCarrierId = type;
        selectedCarrier = carrier;
        presenter.unbindCarrier(this, true, true, source, selectedCarrier, selectedCarrierId);
    }

    public final void goBackMain() {
        Intent intent = new Intent(this, BrideRaMainActivity.class);
        // The caller receives RESULT_OK (-1) with position 2 and bidStatus "1" before this screen
        // finishes.
        intent.putExtra("position", 2);
        intent.putExtra("bidStatus", "1");
        setResult(-1, intent);
        finish();
    }

    public final void setTitleText() {
        titleText.setText(getString(R.string.xaid_carrier_manage_title));
    }

    /**
     * Pages register through the two setters to be told when their list has lost an entry after an
     * unbind.
     */
    public interface OnCarrierDataChangeListener {
        void onCarrierDataChanged();
    }
}
