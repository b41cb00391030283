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

/*
 * adobeDPS.Gesture: lets the page turn viewer navigation off and on (adobeDPSHTMLNative), toggle
 * the viewer's navigation bars and give up the current gesture. navigationChangedSignal
 * dispatches the new state whenever viewer navigation is turned on or off.
 */
(function () {
    var dps = window.adobeDPS = window.adobeDPS || {};
    if (dps.Gesture) {
        return;
    }
    var nav = window.adobeDPSHTMLNative;

    function Signal() {
        this._handlers = [];
    }
    Signal.prototype.add = function (handler) {
        this._handlers.push(handler);
    };
    Signal.prototype.remove = function (handler) {
        var index = this._handlers.indexOf(handler);
        if (index >= 0) {
            this._handlers.splice(index, 1);
        }
    };
    Signal.prototype.dispatch = function () {
        var args = arguments;
        this._handlers.slice().forEach(function (handler) { handler.apply(null, args); });
    };

    dps.Gesture = {
        navigationChangedSignal: new Signal(),
        isViewerNavigationEnabled: function () {
            return nav ? nav.isViewerNavigationEnabled() : true;
        },
        setViewerNavigationEnabled: function (enabled) {
            return nav ? nav.setViewerNavigationEnabled(!!enabled) : false;
        },
        toggleNavigationUI: function () {
            return nav ? nav.toggleNavigationUI() : false;
        },
        relinquishCurrentGesture: function () {
            return nav ? nav.relinquishCurrentGesture() : false;
        }
    };
})();
