package com.norrolio.testamcatlib.callbacks;

/**
 * Result of fetching the backend base URL for a language.
 */
public interface AmcatBaseUrlRetrieverCallback {

    void onSuccess(String baseUrl);

    void onFailure(String message);
}
