/*
 * Persists identity data (pay info, the authority query list and agreement texts) in one static
 * CacheStorage and rebuilds entities from it. initialize or getInstance must run first, because
 * the save and get methods use storage without a null check. Pay info is stored as Gson JSON
 * passed through CryptoUtils encode; the other entries are stored as plain JSON text and read back
 * field by field.
 */
package app.identity.auth;

import android.app.Application;
import android.text.TextUtils;

import com.lorriren.xaid.module.receive.bean.BrideRaAgreementEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaPayInfoEntity;
import com.lorriren.xaid.module.receive.bean.BrideRaReceiveAuthorityQueryEntity;

import app.crypto.CryptoUtils;
import com.google.gson.Gson;
import app.logging.CacheStorage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc: 缓存数据
 */
public class IdentityCache {
    /**
     * Static and created only once, so the Application passed to any later initialize call is
     * ignored.
     */
    private static CacheStorage storage;

    private static class IdentityCacheHolder {
        private static final IdentityCache instance = new IdentityCache();

        private static IdentityCache getInstance() {
            return instance;
        }
    }

    private IdentityCache() {
    }

    /**
     * 首次调用时创建缓存存储
     */
    public static IdentityCache initialize(Application application) {
        if (storage == null) {
            storage = new CacheStorage(application);
        }
        return IdentityCacheHolder.getInstance();
    }

    public static IdentityCache getInstance(Application application) {
        return initialize(application);
    }

    public void savePayInfo(BrideRaPayInfoEntity entity) {
        Gson jsonMapper = new Gson();
        storage.remove("payInfo");
        storage.putString("payInfo", CryptoUtils.getInstance().encode(jsonMapper.toJson(entity)));
    }

    public BrideRaPayInfoEntity getPayInfo() {
        String payInfoJson = storage.getString("payInfo");
        // Returns null when nothing is stored, and also when decoding or Gson parsing fails.
        if (!TextUtils.isEmpty(payInfoJson)) {
            Gson jsonMapper = new Gson();
            try {
                return jsonMapper.fromJson(CryptoUtils.getInstance().decode(payInfoJson), BrideRaPayInfoEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stores the array's JSON text as it is; a null array throws.
     */
    public void saveAuthorityQueries(JSONArray array) {
        storage.remove("authorityQuery");
        storage.putString("authorityQuery", array.toString());
    }

    public List<BrideRaReceiveAuthorityQueryEntity> getAuthorityQueries() {
        List<BrideRaReceiveAuthorityQueryEntity> queryList = new ArrayList<>();
        String queryStr = storage.getString("authorityQuery");
        try {
            JSONArray array = new JSONArray(queryStr);
            // Elements that are not JSON objects are skipped, and missing fields become empty
            // strings through optString; for example [{"functionName":"a"},5] yields one entity
            // whose other fields are empty.
            for (int i = 0, length = array.length(); i < length; i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                BrideRaReceiveAuthorityQueryEntity entity = new BrideRaReceiveAuthorityQueryEntity();
                entity.setFunctionCode(jsonObject.optString("functionCode"));
                entity.setFunctionName(jsonObject.optString("functionName"));
                entity.setEnable(jsonObject.optString("enable"));
                entity.setIconImg(jsonObject.optString("iconImg"));
                queryList.add(entity);
            }
        } catch (JSONException e) {
        }
        // A stored string that cannot be parsed leaves the list empty, so callers get an empty
        // list rather than null.
        return queryList;
    }

    public void saveAgreement(JSONObject object) {
        // A null object is ignored, and the previously cached agreement stays in place.
        if (object == null) {
            return;
        }
        storage.remove("agreementInfo");
        storage.putString("agreementInfo", object.toString());
    }

    public BrideRaAgreementEntity getAgreement() {
        BrideRaAgreementEntity agreement = new BrideRaAgreementEntity();
        String agreementStr = storage.getString("agreementInfo");
        try {
            JSONObject object = new JSONObject(agreementStr);
            agreement.setAuthData(object.optString("authData"));
            agreement.setHelp(object.optString("help"));
            agreement.setPay(object.optString("pay"));
            agreement.setTraffic(object.optString("traffic"));
            agreement.setUser(object.optString("user"));
            agreement.setWallet(object.optString("wallet"));
            return agreement;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null is returned only when the stored text cannot be parsed as a JSON object; absent
        // fields become empty strings.
        return null;
    }

    /**
     * 清除缓存的身份相关数据
     */
    public void clear() {
        // Does nothing if storage was never created; otherwise the named keys are removed and then
        // the whole storage is cleared.
        if (storage != null) {
            storage.remove("authorityQuery");
            storage.remove("payInfo");
            storage.remove("agreementInfo");
            storage.remove("userInfo");
            storage.clear();
        }
    }

}
