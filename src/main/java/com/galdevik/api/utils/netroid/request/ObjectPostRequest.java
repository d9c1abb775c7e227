/*
 * Sends one HTTP POST with a UTF-8 JSON body and turns the reply into an object of clazz, throwing
 * NetError subclasses that separate transport faults from bad replies. perform calls post for the
 * raw body, then parse. With setShouldCache(true), the last body that parsed for a given URL and
 * request body is kept in the queue's DiskCache and reused when the server cannot be reached.
 * setAppKey and setShouldCache are plain fields read on the worker thread, so they are set before
 * the request is queued.
 */
package com.galdevik.api.utils.netroid.request;

import com.galdevik.api.entity.RespVerifyData;
import com.galdevik.api.utils.EncryptUtils;
import com.galdevik.api.utils.netroid.NetCallback;
import com.galdevik.api.utils.netroid.cache.DiskCache;
import com.galdevik.api.utils.netroid.error.NetError;
import com.galdevik.api.utils.netroid.error.ServerError;
import com.galdevik.api.utils.netroid.error.SignVerifyError;
import com.galdevik.api.utils.netroid.error.TimeoutError;
import com.galdevik.api.utils.netroid.error.UnknownHostError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * POSTs a JSON body and parses the JSON reply into clazz. With an app key the reply is a signed
 * envelope whose sign is checked before its data is parsed.
 */
public class ObjectPostRequest<T> extends Request<T> {

    /**
     * Used for both the connect and the read timeout, so a server that accepts but never answers
     * fails after about 15 s of reading.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String postData;
    private final Class<T> clazz;
    private boolean signed;
    private String appKey;
    private boolean shouldCache;

    public ObjectPostRequest(String url, String postData, Class<T> clazz, NetCallback callback) {
        super(callback);
        this.url = url;
        this.postData = postData;
        this.clazz = clazz;
    }

    /**
     * Turns the sign check on; no call turns it off again.
     */
    public void setAppKey(String appKey) {
        this.signed = true;
        this.appKey = appKey;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    @Override
    public T perform(DiskCache cache) throws NetError {
        // The request body is part of the key, so two POSTs to one URL with different bodies are
        // cached apart.
        String cacheKey = url + "\n" + postData;
        String body;
        try {
            body = post();
        } catch (NetError e) {
            // The server could not be reached: answer from the last good reply, if kept.
            String cached = shouldCache && !(e instanceof ServerError) ? cache.get(cacheKey) : null;
            // A ServerError, meaning status 400 or above, is never answered from the cache;
            // timeouts, unknown hosts and other IO faults are, if caching is on and an entry
            // exists.
            if (cached == null) {
                throw e;
            }
            // The cached body goes through parse again, so its sign is checked again under this
            // request's app key.
            return parse(cached);
        }
        T result = parse(body);
        // Stored only after parse succeeded, so a reply that fails the sign check or parsing never
        // replaces the kept one.
        if (shouldCache) {
            cache.put(cacheKey, body);
        }
        return result;
    }

    private String post() throws NetError {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null postData is sent as an empty body.
            out.write((postData == null ? "" : postData).getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // ServerError is no IOException, so it passes the catches below unchanged; finally
            // still disconnects.
            if (status >= 400) {
                throw new ServerError("HTTP " + status + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            // Timeout and unknown host are IOException subclasses, caught first so each gets its
            // own error type; any other IO fault becomes a plain NetError.
            throw new TimeoutError(e.toString(), e);
        } catch (UnknownHostException e) {
            throw new UnknownHostError(e.toString(), e);
        } catch (IOException e) {
            throw new NetError(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private T parse(String body) throws NetError {
        Gson gson = new Gson();
        try {
            String json = body;
            if (signed) {
                // In signed mode the reply is an envelope: its data string, signed with the app
                // key through EncryptUtils, must equal its sign field before data itself is parsed
                // as clazz.
                RespVerifyData envelope = gson.fromJson(body, RespVerifyData.class);
                String data = envelope == null ? null : envelope.getData();
                String sign = EncryptUtils.encryptWithKey(data, appKey);
                if (sign == null || !sign.equals(envelope.getSign())) {
                    throw new SignVerifyError("reply sign does not match from " + url);
                }
                json = data;
            }
            T result = gson.fromJson(json, clazz);
            // Gson gives null for an empty body, which is reported as a ServerError instead of
            // being returned as a null result.
            if (result == null) {
                throw new ServerError("empty reply from " + url);
            }
            return result;
        } catch (JsonParseException e) {
            // Gson syntax errors are JsonParseException subclasses, so a malformed live reply ends
            // as ServerError and, since parse of a live body runs outside perform's catch, is not
            // replaced by a cached body.
            throw new ServerError("bad reply from " + url, e);
        }
    }
}
