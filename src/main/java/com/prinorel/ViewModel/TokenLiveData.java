/*
 * Process-wide LiveData for the push token; getInstance lazily creates the one instance under the
 * class lock, so every caller observes the same value.
 */
package com.prinorel.ViewModel;

import androidx.lifecycle.MutableLiveData;

/** The push token as it is published to the screens that send it to the backend. */
public final class TokenLiveData extends MutableLiveData<String> {
    private static TokenLiveData instance;

    public static synchronized TokenLiveData getInstance() {
        if (instance == null) {
            instance = new TokenLiveData();
        }
        return instance;
    }
}
