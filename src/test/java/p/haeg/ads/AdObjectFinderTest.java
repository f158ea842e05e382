package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Reflection paths: found once by a walk, then cached per AdObjectType and stored. */
@RunWith(RobolectricTestRunner.class)
public class AdObjectFinderTest {

    /**
     * Two Object fields, so the WebView can sit in either one and a path cached for one layout
     * misses the other.
     */
    static class Inner {
        Object first;
        Object view;
    }

    /** Fields typed Object: fields whose type is one of the SDK's own classes are not walked. */
    static class Holder {
        String name = "ad";
        Object inner = new Inner();

        Inner inner() {
            return (Inner) inner;
        }
    }

    /**
     * Any cacheable type will do; found paths are cached and stored under this key.
     */
    private static final AdObjectType TYPE = AdObjectType.UNITY_BANNER_WEBVIEW;

    /**
     * Fresh storage, so no path stored by an earlier test is loaded.
     */
    @Before
    public void setUp() {
        LocalStorage.instance = null;
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private Holder holder(boolean inFirst) {
        Holder h = new Holder();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        if (inFirst) h.inner().first = webView; else h.inner().view = webView;
        return h;
    }

    @Test
    public void aFoundPathIsCachedStoredAndReplayed() {
        Holder ad = holder(false);
        assertSame(ad.inner().view, AdObjectFinder.findAdObjectOrNull(TYPE, WebView.class, ad, 5));

        SafeStack<CachedField> path = AdObjectFinder.cache.get(TYPE);
        // Two steps: Holder.inner, then Inner.view.
        assertEquals(2, path.size());
        // Stored under the type's name: a new cache (a later process) loads the same chain.
        assertTrue(LocalStorage.getExisting().contains(TYPE.name()));
        AdCache reloaded = new AdCache(false, TYPE);
        Holder next = holder(false);
        assertSame(next.inner().view, FieldMatcher.findMatch(TYPE, WebView.class, next, reloaded, null, false).getAdObject());

        // The cached-only lookup follows the path and does not walk: a different layout is missed.
        assertSame(next.inner().view, AdObjectFinder.findAdObjectCached(TYPE, WebView.class, next, 5));
        Holder moved = holder(true);
        assertNull(AdObjectFinder.findAdObjectCached(TYPE, WebView.class, moved, 5));
        // The full lookup walks again when the path fails, and caches the new path.
        assertSame(moved.inner().first, AdObjectFinder.findAdObjectOrNull(TYPE, WebView.class, moved, null));
        assertSame(moved.inner().first, AdObjectFinder.findAdObjectCached(TYPE, WebView.class, moved, 5));
    }

    @Test
    public void aStoredPathThroughAListFindsAnElementAddedAfterALookupMetTheListEmpty() {
        Inner element = holder(false).inner();
        Holder ad = new Holder();
        ad.inner = new ArrayList<>(List.of(element));
        assertSame(element.view, AdObjectFinder.findAdObjectOrNull(TYPE, WebView.class, ad, 5));

        // A later process loads the stored path; its first lookup meets the list still empty.
        AdCache reloaded = new AdCache(false, TYPE);
        List<Inner> items = new ArrayList<>();
        Holder next = new Holder();
        next.inner = items;
        assertFalse(FieldMatcher.findMatch(TYPE, WebView.class, next, reloaded, null, false).isEnabled());
        items.add(holder(false).inner());
        assertSame(items.get(0).view, FieldMatcher.findMatch(TYPE, WebView.class, next, reloaded, null, false).getAdObject());
    }

    @Test
    public void uncacheableSearchesAreNeverStored() {
        // The classes are compared because each holder() call builds a new WebView. The search
        // still succeeds, but nothing is cached for this type.
        assertSame(holder(false).inner().view.getClass(), AdObjectFinder.findAdObjectOrNull(AdObjectType.UNCACHEABLE, WebView.class, holder(false), 5).getClass());
        assertTrue(!AdObjectFinder.cache.contains(AdObjectType.UNCACHEABLE));
    }
}
