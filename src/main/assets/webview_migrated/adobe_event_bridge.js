// Reports the page's touches to the viewer (finger movement since the last touch, page offset and
// whether the page used the touch), so a swipe can page the collection instead of the page.
(function () {
  var native = window._adobedps_native_overlay;
  if (!native || window.__dpsTouchBridge) return;
  window.__dpsTouchBridge = true;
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
