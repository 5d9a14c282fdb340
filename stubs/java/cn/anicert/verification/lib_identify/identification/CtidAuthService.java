// Stand-in for the CTID control's CtidAuthService (cn.anicert: native and crypto inside, served by
// no registry). Each data call answers with the Base64 of a JSON made from its request; a
// network identity is read the same way; QR images are built by the ScanUtil stand-in (ZXing).
package cn.anicert.verification.lib_identify.identification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsScan;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import cn.anicert.verification.lib_identify.third.CtidNum;
import cn.anicert.verification.lib_identify.third.Result;

public class CtidAuthService implements IctidAuthService {
    private final Activity activity;

    public CtidAuthService(Activity activity) {
        this.activity = activity;
    }

    public Result<String> getApplyData(ApplyData data) {
        if (TextUtils.isEmpty(data.appId) || TextUtils.isEmpty(data.orgId)) {
            return new Result<>(-1, "参数错误", null);
        }
        return encode("apply", "validDate", data.validDate, "orgId", data.orgId, "appId", data.appId);
    }

    public Result<String> getReqQRCodeData(String random, ReqCodeData data) {
        return idData("reqQRCode", random, data.ctid, data.orgId, data.appId, 0);
    }

    public Result<String> getEnrollmentIDCardData(String random, IdCardData data) {
        return idData("enrollment", random, data.ctid, data.orgId, data.appId, data.type);
    }

    public Result<String> getAuthIDCardData(String random, IdCardData data) {
        return idData("auth", random, data.ctid, data.orgId, data.appId, data.type);
    }

    /** The validity of a network identity that carries a validDate. */
    public static Result<CtidNum> getCtidNum(String ctid) {
        try {
            JSONObject o = new JSONObject(new String(Base64.decode(ctid, Base64.NO_WRAP), StandardCharsets.UTF_8));
            if (!o.has("validDate")) {
                return new Result<>(-2, "网证无有效期", null);
            }
            CtidNum num = new CtidNum();
            num.validDate = o.getString("validDate");
            return new Result<>(0, "", num);
        } catch (JSONException | IllegalArgumentException e) {
            return new Result<>(-2, "网证格式错误", null);
        }
    }

    public Result<Bitmap> createQRCodeImage(String content, float size, int width) {
        if (TextUtils.isEmpty(content) || width <= 0) {
            return new Result<>(-1, "参数错误", null);
        }
        try {
            return new Result<>(0, "", ScanUtil.buildBitmap(content, HmsScan.QRCODE_SCAN_TYPE, width, width, null));
        } catch (WriterException e) {
            return new Result<>(-3, e.getMessage(), null);
        }
    }

    private Result<String> idData(String kind, String random, String ctid, String orgId, String appId, int type) {
        if (TextUtils.isEmpty(ctid) || TextUtils.isEmpty(random)) {
            return new Result<>(-1, "参数错误", null);
        }
        return encode(kind, "random", random, "ctid", ctid, "orgId", orgId, "appId", appId, "type", type);
    }

    private static Result<String> encode(String kind, Object... pairs) {
        try {
            JSONObject o = new JSONObject().put("kind", kind);
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return new Result<>(0, "", Base64.encodeToString(o.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } catch (JSONException e) {
            return new Result<>(-3, e.getMessage(), null);
        }
    }
}
