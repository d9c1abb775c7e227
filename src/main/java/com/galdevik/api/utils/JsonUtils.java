package com.galdevik.api.utils;

import com.galdevik.api.entity.AutoType;
import com.galdevik.api.entity.RespVerifyData;
import com.google.gson.Gson;

public final class JsonUtils {

    public static <T extends AutoType> String toJson2(T obj) {
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson( obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static <T extends AutoType> T fromJson2(String json, Class classOfT) {
        T obj = null;
        try {
            Gson gson = new Gson();
            obj = (T) gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static <T extends AutoType> String toSignedJson(T obj, String appKey) {
        if (appKey == null) {
            return "appkey null";
        }
        String signJsonString = null;
        try {
            Gson gson = new Gson();
            String data = gson.toJson(obj);
            String signData = EncryptUtils.encryptWithKey(data, appKey);
            RespVerifyData signData2 = new RespVerifyData();
            signData2.setData(data);
            signData2.setSign(signData);
            signJsonString = gson.toJson(signData2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signJsonString;
    }

}
