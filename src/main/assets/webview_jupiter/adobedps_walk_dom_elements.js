/*
 * _adobedpsCanScroll(element, dX, dY): walks up from the touched element and tells whether one of
 * its scrollable ancestors can still scroll along a finger move of dX, dY pixels (the larger one
 * decides the axis). A finger moving right scrolls toward the left edge, and so on.
 */
window._adobedpsCanScroll = function (element, dX, dY) {
    var horizontal = Math.abs(dX) >= Math.abs(dY);
    for (var el = element; el && el !== document.body && el !== document.documentElement; el = el.parentElement) {
        if (el.nodeType !== 1) {
            continue;
        }
        var style = window.getComputedStyle(el);
        var overflow = horizontal ? style.overflowX : style.overflowY;
        if (overflow !== 'auto' && overflow !== 'scroll') {
            continue;
        }
        if (horizontal) {
            if ((dX > 0 && el.scrollLeft > 0) || (dX < 0 && el.scrollLeft + el.clientWidth < el.scrollWidth)) {
                return true;
            }
        } else if ((dY > 0 && el.scrollTop > 0) || (dY < 0 && el.scrollTop + el.clientHeight < el.scrollHeight)) {
            return true;
        }
    }
    return false;
};
