/*
 * Provides extractors: the no-argument method returns a static helper's array, and the URI
 * overload passes this factory, URI and map onward.
 */
package extractor;

public final class MediaExtractorsFactory implements com.applovin.exoplayer2.e.l {
    @Override
    public com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Not cached here; each call asks the helper again.
        return com.applovin.exoplayer2.e.a.a_2.e();
    }
    
    @Override
    public com.applovin.exoplayer2.e.h_2[] a(android.net.Uri uri, java.util.Map map) {
        // Delegates to the default implementation
        return com.applovin.exoplayer2.e.c0.a(this, uri, map);
    }
}
