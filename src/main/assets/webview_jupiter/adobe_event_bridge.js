// The page's side of the viewer bridge: adobeDPS.Gesture lets a page turn viewer navigation off
// and on, give up the current gesture and hear navigation changes (the viewer calls
// navigationChangedSignal.dispatch); touches are reported as in the migrated bridge.
(function () {
  var viewer = window.adobeDPSHTMLNative, native = window._adobedps_native_overlay;
  if (!viewer || !native || window.__dpsTouchBridge) return;
  window.__dpsTouchBridge = true;
  function Signal() { this._handlers = []; }
  Signal.prototype.add = function (f) { this._handlers.push(f); };
  Signal.prototype.remove = function (f) {
    var i = this._handlers.indexOf(f);
    if (i >= 0) this._handlers.splice(i, 1);
  };
  Signal.prototype.dispatch = function () {
    var handlers = this._handlers.slice();
    for (var i = 0; i < handlers.length; i++) handlers[i].apply(null, arguments);
  };
  var dps = window.adobeDPS = window.adobeDPS || {};
  dps.Gesture = {
    navigationChangedSignal: new Signal(),
    isNavigationEnabled: function () { return viewer.isViewerNavigationEnabled(); },
    setNavigationEnabled: function (enabled) { return viewer.setViewerNavigationEnabled(!!enabled); },
    relinquishCurrentGesture: function () { return viewer.relinquishCurrentGesture(); }
  };
  dps.toggleNavigationUI = function () { return viewer.toggleNavigationUI(); };
  viewer.onSetApiVersion('1.0', '0');

  var lastX = 0, lastY = 0;
  function report(e) {
    var t = e.changedTouches && e.changedTouches[0], dx = 0, dy = 0;
    if (t) {
      if (e.type !== 'touchstart') { dx = t.screenX - lastX; dy = t.screenY - lastY; }
      lastX = t.screenX; lastY = t.screenY;
    }
    var used = e.defaultPrevented || (e.type === 'touchmove' && !!window.__dpsCanScroll && window.__dpsCanScroll(e.target, dx, dy));
    native.jsEvent(e.type, window.pageXOffset, window.pageYOffset, dx, dy, used);
  }
  ['touchstart', 'touchmove', 'touchend', 'touchcancel'].forEach(function (type) {
    document.addEventListener(type, report, false);
  });
})();
