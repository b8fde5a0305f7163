package com.sonyericsson.j2.content;

import com.sonyericsson.j2.AhaLog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Source provider decorator that caches the most recently fetched sources.
 */
public class CachingSourceProvider extends SourceProvider {
    private final SourceProvider sourceProvider;
    private static class SourceCache extends LinkedHashMap<Integer, Source> {
        /**
         * Keeps at most 20 sources, evicting the oldest inserted when a 21st is added.
         */
        private static int MAX_CACHED_ENTRIES = 20;
        private static final long serialVersionUID = 1315787560779535617L;

        @Override
        protected boolean removeEldestEntry(final Map.Entry<Integer, Source> eldest) {
            return size() > MAX_CACHED_ENTRIES;
        }
    }
    private SourceCache cachedSources;

    /**
     * Create cache.
     *
     * @param backupSourceProvider Source provider to decorate with cache.
     */
    public CachingSourceProvider(final SourceProvider backupSourceProvider) {
        sourceProvider = backupSourceProvider;
        cachedSources = new SourceCache();
    }

    @Override
    public Source getSourceById(final int sourceId) {
        Integer key = Integer.valueOf(sourceId);
        Source source = cachedSources.get(key);
        // Null sources are not remembered as misses and are looked up again each time.
        if (source == null) {
            source = sourceProvider.getSourceById(sourceId);
            cachedSources.put(key, source);
            AhaLog.d("Cached sourceId=%d", sourceId);
        }
        return source;
    }

    @Override
    public Source getFirstSourceByPackageName(final String packageName) {
        return sourceProvider.getFirstSourceByPackageName(packageName);
    }

    /**
     * Clear cache so that the next getSourceById fetches the source from the decorated provider.
     */
    @Override
    public void refresh() {
        AhaLog.d("Cleared source cache");
        // A new map is swapped in rather than cleared, so a caller still holding the old map is
        // unaffected.
        cachedSources = new SourceCache();
    }
}
