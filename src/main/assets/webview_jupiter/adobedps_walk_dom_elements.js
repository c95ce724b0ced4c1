// Tells the touch bridge whether the touched element, or one around it, can still scroll the way
// the finger moves; the page then keeps the gesture. At the document level the viewer decides.
(function () {
  if (window.__dpsCanScroll) return;
  function scrolls(el, dx, dy) {
    var style = window.getComputedStyle(el), across = Math.abs(dx) >= Math.abs(dy);
    var overflow = across ? style.overflowX : style.overflowY;
    if (overflow !== 'auto' && overflow !== 'scroll') return false;
    if (across) return dx < 0 ? el.scrollLeft + el.clientWidth < el.scrollWidth : dx > 0 && el.scrollLeft > 0;
    return dy < 0 ? el.scrollTop + el.clientHeight < el.scrollHeight : dy > 0 && el.scrollTop > 0;
  }
  window.__dpsCanScroll = function (el, dx, dy) {
    for (; el && el.nodeType === 1 && el !== document.body && el !== document.documentElement; el = el.parentNode) {
      if (scrolls(el, dx, dy)) return true;
    }
    var native = window._adobedps_native_overlay;
    return !!native && native.api15CanScroll(window.pageXOffset, window.pageYOffset, dx, dy);
  };
})();
