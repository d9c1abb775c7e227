/*
 * Serializes and parses entity objects with a new Gson per call and turns errors into null. It
 * also builds a signed envelope whose data field holds the object's JSON and whose sign field
 * holds that JSON run through EncryptUtils with the app key.
 */
package com.galdevik.api.utils;

import com.galdevik.api.entity.AutoType;
import com.galdevik.api.entity.RespVerifyData;
import com.google.gson.Gson;

public final class JsonUtils {

    public static <T extends AutoType> String toJson(T obj) {
        String jsonString = null;
        try {
            Gson gson = new Gson();
            jsonString = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public static <T extends AutoType> T fromJson(String json, Class classOfT) {
        T obj = null;
        try {
            Gson gson = new Gson();
            // The cast to T is unchecked, so a classOfT that does not match T surfaces as a
            // ClassCastException in the caller.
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
            // encryptWithKey returns null for empty data or an empty key; Gson skips null fields
            // by default, so the envelope then has no sign field.
            String sign = EncryptUtils.encryptWithKey(data, appKey);
            RespVerifyData signedData = new RespVerifyData();
            signedData.setData(data);
            signedData.setSign(sign);
            signJsonString = gson.toJson(signedData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signJsonString;
    }

}
