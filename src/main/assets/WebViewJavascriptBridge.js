// JS side of the page bridge; WVJBWebViewClient (com.elbevel.glassesclient.web.helper) injects it after each page load.
// Pages call WebViewJavascriptBridge.send(data, cb) or callHandler(name, data, cb); the message goes to Java as
// JSON {handlerName, data, callbackId} through window.WVJBInterface.send, and Java's reply comes back through
// _handleMessageFromJava({responseId, responseData}). Pages that use the bridge while loading wait for the
// 'WebViewJavascriptBridgeReady' event on document.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var responseCallbacks = {};
    var messageHandlers = {};
    var uniqueId = 1;

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        window.WVJBInterface.send(JSON.stringify(message));
    }

    window.WebViewJavascriptBridge = {
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _handleMessageFromJava: function (message) {
            if (message.responseId) {
                var callback = responseCallbacks[message.responseId];
                delete responseCallbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
            } else if (messageHandlers[message.handlerName]) {
                messageHandlers[message.handlerName](message.data);
            }
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
