/*
 * Shows a bottom-anchored dialog with three linked wheels for choosing a province, a city and a
 * county. The constructor stores the data and inflates the layout, then onCreate sizes the window,
 * builds the wheels in initViews and positions them with restoreSelection. When the province or
 * city wheel changes, a delayed message goes to the WeakHandler, and onMessage refills the
 * lower-level lists. The shared restoring flag decides whether those refills jump to the saved
 * indices or to the first item. Done reports the current items to the listener.
 */
package com.lorriren.xaid.address;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorriren.xaid.R;
import com.lorriren.xaid.address.address.City;
import com.lorriren.xaid.address.address.County;
import com.lorriren.xaid.address.address.Province;
import com.lorriren.xaid.address.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import app.core.common.lib.utils.handler.WeakHandler;
import lib.common.kit.wheel.widget.OnWheelChangeListener;
import lib.common.kit.wheel.widget.OnWheelClickListener;
import lib.common.kit.wheel.widget.adapters.WheelTextAdapter;

public class CityPickerDialog extends Dialog implements WeakHandler.MessageListener {

    /**
     * Replaced by the constructor's list, which the province adapter and restoreSelection then
     * read directly.
     */
    public List<Province> provinces = new ArrayList<>();
    public Activity activity;

    public OnAreaSelectedListener listener;

    public WheelView provinceWheel;
    /**
     * The city and county lists are changed in place; their adapters read them on every call, so
     * each change must be followed by invalidateWheel.
     */
    public List<City> cities = new ArrayList<>();
    public WheelView cityWheel;
    public List<County> counties = new ArrayList<>();
    public WheelView countyWheel;
    public WeakHandler handler;
    public WheelTextAdapter provinceAdapter;
    public WheelTextAdapter cityAdapter;
    public WheelTextAdapter countyAdapter;
    // True while the initial selection is being restored; cleared once a wheel is clicked or changed.
    public boolean restoring;
    public Province selectedProvince;
    public City selectedCity;
    public County selectedCounty;
    /**
     * Indices computed by restoreSelection; onMessage applies them instead of 0 while restoring is
     * still true.
     */
    public int savedCityIndex;
    public int savedCountyIndex;

    public CityPickerDialog(Activity context, List<Province> provinces, Province selectedProvince, City selectedCity, County selectedCounty, OnAreaSelectedListener listener) {
        super(context, R.style.XaidAreaCodeDialog);

        this.activity = context;
        this.provinces = provinces;
        this.selectedProvince = selectedProvince;
        this.selectedCity = selectedCity;
        this.selectedCounty = selectedCounty;
        this.listener = listener;
        View contentView = getLayoutInflater().inflate(R.layout.xaid_dialog_city_picker, null);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.white);
        window.setWindowAnimations(R.style.XaidAnimBottom);
        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Stretches the window to the full display width and pins it to the bottom; the decor
        // padding is cleared below so the content reaches the screen edges.
        lp.width = display.getWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Created before initViews and restoreSelection because the wheel change listeners post to
        // it.
        handler = new WeakHandler(this);

