cordova.define("cq-mobile.cq-mobile", function(require, exports, module) {
/*
 * The viewer's plugin API for HTML content: cq.mobile.context, .user, .application and .device.
 * Each method sends its arguments to the native plugin action of the same name; trailing function
 * arguments are the success and then the error callback. The watch methods call their success
 * callback again on every change.
 */
var exec = require('cordova/exec');

function api(service, actions) {
    var result = {};
    actions.forEach(function (action) {
        result[action] = function () {
            var args = Array.prototype.slice.call(arguments);
            var callbacks = [];
            while (args.length && typeof args[args.length - 1] === 'function') {
                callbacks.unshift(args.pop());
            }
            exec(callbacks[0], callbacks[1], service, action, args);
        };
    });
    return result;
}

module.exports = {
    context: api('CQMContext', ['getInfo', 'getEntity', 'getEntitlementInfo', 'getThumbnailImage',
        'getBackgroundImage', 'getSocialSharingImage', 'getChildren', 'getNextPage']),
    user: api('CQMUser', ['getUserInfo', 'watchUserInfo', 'launchSignInUX', 'signOut', 'refreshSignIn']),
    application: api('CQMApplication', ['getApplicationInfo', 'watchApplicationInfo']),
    device: api('CQMDevice', ['getDeviceInfo'])
};
});
