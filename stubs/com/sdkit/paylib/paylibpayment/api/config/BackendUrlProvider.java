// Stand-in for the billing SDK's backend url provider interface.
package com.sdkit.paylib.paylibpayment.api.config;

import com.sdkit.paylib.paylibpayment.api.domain.entity.PaylibContext;

public interface BackendUrlProvider {
    String getBaseUrl();

    String baseUrl(PaylibContext paylibContext);

    /** The interface's default bodies, as Kotlin compiles them for Java implementers. */
    final class DefaultImpls {
        private DefaultImpls() {}

        public static String baseUrl(BackendUrlProvider provider, PaylibContext paylibContext) {
            return provider.getBaseUrl();
        }
    }
}
