package p.haeg.ads;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The web engine's part under Robolectric, which runs no page: every script the SDK evaluates in a
 * WebView is kept, and {@link #pageLoads} answers each one as a page that loaded the given
 * resources would (ShadowWebView keeps only the last callback, so scripts evaluated back to back
 * would go unanswered).
 */
@Implements(WebView.class)
public class AnsweringWebViewShadow extends ShadowWebView {

    /**
     * Static, because each WebView has its own shadow while pageLoads is static. Access is guarded
     * by the list's own lock, since scripts can be evaluated from other threads.
     */
    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // super still keeps the last callback, as ShadowWebView normally does.
        super.evaluateJavascript(script, callback);
        if (callback != null) {
            synchronized (pending) {
                pending.add(new Object[]{script, callback});
            }
        }
    }

    /** For about ms milliseconds, answers each evaluated script as a page that loaded urls. */
    @SuppressWarnings("unchecked")
    static void pageLoads(long ms, String... urls) throws Exception {
        JSONArray entries = new JSONArray();
        for (String url : urls) entries.put(new JSONObject().put("url", url));
        // The page state lists each url as a loaded entry on an about:blank page.
        String pageState = new JSONObject().put("location", "about:blank").put("entries", entries).toString();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            NetworkTestSupport.run(20);
            List<Object[]> now;
            synchronized (pending) {
                // The scripts are copied and cleared under the lock, then answered outside it. A
                // callback that evaluates a new script then adds to the list without disturbing
                // this loop and is answered on the next pass.
                now = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] call : now) {
                String script = (String) call[0];
                ((ValueCallback<String>) call[1]).onReceiveValue(script != null && script.contains("childNodes") ? "true" : pageState);
            }
        }
    }
}
