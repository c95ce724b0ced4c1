// Hands links that leave the page to the viewer: other schemes (navto:, goto:, mailto:, ...),
// web links and new windows go through openInNewWindow; local links stay in the page.
(function () {
  var native = window._adobedps_native_overlay;
  if (!native || window.__dpsNewWindows) return;
  window.__dpsNewWindows = true;
  function absolute(url) {
    var a = document.createElement('a');
    a.href = url;
    return a.href;
  }
  function leavesPage(a) {
    var scheme = a.href.split(':')[0].toLowerCase();
    if (scheme === 'javascript') return false;
    return scheme !== 'file' || a.target === '_blank';
  }
  document.addEventListener('click', function (e) {
    var a = e.target;
    while (a && !(a.tagName && a.tagName.toUpperCase() === 'A' && a.href)) a = a.parentNode;
    if (!a || e.defaultPrevented || !leavesPage(a)) return;
    e.preventDefault();
    native.openInNewWindow(a.href);
  }, false);
  window.open = function (url) {
    if (url) native.openInNewWindow(absolute(url));
    return null;
  };
})();
