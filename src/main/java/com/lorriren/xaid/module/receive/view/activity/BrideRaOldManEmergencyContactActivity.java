/*
 * Shows and edits a person's emergency contact. On create it loads the saved contact from the
 * server and fills the form, and it parses the province/city/county list from a bundled JSON asset
 * in the background. The relation is kept on screen as a label and mapped to the codes "0" to "4"
 * when loading and when saving. The area is kept twice: as joined display text in areaView and as
 * a comma-separated value in areaValue, and only areaValue is sent. Saving checks each field in a
 * fixed order, then posts the contact with contactType, which records whether the server already
 * returned any contact data. Both requests send the openId chosen by AppConfig2.verifyEnabled.
 */
package com.lorriren.xaid.module.receive.view.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriren.xaid.R;
import com.lorriren.xaid.address.CityPickerDialog;
import com.lorriren.xaid.address.address.City;
import com.lorriren.xaid.address.address.County;
import com.lorriren.xaid.address.address.Province;
import com.lorriren.xaid.common.config.AppConfig;
import com.lorriren.xaid.common.mvp.BaseMvpActivity;
import com.lorriren.xaid.common.utils.xaid.NetworkUtils;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveUserInfoEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import app.identity.auth.SignVerifier;
import pay.popup.OldmanTypePopup;
import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.ui.mvp.BasePresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.logging.LogUtils2;
import app.logging.ToastUtils;
import app.validation.ValidateUtils;
import app.core.lib.task.callback.AsyncCallback;

public class BrideRaOldManEmergencyContactActivity extends BaseMvpActivity {

    public FrameLayout titleBackLayout;
    public TextView toolbarTitle;
    public EditText contactNameInput;
    public EditText contactPhoneInput;
    public TextView relationView;
    public TextView areaView;
    public TextView saveButton;
    public EditText areaDetailInput;
    public LinearLayout relationContentLayout;
    public LinearLayout areaContentLayout;

    /**
     * Index of the chosen relation in the picker list, where the list position equals the relation
     * code; -1 means nothing has been chosen yet and is passed to the popup as is.
     */
    public int relationIndex = -1;
    public OldmanTypePopup relationPicker;
    /**
     * Taken from AppConfig2.userInfo in onCreate2 and read by both requests for the openId, so it
     * must be set before loadEmergencyContact runs.
     */
    public BrideRaReceiveUserInfoEntity userInfo;
    public CityPickerDialog cityPicker;
    /**
     * Stays empty until the background asset load succeeds with at least one province;
     * showCityPicker uses its size to decide whether it can open.
     */
    public List<Province> provinces = new ArrayList<>();
    /**
     * Becomes "1" once the server returns any non-empty contact field, and "0" otherwise; it is
     * sent as the "type" of the save request.
     */
    public String contactType = "0";
    /**
     * Comma-separated area sent on save, for example "A,B,C" for province A, city B and county C,
     * while areaView shows "ABC". It stays null until the server returns an area or the user picks
     * one.
     */
    public String areaValue;

