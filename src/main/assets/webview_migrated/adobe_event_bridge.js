// Injected into web views by DpsWebViewClient; filled in by a later issue.
