// Stand-in for OkGo 3 (com.lzy.okgo): how answers are cached; only NO_CACHE is offered (every request goes to the network).
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo 3 also offers DEFAULT and several cache-first or fallback modes.
     */
    NO_CACHE
}