        initViews();
        setCanceledOnTouchOutside(false);
        restoreSelection(selectedProvince, selectedCity, selectedCounty);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Each item is read from the wheel's current position; a level with an empty
                    // list reports null. The city can be a placeholder City when the province has
                    // no children.
                    Province province = provinces.size() > 0 ? provinces.get(provinceWheel.getCurrentItem()) : null;
                    City city = cities.size() > 0 ? cities.get(cityWheel.getCurrentItem()) : null;
                    County county = counties.size() > 0 ? counties.get(countyWheel.getCurrentItem()) : null;
                    listener.onAreaSelected(province, city, county);
                }
                dismiss();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each level is found by comparing codes with the given item, and stays at index 0 when no
     * code matches. When selectedProvince is null, the first province is used, so provinces must
     * then be non-empty.
     */
    public final void restoreSelection(Province selectedProvince, City selectedCity, County selectedCounty) {
        restoring = true;
        int provinceIndex = 0;
        // A non-null selection supplies its own children, not those of the matching list entry.
        Province showingProvince = selectedProvince;
        if (selectedProvince != null) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getCode().equals(selectedProvince.getCode())) {
                    provinceIndex = i;
                    break;
                }
            }
        } else {
            showingProvince = provinces.get(0);
        }
        cities.clear();
        cities.addAll(showingProvince.getChildren());
        // A placeholder keeps the city wheel and the county lookup below from working on an empty
        // list.
        if (cities.size() == 0) {
            cities.add(new City());
        }
        int cityIndex = 0;
        City showingCity = selectedCity;
        if (selectedCity != null) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getCode().equals(selectedCity.getCode())) {
                    cityIndex = i;
                    break;
                }
            }
        } else {
            showingCity = cities.get(0);
        }
        counties.clear();
        counties.addAll(showingCity.getChildren());
        if (counties.size() == 0) {
            counties.add(new County());
        }
        int countyIndex = 0;
        County showingCounty;
        if (selectedCounty != null) {
            for (int i = 0; i < counties.size(); i++) {
                if (counties.get(i).getCode().equals(selectedCounty.getCode())) {
                    countyIndex = i;
                    break;
                }
            }
        } else {
            showingCounty = counties.get(0);
        }
        // A change raised by these calls reaches onMessage while restoring is true, so the refill
        // keeps savedCityIndex and savedCountyIndex instead of resetting to 0.
        provinceWheel.setCurrentItem(provinceIndex, false);
        cityWheel.setCurrentItem(cityIndex, false);
        savedCityIndex = cityIndex;
        countyWheel.setCurrentItem(countyIndex, false);
        savedCountyIndex = countyIndex;
    }

    public final void initViews() {
        provinceWheel = (WheelView) findViewById(R.id.provinceWheel);
        cityWheel = (WheelView) findViewById(R.id.citiesWheel);
        countyWheel = (WheelView) findViewById(R.id.countiesWheel);

        // The three adapters differ only in the list they read; names come from getName on the
        // item at the wheel index.
        provinceAdapter = new WheelTextAdapter(activity, R.layout.xaid_wheel_text) {
            @Override
            public CharSequence getItemText(int index) {
                return provinces.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return provinces.size();
            }
        };
        cityAdapter = new WheelTextAdapter(activity, R.layout.xaid_wheel_text) {
            @Override
            public CharSequence getItemText(int index) {
                return cities.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return cities.size();
            }

        };
        countyAdapter = new WheelTextAdapter(activity, R.layout.xaid_wheel_text) {
            @Override
            public CharSequence getItemText(int index) {
                return counties.get(index).getName();
            }

            @Override
            public int getItemsCount() {
                return counties.size();
            }
        };

        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCyclic(false);
        provinceWheel.setVisibleItems(5);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCyclic(false);
        cityWheel.setVisibleItems(5);
        countyWheel.setViewAdapter(countyAdapter);
        countyWheel.setCyclic(false);
        countyWheel.setVisibleItems(5);

        OnWheelClickListener clickListener = new OnWheelClickListener() {

            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Any tap counts as user input, so later refills reset the lower wheels to their
                // first item.
                restoring = false;
                // Tapping a visible item that is not current scrolls the wheel to it, animated
                // with the duration argument 500.
                if (itemIndex != wheel.getCurrentItem()) {
                    wheel.setCurrentItem(itemIndex, true, 500);
                }
            }
        };

        provinceWheel.addClickingListener(clickListener);
        cityWheel.addClickingListener(clickListener);
        countyWheel.addClickingListener(clickListener);

        provinceWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, final int newValue) {
                // Dropping any pending message of this kind means a fast scroll is handled once.
                // For example, passing provinces 3, 4 and 5 within 50 ms reloads only for index 5.
                handler.removeMessages(11);
                Message message = Message.obtain();
                message.what = 11;
                message.arg1 = newValue;
                handler.sendMessageDelayed(message, 50);
                // Runs after the 50-delay reload, so a change made during restoration is processed
                // with restoring still true, and the flag is cleared only afterwards.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoring = false;
                    }
                }, 100);
            }
        });

        cityWheel.addChangingListener(new OnWheelChangeListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, final int newValue) {
                handler.removeMessages(12);
                Message message = Message.obtain();
                message.what = 12;
                message.arg1 = newValue;
                handler.sendMessageDelayed(message, 50);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restoring = false;
                    }
                }, 100);
            }
        });
    }

    // 11: province wheel changed, reload cities and counties; 12: city wheel changed, reload counties.
    @Override
    public void onMessage(Message msg) {
        // A delayed message can arrive after dismiss; it is ignored so the hidden wheels are not
        // touched.
        if (!isShowing()) {
            return;
        }

        switch (msg.what) {
            case 11:
                cities.clear();
                // arg1 carries the province wheel's new index from the change listener.
                cities.addAll(provinces.get(msg.arg1).getChildren());
                if (cities.size() == 0) {
                    cities.add(new City());
                }
                cityWheel.invalidateWheel(true);
                if (restoring) {
                    cityWheel.setCurrentItem(savedCityIndex, false);
                } else {
                    cityWheel.setCurrentItem(0, false);
                }
                counties.clear();
                // Counties are always taken from the first city here, and the county wheel goes to
                // 0. A later city change, message 12, replaces them.
                counties.addAll(cities.get(0).getChildren());
                countyWheel.invalidateWheel(true);
                countyWheel.setCurrentItem(0, false);
                break;

            case 12:
                counties.clear();
                // Unlike case 11, no placeholder is added, so a city without children leaves
                // counties empty and Done then reports a null county.
                counties.addAll(cities.get(msg.arg1).getChildren());
                countyWheel.invalidateWheel(true);
                if (restoring) {
                    countyWheel.setCurrentItem(savedCountyIndex, false);
                } else {
                    countyWheel.setCurrentItem(0, false);
                }
                break;
        }
    }

    /**
     * Receives the choice when Done is tapped; Cancel dismisses without calling it.
     */
    public interface OnAreaSelectedListener {
        public void onAreaSelected(Province province, City city, County county);
    }
}
