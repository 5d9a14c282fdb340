/*
 * Shows a RecyclerView list of other people's digital identity cards, each with a name, a validity
 * date read from the CTID library, a level badge, a relationship label and a QR code.
 * onBindViewHolder fills each card from the entity's status, szsfBidStatus, relation and level,
 * and wires click handlers that report to three optional listeners set from outside. Relationship
 * editing goes through one OldmanTypePopup shared by all rows. Picking an item calls
 * updateRelation, which posts the relation code through SignVerifier and rewrites the label on
 * success. Cards with status "0", or status "1" with bid status "0" or "2", are dimmed, hide the
 * QR code and ignore relationship and person-data taps.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.anicert.verification.lib_identify.identification.CtidAuthService;
import cn.anicert.verification.lib_identify.third.CtidNum;
import cn.anicert.verification.lib_identify.third.Result;

import com.lorriren.xaid.R;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveOtherPersonAddEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.endpoints.ApiEndpoints;
import app.api.endpoints.AppConfig2;
import app.core.common.lib.utils.click.ClickThrottle;
import app.logging.ToastUtils;
import app.identity.auth.SignVerifier;
import pay.popup.OldmanTypePopup;

public class XaidOtherPersonAddAdapter extends RecyclerView.Adapter<XaidOtherPersonAddAdapter.OtherPersonViewHolder> {

    /**
     * Kept by reference as passed in and may be null, in which case getItemCount reports 0 rows.
     */
    public List<BrideRaReceiveOtherPersonAddEntity> dataList;
    public Activity activity;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    /**
     * Created lazily on the first relationship tap and reused for every row afterwards; its
     * listener is replaced on each tap so it acts on the row that opened it.
     */
    public OldmanTypePopup typePopup;
    /**
     * Index into the five relationship labels, shared by all rows; it stays -1 until a shown label
     * matches one of them.
     */
    public int selectedType = -1;
    public OnItemPersonDataClickListener onItemPersonDataClickListener;

    public interface OnItemPersonDataClickListener {
        void onItemPersonDataClick(BrideRaReceiveOtherPersonAddEntity entity, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, BrideRaReceiveOtherPersonAddEntity entity, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(BrideRaReceiveOtherPersonAddEntity entity, int position);
    }

    public static class OtherPersonViewHolder extends RecyclerView.ViewHolder {
        public ImageView qrcodeImage;
        public ImageView logoImage;
        public ImageView levelImage;
        public TextView nameText;
        public TextView validDateText;
        public TextView validDateTipText;
        public TextView relationshipText;
        public RelativeLayout relationshipLayout;
        public RelativeLayout personDataLayout;
        public RelativeLayout contentLayout;  // 内容布局
        public TextView frozenStatusText;

        public OtherPersonViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.xaid_card_other_person_content_layout);
            nameText = (TextView) itemView.findViewById(R.id.xaid_card_tv_name);
            validDateText = (TextView) itemView.findViewById(R.id.xaid_card_tv_yxqz);
            validDateTipText = (TextView) itemView.findViewById(R.id.xaid_card_tv_yxqz_tip);
            frozenStatusText = (TextView) itemView.findViewById(R.id.xaid_card_tv_frozen_status);
            qrcodeImage = (ImageView) itemView.findViewById(R.id.xaid_card_iv_qrcode);
            logoImage = (ImageView) itemView.findViewById(R.id.xaid_card_iv_logo);
            relationshipLayout = (RelativeLayout) itemView.findViewById(R.id.xaid_oldman_ll_relationship);
            relationshipText = (TextView) itemView.findViewById(R.id.xaid_oldman_tv_relationship);
            personDataLayout = (RelativeLayout) itemView.findViewById(R.id.xaid_oldman_ll_person_data);
            levelImage = (ImageView) itemView.findViewById(R.id.xaid_card_iv_level);
            LinearLayout bottomLineContent = (LinearLayout) itemView.findViewById(R.id.xaid_oldman_ll_bottom_line_content);
        }
    }

    /**
     * The activity is kept to build the popup and to run the signed relation request.
     */
    public XaidOtherPersonAddAdapter(Activity activity, List<BrideRaReceiveOtherPersonAddEntity> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        if (null == dataList) {
            return 0;
        }
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnItemPersonDataClickListener(OnItemPersonDataClickListener listener) {
        this.onItemPersonDataClickListener = listener;
    }

    @Override
    public OtherPersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xaid_card_digital_identity, parent, false);
        return new OtherPersonViewHolder(itemView);
    }

    /**
     * Replaces the list reference and redraws every row; a null list shows nothing.
     */
    public void updateData(List<BrideRaReceiveOtherPersonAddEntity> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(OtherPersonViewHolder holder, int position) {
        // The entity is stored as the relationship label's tag so updateRelation's success
        // callback can tell whether this recycled view still shows the same row.
        final BrideRaReceiveOtherPersonAddEntity entity = dataList.get(position);
        // dataList.get(position) throws if the list is shorter than the item count.
        holder.relationshipText.setTag(entity);

        // ClickThrottle.isFastClick drops taps that come too soon after the previous one; the QR
        // tap then forwards to the item listener without any status check.
        holder.qrcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(entity, position);
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Forwards only for status "1" with bid status "0" or "2" (cancelled or frozen,
                // per the binding comments); for example, status "1" with bid status "1" does
                // nothing here.
                if (onItemClickListener != null && "1".equals(entity.getStatus())
                        && ("0".equals(entity.getSzsfBidStatus()) || "2".equals(entity.getSzsfBidStatus()))) {
                    onItemClickListener.onItemClick(entity, position);
                }
            }
        });

        // Returns true even with no listener set, so the long press is always consumed and no
        // normal click follows it.
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(v, entity, position);
                }
                return true;
            }
        });

        holder.relationshipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Invalid cards (status "0") and frozen or cancelled ones stop here; a null entity
                // or any other status value goes on to open the popup.
                if (null != entity) {
                    if ("0".equals(entity.getStatus())) {
                        return;
                    } else if ("1".equals(entity.getStatus())) {
                        if ("2".equals(entity.getSzsfBidStatus())) {
                            return;
                        } else if ("0".equals(entity.getSzsfBidStatus())) {
                            return;
                        }
                    }
                }
                // The list order must match the relation codes "0" to "4" used in binding and in
                // updateRelation, because selectedType and the popup position are indexes into it.
                List<String> types = new ArrayList<>();
                types.add("父母");
                types.add("子女");
                types.add("兄弟姐妹");
                types.add("其他");
                types.add("夫妻");
                // Pre-selects the popup row from the label now shown, e.g. "子女" gives 1; the
                // placeholder "与本人关系" matches nothing and leaves selectedType as it was.
                String currentRelation = holder.relationshipText.getText().toString();
                if ("父母".equals(currentRelation)) {
                    selectedType = 0;
                } else if ("子女".equals(currentRelation)) {
                    selectedType = 1;
                } else if ("兄弟姐妹".equals(currentRelation)) {
                    selectedType = 2;
                } else if ("其他".equals(currentRelation)) {
                    selectedType = 3;
                } else if ("夫妻".equals(currentRelation)) {
                    selectedType = 4;
                }
                // Built with this adapter's activity and the list above only once; later taps
                // reuse it and refresh its items below.
                if (null == typePopup) {
                    typePopup = new OldmanTypePopup(activity, types, selectedType);
                }
                // 弹窗复用，每次绑定当前条目
                typePopup.setOnClickListener(new OldmanTypePopup.OnTypeClickListener() {
                    @Override
                    public void onItemClick(String type, int position) {
                        // The popup's position is the index into types, and type is the matching
                        // label; the label on screen changes only after the server call succeeds.
                        selectedType = position;
                        typePopup.updateItems(types, selectedType);
                        typePopup.dismiss();
                        updateRelation(activity, entity, type, holder.relationshipText);
                    }
                });
                // Refreshes the items and highlighted row on every show, since the popup may last
                // have been opened from another row.
                typePopup.updateItems(types, selectedType);
                typePopup.show();
            }
        });

        holder.personDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Same gate as the relationship tap: only cards that are neither invalid nor
                // frozen nor cancelled reach the person-data listener.
                if (null != entity) {
                    if ("0".equals(entity.getStatus())) {
                        return;
                    } else if ("1".equals(entity.getStatus())) {
                        if ("2".equals(entity.getSzsfBidStatus())) {
                            return;
                        } else if ("0".equals(entity.getSzsfBidStatus())) {
                            return;
                        }
                    }
                }
                if (onItemPersonDataClickListener != null) {
                    onItemPersonDataClickListener.onItemPersonDataClick(entity, position);
                }
            }
        });

        // A null entity skips all view setup, so a recycled holder keeps whatever the previous
        // binding left.
        if (entity != null) {
            String status = entity.getStatus();  // 0:已失效
            String szsfBidStatus = entity.getSzsfBidStatus();  // 0:已注销 2:已冻结
            String relation = entity.getRelation();
            int szsfLevel = entity.getSzsfLevel();
            // Levels 1 to 3 choose a badge; any other value leaves the previous image in place.
            if (szsfLevel == 1) {
                holder.levelImage.setImageResource(R.mipmap.xaid_szsf_blue_level1);
            } else if (szsfLevel == 2) {
                holder.levelImage.setImageResource(R.mipmap.xaid_szsf_blue_level2);
            } else if (szsfLevel == 3) {
                holder.levelImage.setImageResource(R.mipmap.xaid_szsf_blue_level3);
            }
            // Relation codes "0" to "4" map to the same labels, in the same order, as the popup
            // list; null or unknown codes show the placeholder prompt.
            if ("0".equals(relation)) {
                holder.relationshipText.setText("父母");
            } else if ("1".equals(relation)) {
                holder.relationshipText.setText("子女");
            } else if ("2".equals(relation)) {
                holder.relationshipText.setText("兄弟姐妹");
            } else if ("3".equals(relation)) {
                holder.relationshipText.setText("其他");
            } else if ("4".equals(relation)) {
                holder.relationshipText.setText("夫妻");
            } else {
                holder.relationshipText.setText("与本人关系");
            }
            holder.nameText.setText(entity.getUserName());
            String ctid = entity.getCtid();
            showValidDate(ctid, holder.validDateText);  // 证件有效期

            // 0x4D333333 is the normal 0xFF333333 text color with alpha 0x4D (77 of 255, about
            // 30%), matching the 0.3f image alpha. Status values other than "0" and "1" set
            // neither the dimmed nor the active look.
            if ("0".equals(status)) {
                holder.qrcodeImage.setVisibility(View.GONE);
                holder.logoImage.setAlpha(0.3f);
                holder.levelImage.setAlpha(0.3f);
                holder.nameText.setTextColor(0x4D333333);
                holder.validDateText.setTextColor(0x4D333333);
                holder.validDateTipText.setTextColor(0x4D333333);
                holder.frozenStatusText.setText("已失效");
                holder.frozenStatusText.setVisibility(View.VISIBLE);
            } else if ("1".equals(status)) {
                // With status "1", a bid status outside "0", "1" and "2" also leaves the holder's
                // previous look unchanged.
                if ("2".equals(szsfBidStatus)) {
                    holder.qrcodeImage.setVisibility(View.GONE);
                    holder.logoImage.setAlpha(0.3f);
                    holder.levelImage.setAlpha(0.3f);
                    holder.nameText.setTextColor(0x4D333333);
                    holder.validDateText.setTextColor(0x4D333333);
                    holder.validDateTipText.setTextColor(0x4D333333);
                    holder.frozenStatusText.setText("已冻结");
                    holder.frozenStatusText.setVisibility(View.VISIBLE);
                } else if ("1".equals(szsfBidStatus)) {
                    // This is the only branch that restores full opacity, the dark text color and
                    // the QR code, and it hides the status label.
                    holder.logoImage.setAlpha(1f);
                    holder.levelImage.setAlpha(1f);
                    holder.nameText.setTextColor(0xFF333333);
                    holder.validDateText.setTextColor(0xFF333333);
                    holder.validDateTipText.setTextColor(0xFF333333);
                    holder.qrcodeImage.setVisibility(View.VISIBLE);
                    holder.frozenStatusText.setVisibility(View.GONE);
                } else if ("0".equals(szsfBidStatus)) {
                    holder.qrcodeImage.setVisibility(View.GONE);
                    holder.logoImage.setAlpha(0.3f);
                    holder.levelImage.setAlpha(0.3f);
                    holder.nameText.setTextColor(0x4D333333);
                    holder.validDateText.setTextColor(0x4D333333);
                    holder.validDateTipText.setTextColor(0x4D333333);
                    holder.frozenStatusText.setText("已注销");
                    holder.frozenStatusText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 更改亲属关系
    public final void updateRelation(final Context context, final BrideRaReceiveOtherPersonAddEntity entity, final String type, final TextView relationshipText) {
        // The request carries the relative's openId and the signed-in user's openId from
        // AppConfig2.userInfo. The chosen label is mapped back to its code, and a label outside
        // the five adds no relation field.
        try {
            JSONObject data = new JSONObject();
            data.put("openId", entity.getOpenId());
            data.put("openIdMain", AppConfig2.userInfo.getOpenId());
            if ("父母".equals(type)) {
                data.put("relation", "0");
            } else if ("子女".equals(type)) {
                data.put("relation", "1");
            } else if ("兄弟姐妹".equals(type)) {
                data.put("relation", "2");
            } else if ("其他".equals(type)) {
                data.put("relation", "3");
            } else if ("夫妻".equals(type)) {
                data.put("relation", "4");
            }
            // The relation change is sent as a signed request to ApiEndpoints.otherRelationManage,
            // and exactly one of the two callbacks reports the outcome.
            SignVerifier.getInstance().requestSignAndDismiss(context, true, true, ApiEndpoints.otherRelationManage,
                    data, null, new SignVerifier.ObjectCallback() {
                        @Override
                        public void onSuccess(JSONObject resultData, JSONObject datalist) {
                            ToastUtils.showText("设置成功");
                            Object tag = relationshipText.getTag();
                            // Updates the label only if the view still carries this entity as its
                            // tag (or none), so a holder rebound to another row while the request
                            // ran keeps its own label.
                            if (tag == null || tag == entity) {
                                relationshipText.setText(type);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            showError(errorCode, errorMessage);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void showError(String errorCode, String errorMessage) {
        // An empty or null message falls back to a generic server-error toast.
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showText(errorMessage);
        } else {
            ToastUtils.showText("服务器接口异常");
        }
    }

    // 显示证件有效期
    public final void showValidDate(String ctid, TextView validDate) {
        // getCtidNum parses the ctid; code 0 means success and result.value then holds a CtidNum
        // with validDate. Because this runs during binding, each bound row whose ctid fails shows
        // its own toast.
        Result result = CtidAuthService.getCtidNum(ctid);
        int code = result.code;
        String msg = result.msg;
        CtidNum ctidNum = (CtidNum) result.value;
        // The cast happens before the code is checked, but ctidNum is read only when code is 0; on
        // failure the text view is cleared.
        if (code == 0) {
            validDate.setText(ctidNum.validDate);
        } else {
            validDate.setText("");
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showText("认证控件接口异常");
            } else {
                ToastUtils.showText(msg);
            }
        }
    }

}
