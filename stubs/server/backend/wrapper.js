(function(){ window.mibefenWrapper = { loaded: true }; })();
