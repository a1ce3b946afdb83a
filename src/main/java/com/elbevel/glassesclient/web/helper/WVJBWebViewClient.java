/*
 * Connects a WebView page to Java handlers. The constructor enables JavaScript and exposes a
 * BridgeInterface, and onPageFinished injects the bridge script from assets. Incoming JSON
 * messages are posted to the main looper, then routed to a named or default handler. Replies go
 * back by evaluating a call to the page-side bridge, keyed by the message's callbackId.
 */
package com.elbevel.glassesclient.web.helper;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页与Java之间的JS桥（Java端）。
 * 页面加载完成后注入 assets/WebViewJavascriptBridge.js，页面通过
 * WebViewJavascriptBridge.send(data, cb) / callHandler(name, data, cb) 发消息，
 * 消息为JSON {handlerName, data, callbackId}，经 window.WVJBInterface.send 传到本类，
 * 按handlerName交给registerHandler注册的处理者（无handlerName时交给构造时的默认处理者），
 * 处理者的回复以 {responseId, responseData} 发回页面。
 */
public class WVJBWebViewClient extends WebViewClient {
    private static final String TAG = "WVJBWebViewClient";
    /** 页面中Java接口对象的名字 */
    public static final String INTERFACE_NAME = "WVJBInterface";
    private static final String BRIDGE_ASSET = "WebViewJavascriptBridge.js";

    /**
     * Used both to install the interface and to run scripts; protected, so subclasses can reach
     * it.
     */
    protected WebView webView;
    /**
     * Fallback for messages without handlerName; if it is null, such messages are logged and
     * dropped.
     */
    private WVJBHandler messageHandler;
    /**
     * Registering an existing name again replaces the earlier handler, because HashMap.put
     * overwrites.
     */
    private Map<String, WVJBHandler> messageHandlers = new HashMap<String, WVJBHandler>();
    /**
     * Only the RCVD and SEND info lines depend on this; error logs are written regardless.
     */
    private boolean logging = false;
    /**
     * Bound to the main looper, so every handler runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The data is whatever JSONObject.opt returns for "data": a JSONObject, JSONArray, String,
     * Number, Boolean, JSONObject.NULL, or null when the key is absent.
     */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    /**
     * Each call sends one more response with the same responseId, as long as the message carried a
     * callbackId.
     */
    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    /**
     * Does not call setWebViewClient on itself, so onPageFinished runs only if the caller installs
     * it. An interface added with addJavascriptInterface becomes visible to the page only after
     * the next load, so construct this before loading the URL.
     */
    public WVJBWebViewClient(WebView webView, WVJBHandler messageHandler) {
        this.webView = webView;
        this.messageHandler = messageHandler;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
    }

    public void enableLogging() {
        logging = true;
    }

    /**
     * The lookup happens at dispatch time, so a handler registered before a message arrives is
     * found.
     */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every finished load, because a new page loses the earlier injection. The asset
        // is read whole in 4 KB chunks and evaluated as one script.
        try {
            InputStream in = view.getContext().getAssets().open(BRIDGE_ASSET);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded explicitly as UTF-8, so non-ASCII text in the script does not depend on the
            // default charset.
            executeJavascript(out.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "can not load " + BRIDGE_ASSET, e);
        }
    }

    /**
     * 页面调用的Java接口：window.WVJBInterface.send(消息JSON)。
     * WebView在自己的线程上调用，消息转到主线程处理
     */
    public class BridgeInterface {
        /**
         * This annotation exposes send to page JavaScript from API 17 on; without it the page sees
         * no method.
         */
        @JavascriptInterface
        public void send(final String message) {
            // The page calls in on a WebView background thread. Posting moves handling to the main
            // thread, in arrival order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(message);
                }
            });
        }
    }

    private void handleMessage(String message) {
        log("RCVD", message);
        try {
            // Malformed JSON falls to the JSONException branch and is logged and dropped, with no
            // reply.
            JSONObject json = new JSONObject(message);
            // An absent callbackId means the page expects no reply.
            final String callbackId = json.has("callbackId") ? json.getString("callbackId") : null;
            String handlerName = json.has("handlerName") ? json.getString("handlerName") : null;
            // Example: {"handlerName":"pay"} looks up "pay"; with no handlerName key the default
            // handler is used; an unregistered name gives null.
            WVJBHandler handler = handlerName == null ? messageHandler : messageHandlers.get(handlerName);
            if (handler == null) {
                Log.e(TAG, "No handler for message from JS: " + handlerName);
                return;
            }
            // The handler may reply at once or later.
            handler.request(json.opt("data"), new WVJBResponseCallback() {
                @Override
                public void callback(Object data) {
                    // 页面没有传回调时不回复
                    if (callbackId != null) {
                        sendResponse(callbackId, data);
                    }
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "bad message from JS: " + message, e);
        }
    }

    private void sendResponse(String callbackId, Object data) {
        try {
            JSONObject response = new JSONObject();
            // Putting null data removes the key, so responseData is then simply absent.
            response.put("responseId", callbackId);
            response.put("responseData", data);
            log("SEND", response.toString());
            // The JSON text is spliced in as the literal argument of the page-side function.
            executeJavascript("WebViewJavascriptBridge._handleMessageFromJava(" + response.toString() + ");");
        } catch (JSONException e) {
            Log.e(TAG, "can not send response", e);
        }
    }

    private void executeJavascript(String script) {
        // evaluateJavascript exists from API 19. Older versions load a javascript: URL instead,
        // which runs the script without returning a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    private void log(String action, String message) {
        if (logging) {
            Log.i(TAG, action + ": " + message);
        }
    }
}
