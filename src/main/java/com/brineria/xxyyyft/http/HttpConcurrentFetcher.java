/*
 * A process-wide singleton. fetch adds the shared fields, a timestamp, the function id and a fresh
 * nonce to the caller's map, signs it, and posts it on the pool created by checkExecutor. A reply
 * counts as good only when its code is 0, its funcid is in range and its nonce matches. A good
 * reply's payload goes to the callback; anything else arrives as an HttpFetcherError. marketapp is
 * the one request built on fetch.
 */
package com.brineria.xxyyyft.http;

import com.brineria.xxyyyft.util.ShareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import common.app.core.util.JsonUtil;

/**
 * Runs requests on its own thread pool and hands each reply to a FetchCallback on the main
 * thread. A request goes out as AsyncHttpPost's do (the shared fields, signed, as one JsonData
 * field) and its reply is [code, info, funcid, nonce, payload].
 */
public class HttpConcurrentFetcher {
    private static HttpConcurrentFetcher instance;
    private ExecutorService executor;

    public interface FetchCallback {
        /** fetchId is the reply's funcid; jsonArray its payload; listString the whole reply. */
        void onFetchComplete(int fetchId, String url, JSONArray jsonArray, String listString, byte[] imageStream);

        void onFetchError(HttpFetcherError error, String url);
    }

    /** The server's non-zero code and message, or -1 with the failure's message. */
    public static class HttpFetcherError {
        public final int code;
        public final String message;

        HttpFetcherError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public static synchronized HttpConcurrentFetcher getInstance() {
        if (instance == null) {
            instance = new HttpConcurrentFetcher();
        }
        return instance;
    }

    /** Starts a new thread pool when there is none or the last one was shut down. */
    public synchronized void checkExecutor() {
        if (executor == null || executor.isShutdown()) {
            // At most three requests run at once; further ones wait in the pool's queue.
            executor = Executors.newFixedThreadPool(3);
        }
    }

    /** The app market's list; id is the function id the request goes out with. */
    public void marketapp(String id, FetchCallback callback) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("marketid", "E");
        // id must be a decimal integer; otherwise Integer.parseInt throws NumberFormatException
        // before any request is sent.
        fetch(Integer.parseInt(id), AsyncHttpPost.ApirootUrl + "Serve/marketapp", maps, callback);
    }

    /**
     * The caller's map is changed in place, and the shared fields overwrite any keys with the same
     * names.
     */
    private void fetch(final int funcId, final String url, Map<String, String> maps, final FetchCallback callback) {
        AsyncHttpPost post = AsyncHttpPost.getInstance();
        maps.put("userid", post.m_userid);
        maps.put("appid", post.m_packagename);
        maps.put("appversion", post.m_appversion);
        maps.put("api", "3");
        // Seconds since the epoch, cast to int.
        maps.put("time", String.valueOf((int) (System.currentTimeMillis() / 1000)));
        maps.put("funcid", String.valueOf(funcId));
        // Eight random characters. The reply must echo them in its fourth entry, so a reply meant
        // for another request is refused.
        final String nonce = ShareUtils.randomString(8);
        maps.put("nonce", nonce);
        String signal = "";
        try {
            // If signing fails, the request still goes out, with an empty signal.
            signal = ShareUtils.sign(maps, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added after signing, so the signal is not part of the signed text.
        maps.put("signal", signal);

        RequestParams params = new RequestParams(url);
        // Uses the pool from checkExecutor; fetch never creates one itself.
        params.setExecutor(executor);
        params.addBodyParameter("JsonData", JsonUtil.toJson(maps));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONArray reply;
                try {
                    reply = new JSONArray(result);
                } catch (JSONException e) {
                    // A body that is not a JSON array is reported as error -1 with the parser's
                    // message.
                    onError(e, false);
                    return;
                }
                // As in AsyncHttpPost: code 0, a funcid at most 5 above the request's, the same nonce.
                int replyId = reply.optInt(2, 0);
                // For example, a request with funcId 20 accepts replies with funcid 20 to 25. A
                // mismatch in a reply whose code is 0 is reported with code 0.
                if (reply.optInt(0, -1) != 0 || replyId < funcId || replyId > funcId + 5
                        || !nonce.equals(reply.optString(3, ""))) {
                    callback.onFetchError(new HttpFetcherError(reply.optInt(0, -1), reply.optString(1, "")), url);
                    return;
                }
                // The reply's funcid, not the request's, is passed on as fetchId.
                callback.onFetchComplete(replyId, url, reply.optJSONArray(4), result, null);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // ex.getMessage() can be null, so message may be null.
                callback.onFetchError(new HttpFetcherError(-1, ex.getMessage()), url);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
