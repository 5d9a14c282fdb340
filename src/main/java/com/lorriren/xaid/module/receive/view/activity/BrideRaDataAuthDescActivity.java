/*
 * Shows the data descriptions of one authorized app as tabbed pages, and lets the user switch a
 * special authorization for that app on or off. onCreate2 reads the title and appId extras,
 * attaches an empty pager adapter to the tabs and asks the presenter for the auth data.
 * onAuthAppItem builds the pages from the first response and forwards later responses to those
 * pages, then queries the special-auth status. onSpecialAuth redraws the switch row, a tap on the
 * switch submits the opposite state, and setSpecialAuthLoading reloads the data after an update.
 * The settings row opens a popup whose history entry starts the history screen.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaAuthAppItemEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaSpecialAuthEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidFragmentAdapter;
import com.lorriren.xaid.module.receive.view.fragment.XaidAllAuthDataDescFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import dialog.AlertDialogs;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import app.bridera.wallet.AuthDataPresenter;
import identity.listener.AuthAppListener;
import app.identity.callback.DigitalIdSpecialAuthView;

public class BrideRaDataAuthDescActivity extends BaseMvpActivity<DigitalIdSpecialAuthView, AuthDataPresenter>
    implements DigitalIdSpecialAuthView {

  /**
   * Value of isSpecialShow that keeps the special-permission row shown; the field starts with it,
   * so the first onAuthAppItem always queries the special-auth status.
   */
  private static final String SPECIAL_SHOW_VISIBLE = "1";

  private FrameLayout titleBackButton;
  private TextView titleText;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private XaidFragmentAdapter pagerAdapter;

  private LinearLayout authSettingLayout;
  private RelativeLayout specialPermissionsLayout;
  private TextView specialPermissionsText;
  private ImageView specialPermissionsSwitch;

  /**
   * Pages in tab order: index 0 is always the "全部" page, and each later index matches the
   * tabTitles entry at the same index.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private String[] tabTitles;

  private String title;
  private String appId;

  /**
   * Set by the first item so the pages are created only once; it is never reset, so termTypes in
   * later responses never rebuild the tabs.
   */
  private boolean termsLoaded;
  /**
   * Holds "1" or "0" from onSpecialAuth; it stays null until the first status arrives, and while
   * it is null a tap on the switch does nothing.
   */
  private String isSpecialAuth;
  private String isSpecialShow = SPECIAL_SHOW_VISIBLE;
  private String showSpecialContent;

  /**
   * Copied from AppConfig2.userInfo in onCreate2; every request builder reads its openId, so no
   * request may be built before onCreate2.
   */
  private BrideRaReceiveUserInfoEntity userInfo;

  @Override
  public void bindListeners() {
    titleBackButton.setOnClickListener(this);
    authSettingLayout.setOnClickListener(this);
    specialPermissionsSwitch.setOnClickListener(this);
  }

  @Override
  public void onSpecialAuthError(String errCode, String errMessage) {
    if (!TextUtils.isEmpty(errMessage)) {
      ToastUtils.showText(errMessage);
    } else {
      ToastUtils.showText("服务器接口异常");
    }
  }

  @Override
  public void setupImmersiveBar() {
    setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
    super.setupImmersiveBar();
    // Views are looked up here, so bindListeners and onCreate2 depend on this running first.
    titleBackButton = (FrameLayout) findViewById(R.id.fl_title_back);
    titleText = (TextView) findViewById(R.id.toolbar_title);
    viewPager = (ViewPager) findViewById(R.id.xaid_vp_auth_data);
    tabLayout = (TabLayout) findViewById(R.id.xaid_digital_identity_carrier_manage_tabLayout);
    authSettingLayout = (LinearLayout) findViewById(R.id.xaid_ll_auth_setting);
    specialPermissionsSwitch = (ImageView) findViewById(R.id.xaid_szsf_special_permissions_setting_iv);
    specialPermissionsLayout = (RelativeLayout) findViewById(R.id.xaid_rl_szsf_permissions_special);
    specialPermissionsText = (TextView) findViewById(R.id.xaid_tv_permissions_special);
  }

  /**
   * Asks only for the "custom_segment" scene; if building the JSON fails, the stack trace is
   * logged and no request is sent.
   */
  private void querySpecialAuthStatus() {
    try {
      JSONObject specialAuthParams = new JSONObject();
      specialAuthParams.put("openId", userInfo.getOpenId());
      specialAuthParams.put("authAppId", appId);
      JSONArray scenes = new JSONArray();
      scenes.put("custom_segment");
      specialAuthParams.put("scenes", scenes);
      presenter.querySpecialAuth(BrideRaDataAuthDescActivity.this, false, true, specialAuthParams);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The JSONException is caught before the presenter call, so the request is still sent, with only
   * the fields put before the failure.
   */
  private void loadAuthData(boolean showLoading) {
    JSONObject authAppParams = new JSONObject();
    try {
      authAppParams.put("openId", userInfo.getOpenId());
      authAppParams.put("authAppId", appId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    presenter.queryAuthData(BrideRaDataAuthDescActivity.this, showLoading, false, authAppParams);
  }

  /**
   * Public, so callers outside this activity can refresh the auth data without the loading flag
   * set.
   */
  public void reloadAuthData() {
    loadAuthData(false);
  }

  @Override
  public void onPerfectClick(View view, boolean isFastClick) {
    int viewId = view.getId();
    // Repeated fast taps are dropped before any branch runs.
    if (isFastClick) {
      return;
    }
    if (viewId == R.id.fl_title_back) {
      // -1 equals Activity.RESULT_OK.
      setResult(-1);
      finish();
    } else if (viewId == R.id.xaid_ll_auth_setting) {
      // A new popup is built on every tap and shown 60 pixels to the left of the settings row's
      // lower-left corner.
      PopupWindow popupMenu = new PopupWindow();
      View menuView = LayoutInflater.from(BrideRaDataAuthDescActivity.this).inflate(R.layout.xaid_popup_menu_layout, null, false);
      popupMenu.setContentView(menuView);
      TextView historyBtn = (TextView) menuView.findViewById(R.id.xaid_tv_history_btn);
      historyBtn.setOnClickListener(v -> BrideRaDataAuthDescActivity.this.openHistory(v));
      popupMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupMenu.setOutsideTouchable(true);
      popupMenu.showAsDropDown(authSettingLayout, -60, 0);
    } else if (viewId == R.id.xaid_szsf_special_permissions_setting_iv) {
      // "1" means the app is authorized, so a tap revokes at once; "0" opens a dialog and grants
      // only on confirm; any other value, null included, ignores the tap.
      if ("1".equals(isSpecialAuth)) {
        submitSpecialAuth(false);
      } else if ("0".equals(isSpecialAuth)){
          AlertDialogs.showSpecialAuthDialog(BrideRaDataAuthDescActivity.this, title, showSpecialContent,
              "《用户个人数据信息授权协议》", "授权", "取消", new AlertDialogs.ConfirmCancelListener() {
            @Override
            public void onConfirm() {
              submitSpecialAuth(true);
            }
            @Override
            public void onCancel() {
            }
          },new AlertDialogs.AgreementClickListener(){
            @Override
            public void onAgreementClick() {

            }
          });
      }
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.xaid_activity_data_auth_desc_layout;
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    title = getIntent().getStringExtra("title");
    titleText.setText(title);
    appId = getIntent().getStringExtra("appId");

    // tabTitles is still null and fragments is empty here; the real pages reach the adapter later
    // through setData in onAuthAppItem.
    pagerAdapter = new XaidFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);

    userInfo = AppConfig2.userInfo;

    loadAuthData(true);
  }

  @Override
  public AuthDataPresenter createPresenter() {
    return new AuthDataPresenter();
  }

  /**
   * The first item builds the tabs once; later items are forwarded to the existing
   * pages.
   */
  @Override
  public void onAuthAppItem(BrideRaAuthAppItemEntity authAppItem) {
    if (!termsLoaded) {
      // termTypes is a comma list of "code|label" pairs; for example "a|A,b|B" gives the tabs 全部,
      // A and B, whose pages get the titles "a" and "b".
      String termTypes = authAppItem.getTermTypes();
      if (!TextUtils.isEmpty(termTypes)) {
        termsLoaded = true;
        String[] terms = termTypes.split(",");
        tabTitles = new String[terms.length + 1];
        tabTitles[0] = "全部";
        Fragment allAuthDataDescFragment = new XaidAllAuthDataDescFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("authAppItem", authAppItem);
        bundle.putSerializable("title", "全部");
        bundle.putString("authAppId", appId);
        allAuthDataDescFragment.setArguments(bundle);
        fragments.add(allAuthDataDescFragment);

        String[] tabInfo;
        for (int i = 0, len = terms.length; i < len; i++) {
          tabInfo = terms[i].split("\\|");
          tabTitles[i + 1] = tabInfo[1];
          Bundle bundle2 = new Bundle();
          bundle2.putSerializable("authAppItem", authAppItem);
          bundle2.putSerializable("title", tabInfo[0]);
          bundle2.putString("authAppId", appId);
          Fragment fragment = new XaidAllAuthDataDescFragment();
          fragment.setArguments(bundle2);
          fragments.add(fragment);
        }

        pagerAdapter.setData(fragments, tabTitles);
      } else {
        // With empty termTypes only the single "全部" page is built.
        termsLoaded = true;
        tabTitles = new String[1];
        tabTitles[0] = "全部";
        Fragment allAuthDataDescFragment = new XaidAllAuthDataDescFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("authAppItem", authAppItem);
        bundle.putSerializable("title", "全部");
        bundle.putString("authAppId", appId);
        allAuthDataDescFragment.setArguments(bundle);
        fragments.add(allAuthDataDescFragment);

        pagerAdapter.setData(fragments, tabTitles);
      }
    } else {
      // Each existing page must implement AuthAppListener, or this cast fails.
      for (int i = 0, len = fragments.size(); i < len; i++) {
        ((AuthAppListener) fragments.get(i)).onAuthAppSelected(authAppItem);
      }
    }

    // Keeps every page alive off-screen; with three pages, for example, the limit is 3.
    viewPager.setOffscreenPageLimit(fragments.size());

    // After onSpecialAuth has stored "0", later responses skip the status query and only dismiss
    // the loading.
    if (SPECIAL_SHOW_VISIBLE.equals(isSpecialShow)) {
      querySpecialAuthStatus();
    } else {
      SignVerifier.getInstance().dismissLoading();
    }

  }

  private void openHistory(View view) {
    Intent intent = new Intent(BrideRaDataAuthDescActivity.this, BrideRaDataAuthHistoryActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("appId", appId);
    startActivity(intent);
  }

  /**
   * Stores the three values a switch tap depends on; any isSpecialShow other than "0", null
   * included, shows the row, and any isSpecialAuth other than "0" draws the switch as on.
   */
  @Override
  public void onSpecialAuth(BrideRaSpecialAuthEntity specialAuth) {
    isSpecialAuth = specialAuth.getIsSpecialAuth();
    isSpecialShow = specialAuth.getIsSpecialShow();
    showSpecialContent = specialAuth.getShowSpecialContent();
    if ("0".equals(isSpecialShow)) {
      specialPermissionsLayout.setVisibility(View.GONE);
    } else {
      specialPermissionsLayout.setVisibility(View.VISIBLE);
    }
    if ("0".equals(isSpecialAuth)) {
      specialPermissionsSwitch.setImageResource(R.mipmap.xaid_switch_off);
    } else {
      specialPermissionsSwitch.setImageResource(R.mipmap.xaid_switch_on);
    }
    specialPermissionsText.setText(specialAuth.getShowSpecialContent());
  }

  @Override
  public void onSpecialAuthUpdateFailed(String code, String message) {
    if (!TextUtils.isEmpty(message)) {
      ToastUtils.showText(message);
    } else {
      ToastUtils.showText("服务器接口异常");
    }
  }

  /**
   * isEnable is "1" to grant and "0" to revoke, and requredAuth is also passed to the presenter as
   * a separate argument.
   */
  private void submitSpecialAuth(final boolean requredAuth) {
    try {
      JSONObject specialObject = new JSONObject();
      specialObject.put("openId", userInfo.getOpenId());
      specialObject.put("authAppId", appId);
      specialObject.put("isEnable", requredAuth ? "1" : "0");
      specialObject.put("scene", "custom_segment");
      presenter.updateSpecialAuth(this, true, false, requredAuth, specialObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reloads the auth data without the loading flag, then shows a toast that matches the direction
   * of the change.
   */
  @Override
  public void setSpecialAuthLoading(boolean requredAuth) {
    loadAuthData(false);
    if(requredAuth){
      ToastUtils.showText("授权成功");
    }else {
      ToastUtils.showText("取消授权");
    }
  }


}
