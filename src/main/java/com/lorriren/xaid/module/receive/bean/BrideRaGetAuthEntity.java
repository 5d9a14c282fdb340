package com.lorriren.xaid.module.receive.bean;

import java.io.Serializable;
import org.json.JSONObject;

/**
 * Data released by an authorisation: the three data groups, their link and the order.
 */
public class BrideRaGetAuthEntity implements Serializable {
    public JSONObject getData;
    public JSONObject proveData;
    public JSONObject healthGetData;
    public String dataUrl;
    public String orderId;
}
