/*
 * Event bridge for HTML content: tells the viewer about the page's touches through
 * _adobedps_native_overlay.jsEvent(type, scrollX, scrollY, dX, dY, consumed), so a swipe that the
 * page does not use can move the viewer. Each event is reported after the page has handled it;
 * consumed means the page prevented its default or an element under the finger can scroll with
 * it. Installs once per page.
 */
(function () {
    var bridge = window._adobedps_native_overlay;
    if (!bridge || window._adobedpsEventBridge) {
        return;
    }
    window._adobedpsEventBridge = true;

    var lastX = 0;
    var lastY = 0;

    function listen(type, handler) {
        window.addEventListener(type, function (event) {
            setTimeout(function () { handler(type, event); }, 0);
        }, true);
    }

    function report(type, dX, dY, consumed) {
        bridge.jsEvent(type, Math.round(window.pageXOffset), Math.round(window.pageYOffset), dX, dY, consumed);
    }

    listen('touchstart', function (type, event) {
        var touch = event.changedTouches[0];
        lastX = touch.clientX;
        lastY = touch.clientY;
        report(type, 0, 0, event.defaultPrevented);
    });

    listen('touchmove', function (type, event) {
        var touch = event.changedTouches[0];
        var dX = Math.round(touch.clientX - lastX);
        var dY = Math.round(touch.clientY - lastY);
        lastX = touch.clientX;
        lastY = touch.clientY;
        var scrollable = window._adobedpsCanScroll ? window._adobedpsCanScroll(event.target, dX, dY) : false;
        report(type, dX, dY, event.defaultPrevented || scrollable);
    });

    ['touchend', 'touchcancel'].forEach(function (name) {
        listen(name, function (type, event) {
            report(type, 0, 0, event.defaultPrevented);
        });
    });
})();
