package com.lorriren.xaid.module.receive.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;

/**
 * One event posted by the H5 page through the JS bridge: its name and its parameters.
 */
public class BrideRaFromH5Entity implements Serializable {
    public String name;
    public H5ParamsBean params;

    /**
     * Parameters of an H5 event; which of them are set depends on the event.
     */
    public static class H5ParamsBean implements Serializable {
        public String actionNumber;
        public int applyDataType;
        public String basType;
        public String content;
        public String ctid;
        public String ctidAppId;
        public String ctidOrgId;
        public String imageBase64Str;
        public String isBankFaceSDK;
        public String phone;
        public String randomNum;
        public String width;
        public int cameraType;
        public NetworkRequestInfo networkRequestInfo;
        public ThirdInfo thirdInfo;

        /**
         * A request the H5 page has the app sign and send.
         */
        public static class NetworkRequestInfo implements Serializable {
            public String eventId;
            public String url;
            public String data;
            public String file;
            public boolean isDoVerifyRequest;
        }

        /**
         * Result of a third-party flow that the H5 page hands back to the app.
         */
        public static class ThirdInfo implements Serializable {
            public String thirdName;
            public String retCode;
            public String retMsg;
            public String result;
            public String orderId;
            public String partnerOrderId;
            public String imgStream;
            public String openID;
            public int businessType;
            public boolean isSuccess;
            @JsonAdapter(JSONObjectAdapter.class)
            public JSONObject data;
        }
    }

    /**
     * Reads and writes an org.json object field as plain JSON.
     */
    public static class JSONObjectAdapter extends TypeAdapter<JSONObject> {
        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            try {
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
