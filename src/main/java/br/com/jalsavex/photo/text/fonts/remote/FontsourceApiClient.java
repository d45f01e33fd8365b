/*
 * Fetches the font list off the main thread and reports progress through LiveData. Each
 * getCallState(Language) call flags any earlier RetrieveFontRunnable as cancelled, submits a new
 * one to the network executor and schedules a check after NETWORK_TIMEOUT milliseconds. The
 * runnable posts Loading, then Success or Error, to the one shared callState, so every caller
 * observes the same stream. Because fontRequestTimeout is set with setValue,
 * getCallState(Language) must be called on the main thread.
 */
package br.com.jalsavex.photo.text.fonts.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import br.com.jalsavex.photo.text.fonts.data.Fontsource;
import br.com.jalsavex.photo.text.fonts.data.Language;
import br.com.jalsavex.photo.text.fonts.states.CallState;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FontsourceApiClient {
    private static FontsourceApiClient instance;

    /**
     * The most recent fetch; when replaced, the older run is flagged through cancelRequest.
     */
    private RetrieveFontRunnable retrieveFontRunnable;

    /**
     * Reset to false at each request and posted true when the timeout check finds the fetch still
     * running.
     */
    private final MutableLiveData<Boolean> fontRequestTimeout = new MutableLiveData<>();

    private final MutableLiveData<CallState> callState = new MutableLiveData<>();

    /**
     * Milliseconds.
     */
    public static final int NETWORK_TIMEOUT = 10000;

    private FontsourceApiClient() {
    }

    public static FontsourceApiClient getInstance() {
        if (instance == null) {
            instance = new FontsourceApiClient();
        }
        return instance;
    }

    /**
     * Returns the shared stream without starting a request.
     */
    public LiveData<CallState> getCallState() {
        return callState;
    }

    /**
     * Example: calling with LATIN and then ALL flags the LATIN run, so if its response arrives
     * after the flag it posts nothing further.
     */
    public LiveData<CallState> getCallState(Language subsets) {
        if (retrieveFontRunnable != null) {
            retrieveFontRunnable.cancelRequest = true;
        }

        retrieveFontRunnable = new RetrieveFontRunnable(subsets);

        final Future fetchFuture = AppExecutors.getInstance().networkIO().submit(retrieveFontRunnable);

        fontRequestTimeout.setValue(false);
        // The timeout task fires whether or not the fetch has finished, and reports a timeout only
        // for a fetch still running.
        AppExecutors.getInstance().networkIO().schedule(() -> {
            // deu tempo limite
            if (!fetchFuture.isDone()) {
                fontRequestTimeout.postValue(true);
                System.out.println("FontsourceApiClient.getGoogleFonts cancelou deu timeout");
                // cancel(true) interrupts the thread running the fetch if it has started.
                fetchFuture.cancel(true);
            }
        }, NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);

        return callState;
    }

    public LiveData<Boolean> isFontRequestTimedOut() {
        return fontRequestTimeout;
    }

    private class RetrieveFontRunnable implements Runnable {

        /**
         * Volatile because it is written on the caller's thread and read on the network thread.
         */
        volatile boolean cancelRequest;

        private final Language language;

        public RetrieveFontRunnable(Language language) {
            this.language = language;
            cancelRequest = false;
        }

        private Call<List<Fontsource>> getFontsourceRemoteData() {
            return ServiceGenerator.getFontsourceService().getFonts();
        }

        private Call<List<Fontsource>> getFontsourceRemoteData(Language subsets) {
            return ServiceGenerator.getFontsourceService().getFonts(subsets.language);
        }

        @Override
        public void run() {
            try {
                callState.postValue(new CallState.Loading());

                System.out.println("RetrieveFontRunnable.run sort " + language);

                Response<List<Fontsource>> response;

                // ALL sends no subsets filter; any other language sends its language field as the
                // subsets value.
                if (language.equals(Language.ALL)) {
                    response = getFontsourceRemoteData().execute();
                } else {
                    response = getFontsourceRemoteData(language).execute();
                }

                // Checked only after the blocking call returns, so a replaced request still
                // completes its network call and has already posted Loading.
                if (cancelRequest) {
                    return;
                }

                // Only status 200 counts as success; any other status, including other 2xx codes,
                // posts Error.
                if (response.code() == 200) {
                    List<Fontsource> fonts = response.body();
                    // A 200 with no body posts nothing, leaving observers at Loading.
                    if (fonts == null) {
                        return;
                    }
                    callState.postValue(new CallState.Success(fonts));
                } else {
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody == null) {
                        callState.postValue(new CallState.Error("RetrieveFontRunnable.run ocorreu erro"));
                    } else {
                        // string() reads the whole body and can itself throw IOException, which
                        // the catch below handles.
                        callState.postValue(new CallState.Error("RetrieveFontRunnable.run ocorreu erro: " + errorBody.string()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A cancelled fetch's failure, e.g. its timeout, is dropped too.
                if (!cancelRequest) {
                    callState.postValue(new CallState.Error("Ocorreu um erro: " + e.getMessage()));
                }
            }
        }
    }
}
