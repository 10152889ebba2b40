// Page-to-native message queue. Native injects this file after every page load; the page queues
// {actionType, ...} objects with WeikeJSBridge.callHandler(msg) (or send(msg)), which signals native
// by loading weikescheme://__WEIKEJB_QUEUE_MESSAGE__ in a hidden iframe; native then calls
// WeikeJSBridge.fetchQueue(), which hands the queue to androidInterface.onReceiveValue as one JSON
// array string and empties it.
(function () {
    if (window.WeikeJSBridge && window.WeikeJSBridge.fetchQueue) {
        return; // already defined: keep the existing queue
    }
    var QUEUE_URL = 'weikescheme://__WEIKEJB_QUEUE_MESSAGE__';
    var queue = [];
    var iframe = null;

    function signal() {
        if (!iframe) {
            iframe = document.createElement('iframe');
            iframe.style.display = 'none';
            (document.body || document.documentElement).appendChild(iframe);
        }
        iframe.src = QUEUE_URL;
    }

    function callHandler(msg) {
        queue.push(msg);
        signal();
    }

    function fetchQueue() {
        var json = JSON.stringify(queue);
        queue = [];
        if (window.androidInterface) {
            window.androidInterface.onReceiveValue(json);
        }
        return json;
    }

    window.WeikeJSBridge = {
        callHandler: callHandler,
        send: callHandler,
        fetchQueue: fetchQueue
    };
})();
