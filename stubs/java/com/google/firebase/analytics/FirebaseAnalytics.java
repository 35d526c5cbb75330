// Stand-in for Firebase Analytics (an analytics service, not served): the parameter names only.
package com.google.firebase.analytics;

public final class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }

    public static final class Param {
        public static final String SEARCH_TERM = "search_term";

        private Param() {
        }
    }
}
