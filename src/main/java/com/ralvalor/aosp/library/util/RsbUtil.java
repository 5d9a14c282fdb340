/*
 * Turns a JSON string of query conditions into a ResourceQueryBean. getQueryInterface fills in the
 * request header and paging, then hands the parsed JSON to buildKeyValueListBeanList. That method
 * walks objects and arrays recursively and turns every numeric or string leaf into an equality
 * condition.
 */
package com.ralvalor.aosp.library.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralvalor.aosp.library.rsb.ConditionBean;
import com.ralvalor.aosp.library.rsb.KeyValueListBean;
import com.ralvalor.aosp.library.rsb.ParameterBean;
import com.ralvalor.aosp.library.rsb.ResourceQueryBean;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RsbUtil {

    /**
     * 生成{@link ResourceQueryBean}对象 (解析json类型的cons 内容)
     * @param cons json字符串数据
     * @param dataObjId 标准资源编码
     * @param regionalismCode 系统行政区编码
     * @param networkCode 系统网域编码
     */
    public static ResourceQueryBean getQueryInterface(String cons,String dataObjId,String regionalismCode,
                                                      String networkCode){
        ResourceQueryBean rb = new ResourceQueryBean();
        // The message id is the current time in milliseconds, so two beans built in the same
        // millisecond share an id.
        rb.setMessageId(System.currentTimeMillis() + "");
        rb.setVersion("1.0");
        ParameterBean pb = new ParameterBean();

        pb.setDataObjId(dataObjId);
        pb.setRegionalismCode(regionalismCode);
        pb.setNetworkCode(networkCode);
        ConditionBean cb = new ConditionBean();

        // The cast needs cons to be a JSON object at its top level; an array or a bare number
        // fails here with a ClassCastException.
        JSONObject jsonObject = (JSONObject) JSONObject.parse(cons);
        // expandJson is false here, so string values stay literal even if they contain JSON text.
        List<KeyValueListBean> dataList = buildKeyValueListBeanList(jsonObject,false);
        List<KeyValueListBean> keyValueList = new ArrayList<>();
        if(dataList!=null && dataList.size()>0){
            keyValueList.addAll(dataList);
        }
        cb.setKeyValueList(keyValueList);
        pb.setCondition(cb);
        ParameterBean.PageBean pageBean = new ParameterBean.PageBean();
        pageBean.setPageNo(1);
        // A single page sized 100000 asks for every match in one response, up to that many rows.
        pageBean.setPageSize(100000);
        pb.setPage(pageBean);
        rb.setParameter(pb);
        return rb;
    }

    /**
     * Only these numeric types become conditions directly; Boolean, Short and other non-string
     * values fail this check and go to the recursive branch.
     */
    private static boolean isValidBasicType(Object  obj){
        return obj instanceof Integer ||
               obj instanceof BigInteger ||
               obj instanceof Double ||
               obj instanceof Float ||
               obj instanceof Byte ||
               obj instanceof Long ||
               obj instanceof BigDecimal;
    }

    /**
     * Flattens nested data into key = value conditions and drops parent keys, so
     * {"a":1,"b":{"c":"x"},"d":[{"e":2}]} gives a=1, c=x and e=2. A key repeated at different
     * levels produces one entry per occurrence. Any input that is not a JSONObject or JSONArray,
     * including null, yields an empty list, so booleans and nulls add no condition.
     */
    private static List<KeyValueListBean> buildKeyValueListBeanList(Object data,boolean expandJson){
        if(data==null)return new ArrayList<>();
        List<KeyValueListBean> dataBeans = new ArrayList<>();
        if(data instanceof JSONObject){
            Set<Map.Entry<String, Object>> entries = ((JSONObject) data).entrySet();
            for(Map.Entry<String, Object> entry:entries){
                if(isValidBasicType(entry.getValue())){
                    KeyValueListBean dataBean = new KeyValueListBean();
                    dataBean.setKey(entry.getKey());
                    dataBean.setRelationOperator("=");
                    dataBean.setValue(entry.getValue()+"");
                    dataBeans.add(dataBean);
                }else if(entry.getValue() instanceof String){
                    if(expandJson) {
                        try {//处理值是JSON字符串的数据
                            // With expandJson set, a string that holds a JSON object is flattened
                            // in place of its key; if parsing throws, the raw string is kept as
                            // the value.
                            JSONObject jsonObject = JSONObject.parseObject((String) entry.getValue());
                            dataBeans.addAll(buildKeyValueListBeanList(jsonObject, expandJson));
                        }catch (Exception e){
                            KeyValueListBean dataBean = new KeyValueListBean();
                            dataBean.setKey(entry.getKey());
                            dataBean.setRelationOperator("=");
                            dataBean.setValue(entry.getValue()+"");
                            dataBeans.add(dataBean);
                        }
                    }else{
                        KeyValueListBean dataBean = new KeyValueListBean();
                        dataBean.setKey(entry.getKey());
                        dataBean.setRelationOperator("=");
                        dataBean.setValue(entry.getValue()+"");
                        dataBeans.add(dataBean);
                    }
                }else{
                    // Nested objects and arrays recurse, and their own keys take the place of the
                    // outer key.
                    dataBeans.addAll(buildKeyValueListBeanList(entry.getValue(),expandJson));
                }
            }
        }else if(data instanceof JSONArray){
            JSONArray array = (JSONArray) data;
            for(int i=0;i<array.size();i++){
                // Array elements add their conditions in index order.
                dataBeans.addAll(buildKeyValueListBeanList(array.get(i),expandJson));
            }
        }
        return dataBeans;
    }
}
