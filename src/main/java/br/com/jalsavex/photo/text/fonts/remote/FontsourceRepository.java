/*
 * Single entry point for the font list and timeout streams, forwarding each request to the
 * FontsourceApiClient singleton. The constructor also wires a MediatorLiveData that copies each
 * non-null CallState from the client's shared stream.
 */
package br.com.jalsavex.photo.text.fonts.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.states.CallState;

public class FontsourceRepository {
    private static FontsourceRepository instance;

    private final MediatorLiveData<CallState> googleFontMediator;

    private final FontsourceApiClient apiClient;

    private FontsourceRepository() {
        googleFontMediator = new MediatorLiveData<>();
        apiClient = FontsourceApiClient.getInstance();
        initMediators();
    }

    public static FontsourceRepository getInstance() {
        if (instance == null) {
            instance = new FontsourceRepository();
        }
        return instance;
    }

    private void initMediators() {
        LiveData<CallState> apiFontSource = apiClient.getCallState();
        // A MediatorLiveData receives values from its source only while it has an active observer.
        googleFontMediator.addSource(apiFontSource, state -> {
            if (state != null) {
                googleFontMediator.setValue(state);
            }
        });
    }

    public LiveData<CallState> getFontsource(Language subset) {
        // Returns the client's shared stream, so callers also see states from requests started by
        // others.
        return apiClient.getCallState(subset);
    }

    public LiveData<Boolean> isFontRequestTimedOut() {
        return apiClient.isFontRequestTimedOut();
    }
}
