cordova.define('cordova/plugin_list', function(require, exports, module) {
module.exports = [
    {
        "file": "plugins/cq-mobile/www/cq-mobile.js",
        "id": "cq-mobile.cq-mobile",
        "clobbers": [
            "cq.mobile"
        ]
    }
];
module.exports.metadata = {
    "cordova-plugin-whitelist": "1.3.3"
};
});
