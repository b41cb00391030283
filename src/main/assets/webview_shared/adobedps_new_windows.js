/*
 * Pages can't open windows of their own: window.open and links with target="_blank" go to the
 * viewer (_adobedps_native_overlay.openInNewWindow) with the address made absolute, and the viewer
 * opens them in place, in its browser or in another app. Installs once per page.
 */
(function () {
    var bridge = window._adobedps_native_overlay;
    if (!bridge || window._adobedpsNewWindows) {
        return;
    }
    window._adobedpsNewWindows = true;

    function absolute(url) {
        var anchor = document.createElement('a');
        anchor.href = url;
        return anchor.href;
    }

    window.open = function (url) {
        if (url) {
            bridge.openInNewWindow(absolute(String(url)));
        }
        return null;
    };

    document.addEventListener('click', function (event) {
        var el = event.target;
        while (el && el.tagName !== 'A') {
            el = el.parentElement;
        }
        if (el && el.target === '_blank' && el.href && !event.defaultPrevented) {
            event.preventDefault();
            bridge.openInNewWindow(el.href);
        }
    }, false);
})();