    @Override
    public void setupImmersiveBar() {
        // The immersive settings are applied before the superclass call, and the views are looked
        // up here, so they are bound before onCreate2 writes to toolbarTitle and the other views.
        setImmersiveConfig(true, R.id.xaid_status_view, R.color.xaidColorTransparent);
        super.setupImmersiveBar();
        titleBackLayout = (FrameLayout) findViewById(R.id.fl_title_back);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        contactNameInput = (EditText) findViewById(R.id.xaid_oldman_emergency_contact_username);
        contactPhoneInput = (EditText) findViewById(R.id.xaid_oldman_emergency_contact_phone);
        relationView = (TextView) findViewById(R.id.xaid_oldman_emergency_contact_relationship);
        areaView = (TextView) findViewById(R.id.xaid_oldman_emergency_contact_area);
        saveButton = (TextView) findViewById(R.id.xaid_oldman_emergency_contact_save);
        areaDetailInput = (EditText) findViewById(R.id.xaid_oldman_emergency_contact_area_detail);
        relationContentLayout = (LinearLayout) findViewById(R.id.xaid_oldman_emergency_contact_relationship_content);
        areaContentLayout = (LinearLayout) findViewById(R.id.xaid_oldman_emergency_contact_area_content);
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.xaid_activity_oldman_lost_emergency_contact;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // userInfo must be assigned before loadEmergencyContact, which reads it to build the
        // request.
        userInfo = AppConfig2.userInfo;
        toolbarTitle.setText(getString(R.string.xaid_oldman_emergency_contact));
        // Gray marks relation and area as not yet filled; the load callback turns them black if
        // the server has values.
        relationView.setTextColor(Color.parseColor("#999999"));
        areaView.setTextColor(Color.parseColor("#999999"));
        loadEmergencyContact(this);


        // Load the area list from assets in the background
        if (provinces.size() <= 0) {
            // The Callable runs the parsing and the AsyncCallback receives its result. Parse
            // errors are caught inside call, so a bad or missing asset arrives as an empty list in
            // onSuccess, not in onError.
            AppConfig.INSTANCE.getExecutor().execute(new Callable<ArrayList<Province>>() {
                @Override
                public ArrayList<Province> call() throws Exception {
                    ArrayList<Province> providerArr = new ArrayList<>();
                    InputStream in = null;
                    try {
                        in = getResources().getAssets().open("area-code.json");
                        // The buffer is sized from available() and filled with one read call, and
                        // the bytes are decoded as UTF-8 before Gson maps them to Province
                        // objects.
                        int size = in.available();
                        byte[] buffer = new byte[size];
                        in.read(buffer);
                        String json = new String(buffer, "UTF-8");
                        providerArr.addAll(new Gson().fromJson(json, new TypeToken<List<Province>>() {
                        }.getType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                // ignore
                            }
                        }
                    }

                    return providerArr;
                }
            }, new AsyncCallback<ArrayList<Province>>() {
                @Override
                public void onSuccess(ArrayList<Province> provinceList) {
                    // An empty result keeps the previous list, so a failed load leaves provinces
                    // empty and the area picker stays closed.
                    if (provinceList.size() > 0) {
                        provinces = provinceList;
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    LogUtils2.describeError(throwable.getMessage(), throwable);
                }
            });
        }
    }

    public final void loadEmergencyContact(final Context context) {
        try {
            JSONObject obj = new JSONObject();
            // When verification is on, the contact is stored under the other person's openId;
            // otherwise it uses the user's own. The save request makes the same choice, so both
            // requests address the same record.
            if (AppConfig2.verifyEnabled) {
                obj.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                obj.put("openId", userInfo.getOpenId());
            }


            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.personLinkMsg, obj, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject obj, JSONObject json) {
                    // A null data object means the server has no contact, so a later save is sent
                    // with type "0".
                    if (obj == null) {
                        contactType = "0";
                    } else {
                        String urgentName = obj.optString("urgentName");
                        String urgentPhone = obj.optString("urgentPhone");
                        String relation = obj.optString("urgentRelation");
                        // Codes 0 to 4 map to parents, children, siblings, other and spouse, in
                        // the same order as the picker list. Any other non-empty code turns the
                        // text black but leaves the label unchanged.
                        if (TextUtils.isEmpty(relation)) {
                            relationView.setTextColor(Color.parseColor("#999999"));
                        } else {
                            relationView.setTextColor(Color.parseColor("#000000"));
                        }
                        if ("0".equals(relation)) {
                            relationView.setText("父母");
                        } else if ("1".equals(relation)) {
                            relationView.setText("子女");
                        } else if ("2".equals(relation)) {
                            relationView.setText("兄弟姐妹");
                        } else if ("3".equals(relation)) {
                            relationView.setText("其他");
                        } else if ("4".equals(relation)) {
                            relationView.setText("夫妻");
                        }
                        String urgentArea = obj.optString("urgentArea");
                        String urgentDetailAddress = obj.optString("urgentDetailAddress");

                        if (!TextUtils.isEmpty(urgentName)) {
                            contactNameInput.setText(urgentName);
                        }
                        if (!TextUtils.isEmpty(urgentPhone)) {
                            contactPhoneInput.setText(urgentPhone);
                        }
                        if (!TextUtils.isEmpty(urgentArea)) {
                            areaView.setTextColor(Color.parseColor("#000000"));
                            // The stored area is comma-joined; the pieces are concatenated for
                            // display. For example, "A,B,C" is shown as "ABC", while areaValue
                            // keeps "A,B,C" for saving.
                            String[] areaSplit = urgentArea.split(",");
                            String ars = "";
                            for (String item : areaSplit) {
                                ars = ars + item;
                            }
                            areaView.setText(ars);
                            areaValue = urgentArea;
                        } else {
                            areaView.setTextColor(Color.parseColor("#999999"));
                        }
                        if (!TextUtils.isEmpty(urgentDetailAddress)) {
                            areaDetailInput.setText(urgentDetailAddress);
                        }


                        // Any one non-empty field among the five marks the contact as existing.
                        // For example, a response with only urgentPhone set still gives "1".
                        if (TextUtils.isEmpty(urgentName) && TextUtils.isEmpty(urgentPhone) && TextUtils.isEmpty(relation) && TextUtils.isEmpty(urgentArea) && TextUtils.isEmpty(urgentDetailAddress)) {
                            contactType = "0";
                        } else {
                            contactType = "1";
                        }
                    }
                }

                @Override
                public void onError(String code, String msg) {
                    showErrorToast(code, msg);
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public final void saveEmergencyContact(final Context context, String oldmanType, String urgentName, String urgentPhone, String
            urgentRelation, String urgentArea, String urgentDetailAddress) {
        try {
            JSONObject obj = new JSONObject();
            if (AppConfig2.verifyEnabled) {
                obj.put("openId", userInfo.getOtherPersonOpenId());
            } else {
                obj.put("openId", userInfo.getOpenId());
            }

            // oldmanType carries contactType, telling the server whether a contact already existed
            // when the screen loaded.
            obj.put("type", oldmanType);
            obj.put("urgentName", urgentName);
            obj.put("urgentPhone", urgentPhone);
            obj.put("urgentRelation", urgentRelation);
            obj.put("urgentArea", urgentArea);
            obj.put("urgentDetailAddress", urgentDetailAddress);


            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.personLinkMsgSave, obj, null, new SignVerifier.ObjectCallback() {
                @Override
                public void onSuccess(JSONObject data, JSONObject json) {
                    // Only a toast follows success; the form and contactType stay as they were.
                    ToastUtils.showText("保存成功");
                }

                @Override
                public void onError(String code, String msg) {
                    showErrorToast(code, msg);
                }
            });
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void bindListeners() {
        // All four views route to onPerfectClick through the activity, which tells them apart by
        // view id.
        titleBackLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        relationContentLayout.setOnClickListener(this);
        areaContentLayout.setOnClickListener(this);
    }

    @Override
    public void onPerfectClick(View v, boolean fastClick) {
        int id = v.getId();

        // Rapid repeat taps are dropped before any other check.
        if (fastClick) {
            return;
        }

        // The connectivity check comes before the id dispatch, so every handled click, the back
        // button included, is refused while offline.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showText("网络异常，请稍后重试");
            return;
        }

        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.xaid_oldman_emergency_contact_save) {
            String urgentName = contactNameInput.getText().toString().trim();
            String urgentPhone = contactPhoneInput.getText().toString().trim();
            String relation = relationView.getText().toString().trim();
            String urgentArea = areaView.getText().toString().trim();
            String urgentDetailAddress = areaDetailInput.getText().toString().trim();

            // Checks run in a fixed order (name, phone, phone format, relation, area, detail
            // address), and the first failure shows its toast and stops the save.
            if (TextUtils.isEmpty(urgentName)) {
                ToastUtils.showText("请输入姓名");
                return;
            }
            if (TextUtils.isEmpty(urgentPhone)) {
                ToastUtils.showText("请输入手机号");
                return;
            }

            if (!ValidateUtils.isMobileNumber(urgentPhone)) {
                ToastUtils.showText("手机号码错误");
                return;
            }

            // The relation text still equals its prompt string when nothing has been chosen, so
            // this comparison detects a missing choice.
            if ("选择与本人关系".equals(relation)) {
                ToastUtils.showText("请选择与本人关系");
                return;
            }
            // Maps the shown label back to the code stored on the server. A label not in the list
            // falls back to "0".
            String relationId = "0";
            if ("父母".equals(relation)) {
                relationId = "0";
            } else if ("子女".equals(relation)) {
                relationId = "1";
            } else if ("兄弟姐妹".equals(relation)) {
                relationId = "2";
            } else if ("其他".equals(relation)) {
                relationId = "3";
            } else if ("夫妻".equals(relation)) {
                relationId = "4";
            }

            // The area text still equals its prompt string when no area has been chosen, so this
            // comparison detects a missing choice.
            if ("省、市、区".equals(urgentArea)) {
                ToastUtils.showText("请选择地区");
                return;
            }

            if (TextUtils.isEmpty(urgentDetailAddress)) {
                ToastUtils.showText("请输入详细地址");
                return;
            }

            // areaValue, not the trimmed display text, is sent as the area. It comes either from
            // the server's urgentArea or from the last picker selection.
            saveEmergencyContact(this, contactType, urgentName, urgentPhone, relationId, areaValue, urgentDetailAddress);
        } else if (id == R.id.xaid_oldman_emergency_contact_relationship_content) {
            applyStatusBarFix((Activity) this);
            // The list order defines the codes: position 0 is parents, up to position 4 for
            // spouse, matching the mapping used on load and save.
            final List<String> relationList = new ArrayList<>();
            relationList.add("父母");
            relationList.add("子女");
            relationList.add("兄弟姐妹");
            relationList.add("其他");
            relationList.add("夫妻");

            String relation = relationView.getText().toString();

            // Syncs the index with the current label, so the popup highlights the relation that
            // was loaded from the server. If the label matches none, the previous index, initially
            // -1, is kept.
            if ("父母".equals(relation)) {
                relationIndex = 0;
            } else if ("子女".equals(relation)) {
                relationIndex = 1;
            } else if ("兄弟姐妹".equals(relation)) {
                relationIndex = 2;
            } else if ("其他".equals(relation)) {
                relationIndex = 3;
            } else if ("夫妻".equals(relation)) {
                relationIndex = 4;
            }

            if (relationPicker == null) {
                // The popup and its listener are created once and reused, so later taps only
                // refresh its items and selection.
                relationPicker = new OldmanTypePopup(this, relationList, relationIndex);
                relationPicker.setOnClickListener(new OldmanTypePopup.OnTypeClickListener() {
                    @Override
                    public void onItemClick(String result, int index) {
                        // A pick stores the index, shows the label, refreshes the highlighted item
                        // and closes the popup; the darker color marks the field as filled.
                        relationIndex = index;
                        relationView.setText(result);
                        relationPicker.updateItems(relationList, relationIndex);
                        relationPicker.dismiss();
                        relationView.setTextColor(Color.parseColor("#333333"));
                    }
                });
            }
            // Called on every open so the highlighted item follows relationIndex, even when the
            // label was changed by the server load.
            relationPicker.updateItems(relationList, relationIndex);
            relationPicker.show();
        } else if (id == R.id.xaid_oldman_emergency_contact_area_content) {
            applyStatusBarFix((Activity) this);
            showCityPicker();
        }
    }

    public final void showCityPicker() {
        // This needs the area list to hold at least three provinces, each level with a first
        // child. Before the asset load finishes, the list is empty and the picker does not open.
        if (provinces.size() < 3) {
            return;
        }
        // The default selection is the third province with its first city and first county. It is
        // used only when the dialog is first built, because the dialog is created once.
        Province selectProvince = provinces.get(2);
        City selectCity = selectProvince.getChildren().get(0);
        County selectCounty = selectCity.getChildren().get(0);
        if (cityPicker == null) {
            cityPicker = new CityPickerDialog(this, provinces,
                    selectProvince, selectCity, selectCounty,
                    new CityPickerDialog.OnAreaSelectedListener() {
                        @Override
                        public void onAreaSelected(Province province, City city, County area) {
                            StringBuilder builder = new StringBuilder();
                            StringBuilder builderValue = new StringBuilder();
                            builder.append(province != null ? province.getName() : "")
                                    .append(city != null ? city.getName() : "");
                            // The value keeps a comma after each level even when that level is
                            // missing. For example, a null city with province A and county C gives
                            // "A,,C", while the display shows "AC".
                            builderValue.append(province != null ? province.getName() + "," : ",")
                                    .append(city != null ? city.getName() + "," : ",");
                            if (area != null) {
                                String name = area.getName();
                                if (name != null) {
                                    builder.append(name);
                                    builderValue.append(name);
                                }
                            }
                            // Both the value for saving and the display text are updated together,
                            // so the save step sends the area the user just picked.
                            areaValue = builderValue.toString();
                            areaView.setText(builder.toString());
                            areaView.setTextColor(Color.parseColor("#333333"));
                        }
                    });
        }
        // Shows the cached dialog; on later opens its selection is managed by the dialog itself.
        cityPicker.show();
    }


}
