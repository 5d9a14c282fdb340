/*
 * Shows the authorization history of one app as tabbed pages for a chosen month, with a wheel
 * picker to change the month. onCreate2 sets the title and the current month, attaches an empty
 * pager and loads the history. loadHistory builds each request from the month shown in timeText,
 * historyId and termTypeName. queryType controls how onHistoryLoaded uses a response: 0 builds
 * tabs from termTypes, while 1 (set by filterHistory) and 2 (set by picking a month) forward the
 * response to the existing pages.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorriren.xaid.R;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.module.receive.bean.BrideRaHistoryEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;
import com.lorriren.xaid.module.receive.view.adapter.XaidFragmentAdapter;
import com.lorriren.xaid.module.receive.view.dialog.DateTimeWheelDialog;
import com.lorriren.xaid.module.receive.view.fragment.XaidAllAuthDataHistoryFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.AppConfig2;
import app.logging.ToastUtils;
import app.bridera.wallet.HistoryPresenter;
import identity.listener.HistoryListener;
import app.identity.callback.DigitalIdHistoryView;

public class BrideRaDataAuthHistoryActivity
    extends BaseMvpActivity<DigitalIdHistoryView, HistoryPresenter>
    implements DigitalIdHistoryView {

  private FrameLayout titleBackButton;
  private LinearLayout timeLayout;
  private TextView titleText;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TextView timeText;
  private XaidFragmentAdapter pagerAdapter;

  private String[] tabTitles;
  private List<Fragment> fragments = new ArrayList<>();

  private String appId;
  /**
   * Sent as historyId in every request; picking a month resets it to "0", and filterHistory sets
   * it to the id it is given.
   */
  private String historyId = "0";
  /**
   * 0 is the initial load, 1 a filter from filterHistory, 2 a month change; nothing sets it back
   * to 0.
   */
  private int queryType = 0;
  private DateTimeWheelDialog dateDialog;
  /**
   * Starts empty, so the first request sends an empty termEntypeName.
   */
  private String termTypeName = "";
  private BrideRaReceiveUserInfoEntity userInfo;

  @Override
  public void setupImmersiveBar() {
    setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
    super.setupImmersiveBar();
    titleBackButton = (FrameLayout) findViewById(R.id.fl_title_back);
    titleText = (TextView) findViewById(R.id.toolbar_title);
    viewPager = (ViewPager) findViewById(R.id.xaid_vp_auth_data);
    timeLayout = (LinearLayout) findViewById(R.id.xaid_ll_time);
    tabLayout = (TabLayout) findViewById(R.id.xaid_digital_identity_carrier_manage_tabLayout);
    timeText = (TextView) findViewById(R.id.xaid_tv_time);
  }

  @Override
  public void bindListeners() {
    titleBackButton.setOnClickListener(this);
    timeLayout.setOnClickListener(this);
  }

  @Override
  public void onPerfectClick(View view, boolean isFastClick) {
    int viewId = view.getId();
    if (isFastClick) {
      return;
    }
    if (viewId == R.id.fl_title_back) {
      setResult(Activity.RESULT_OK);
      finish();
    } else if (viewId == R.id.xaid_ll_time) {
      // The dialog is built on the first tap and then reused, so its preselected month is set only
      // once, when it is created.
      if (dateDialog == null) {
        dateDialog = createDateDialog("请选择日期");
      }
      dateDialog.show();
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.xaid_activity_data_auth_history_layout;
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    String title = getIntent().getStringExtra("title");
    titleText.setText(title + "-日志");
    appId = getIntent().getStringExtra("appId");
    // timeText holds "yyyy-MM"; getYearAndMonth and createDateDialog split it on "-", so it must
    // keep that shape.
    DateFormat sdf = new SimpleDateFormat("yyyy-MM");
    timeText.setText(sdf.format(new Date()));
    pagerAdapter = new XaidFragmentAdapter(getSupportFragmentManager(), fragments, tabTitles);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    userInfo = AppConfig2.userInfo;
    loadHistory();
  }

  @Override
  public HistoryPresenter createPresenter() {
    return new HistoryPresenter();
  }

  @Override
  public void onHistoryLoaded(BrideRaHistoryEntity historyInfo) {
    if (queryType == 0) {
      if (!TextUtils.isEmpty(historyInfo.getTermTypes())) {
        String[] terms = historyInfo.getTermTypes().split(",");
        tabTitles = new String[terms.length + 1];

        // These codes go to each page as "enTitle"; the "全部" page receives "全部" as its enTitle,
        // while its enTitles entry is "".
        String[] enTitles = new String[terms.length + 1];

        Fragment allAuthDataHistoryFragment = new XaidAllAuthDataHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("enTitle", "全部");
        bundle.putSerializable("historyEntity", historyInfo);
        bundle.putInt("id", 0);
        allAuthDataHistoryFragment.setArguments(bundle);
        fragments.add(allAuthDataHistoryFragment);

        tabTitles[0] = "全部";
        enTitles[0] = "";

        String[] tabInfo;
        for (int i = 0, len = terms.length; i < len; i++) {
          tabInfo = terms[i].split("\\|");
          tabTitles[i + 1] = tabInfo[1];
          enTitles[i + 1] = tabInfo[0];

          Fragment fragment = new XaidAllAuthDataHistoryFragment();
          Bundle bundle2 = new Bundle();
          bundle2.putString("enTitle", enTitles[i + 1]);
          bundle2.putSerializable("historyEntity", historyInfo);
          // The id is the page's index in fragments.
          bundle2.putInt("id", i + 1);
          fragment.setArguments(bundle2);
          fragments.add(fragment);
        }

        pagerAdapter.setData(fragments, tabTitles);
        viewPager.setOffscreenPageLimit(fragments.size());
      } else {
        // With empty termTypes the pager gets only the single "全部" page.
        showAllHistoryTab(historyInfo);
      }
    } else {
      // A filter that returns no histories replaces all pages with one "全部" page built from that
      // empty result; under queryType 2 an empty result is still forwarded.
      if (historyInfo.getHistories().size() == 0 && queryType == 1) {
        showAllHistoryTab(historyInfo);
        return;
      }
      // Each page must implement HistoryListener, or this cast fails.
      for (int i = 0, len = fragments.size(); i < len; i++) {
        ((HistoryListener) fragments.get(i)).onHistorySelected(historyInfo, queryType);
      }
    }
  }

  private void showAllHistoryTab(BrideRaHistoryEntity historyInfo) {
    tabTitles = new String[1];
    // Clearing first leaves the adapter with exactly one page, even when this replaces the tabs
    // built at the initial load.
    fragments.clear();
    Fragment allAuthDataHistoryFragment = new XaidAllAuthDataHistoryFragment();
    Bundle bundle = new Bundle();
    bundle.putString("enTitle", "全部");
    bundle.putSerializable("historyEntity", historyInfo);
    bundle.putInt("id", 0);
    allAuthDataHistoryFragment.setArguments(bundle);
    fragments.add(allAuthDataHistoryFragment);

    tabTitles[0] = "全部";
    String[] enTitles = new String[1];
    enTitles[0] = "";

    pagerAdapter.setData(fragments, tabTitles);
  }

  @Override
  public void onHistoryError(String errCode, String errMessage) {
    // When a filter fails, the first page is told to clear, which needs at least one page to
    // exist.
    if (queryType == 1) {
      ((HistoryListener) fragments.get(0)).onCleared();
    }
    if (!TextUtils.isEmpty(errMessage)) {
      ToastUtils.showText(errMessage);
    } else {
      ToastUtils.showText("服务器接口异常");
    }
  }

  private void loadHistory() {
    JSONObject historyParams = new JSONObject();
    try {
      historyParams.put("openId", userInfo.getOpenId());
      historyParams.put("authAppId", appId);
      historyParams.put("yearAndMonth", getYearAndMonth());
      historyParams.put("historyId", historyId);
      historyParams.put("termCount", "20");
      historyParams.put("termEntypeName", termTypeName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Only filter requests pass false as the first flag; the initial load and month changes pass
    // true.
    if (queryType != 1) {
      presenter.queryHistories(BrideRaDataAuthHistoryActivity.this, true, true, historyParams);
    } else {
      presenter.queryHistories(BrideRaDataAuthHistoryActivity.this, false, true, historyParams);
    }
  }

  /**
   * Switches to filter mode, so the response is forwarded to the pages and the tabs are not
   * rebuilt; type is not used.
   */
  public void filterHistory(int type, String typeName, int id) {
    queryType = 1;
    termTypeName = typeName;
    historyId = id + "";
    loadHistory();
  }

  /**
   * Drops the dash, so text of the form "YYYY-MM" becomes "YYYYMM".
   */
  private String getYearAndMonth() {
    String ymData = timeText.getText().toString().trim();
    String[] split = ymData.split("-");
    String yymm = split[0] + split[1];
    return yymm;
  }


  /**
   * The allowed range runs from the first day of 2010 at 00:00 to today at 23:59; the year and
   * month lines keep their current values.
   */
  private DateTimeWheelDialog createDateDialog(String title) {
    Calendar minCalendar = Calendar.getInstance();
    minCalendar.set(Calendar.YEAR, 2010);
    minCalendar.set(Calendar.MONTH, 0);
    minCalendar.set(Calendar.DAY_OF_MONTH, 1);
    minCalendar.set(Calendar.HOUR_OF_DAY, 0);
    minCalendar.set(Calendar.MINUTE, 0);
    Date minDate = minCalendar.getTime();

    Calendar maxCalendar = Calendar.getInstance();
    maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
    maxCalendar.set(Calendar.MONTH, maxCalendar.get(Calendar.MONTH));
    maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
    maxCalendar.set(Calendar.MINUTE, 59);
    Date maxDate = maxCalendar.getTime();

    DateTimeWheelDialog dateTimePickerDialog = new DateTimeWheelDialog(
        BrideRaDataAuthHistoryActivity.this);
    dateTimePickerDialog.show();// 别忘了show！！！
    dateTimePickerDialog.setTitle(title);
    dateTimePickerDialog.setMode(1);
    dateTimePickerDialog.setNegativeButton("取消", null);
    dateTimePickerDialog.setPositiveButton("确定", new DateTimeWheelDialog.DateSelectListener() {
      @Override
      public boolean onDateSelected(View v, Date date) {
        //将选中的日期转字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        String newDate = sdf.format(date);

        // The picked month becomes the new request month, and historyId goes back to "0" before
        // the reload.
        timeText.setText(newDate);
        queryType = 2;
        historyId = "0";
        loadHistory();
        return false;
      }
    });
    dateTimePickerDialog.setDateRange(minDate, maxDate, true);
    Calendar calendar = Calendar.getInstance();
    String currentTime = timeText.getText().toString();
    Date defaultDate;
    // timeText is filled in onCreate2, so the else branch normally runs; it subtracts 1 because
    // Calendar months start at 0, so "..-05" selects MONTH 4.
    if (TextUtils.isEmpty(currentTime)) {
      calendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
      calendar.set(Calendar.MONTH, maxCalendar.get(Calendar.MONTH));
      defaultDate = calendar.getTime();
    } else {
      String[] time = currentTime.split("-");
      calendar.set(Calendar.YEAR, Integer.parseInt(time[0]));
      calendar.set(Calendar.MONTH, Integer.parseInt(time[1]) - 1);
      defaultDate = calendar.getTime();
    }
    dateTimePickerDialog.setSelectedDate(defaultDate);
    return dateTimePickerDialog;
  }
}
