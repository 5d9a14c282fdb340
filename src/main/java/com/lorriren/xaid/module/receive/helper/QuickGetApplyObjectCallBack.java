package com.lorriren.xaid.module.receive.helper;

import org.json.JSONObject;

import app.identity.auth.SignVerifier;

public class QuickGetApplyObjectCallBack implements SignVerifier.ObjectCallback{

    private final String ctid;
    private final String idCardData;
    private final String bsn;
    private final QuickGetApplyCallBack outer;

    public QuickGetApplyObjectCallBack(QuickGetApplyCallBack outer, String ctid, String idCardData, String bsn) {
        this.outer = outer;
        this.ctid = ctid;
        this.idCardData = idCardData;
        this.bsn = bsn;
    }

    @Override
    public void onSuccess(JSONObject jsonObject, JSONObject extra) {
    }

    @Override
    public void onError(String code, String msg) {
    }
}
