/*
 * Shortens URLs through the awe.sm REST service, driven entirely by the event bus: the constructor
 * registers this object and builds a Retrofit client, each posted AwesmURLRequest triggers a POST
 * off the calling thread, and the observer posts an AwesmURLResponse back onto the bus with either
 * the shortened result or an error. destroy must be called to unregister, otherwise the bus keeps
 * a reference to this object.
 */
package com.ixtedex.api;

import com.ixtedex.api.Observers.NetworkAwareObserver;
import com.ixtedex.api.model.AwesmUrl;
import com.ixtedex.api.requests.AwesmURLRequest;
import com.ixtedex.api.responses.AwesmURLResponse;
import com.ixtedex.application.AppConfigManager;
import com.ixtedex.util.Logger;

import de.greenrobot.event.EventBus;

import retrofit.RestAdapter;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Make calls to the awe.sm api to shorten URLs
 */
public class AwesmApi {
    private static final String TAG = "AwesmApi";


    private AwesmService awesmService;

    public AwesmApi() {

        // Registering makes the bus deliver every posted AwesmURLRequest to onEvent, matched by
        // method name and argument type.
        EventBus.getDefault().register(this);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppConfigManager.getAwesmEndpoint())
                .build();

        awesmService = restAdapter.create(AwesmService.class);

    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns immediately; the HTTP call runs on the io scheduler and the result is handled on the
     * computation scheduler, so the response is posted from a background thread.
     */
    public void onEvent(final AwesmURLRequest urlRequest) {
        Logger.d(TAG,"received url shorten request for :" + urlRequest.mUrl);
        awesmService.shortenUrl(urlRequest.mChannel, AppConfigManager.getAwesmApiKey(), AppConfigManager.getAwesmToolKey(), urlRequest.mUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(new AwesmObserver());

    }


    /**
     * Static, so it holds no reference to the AwesmApi instance and reaches callers only through
     * the default event bus.
     */
    static class AwesmObserver extends NetworkAwareObserver<AwesmUrl> {

        public AwesmObserver() {
        }

        @Override
        public void onCompleted() {

        }

        @Override
        protected void handleError() {
            // The error response carries no URL, so subscribers should check the error before
            // reading the result.
            AwesmURLResponse<AwesmUrl> response = new AwesmURLResponse<AwesmUrl>(null);
            response.setError("TODO error messaging");
            EventBus.getDefault().post(response);
        }

        @Override
        public void onNext(AwesmUrl awesmUrl) {
            AwesmURLResponse<AwesmUrl> response = new AwesmURLResponse<AwesmUrl>(awesmUrl);
            EventBus.getDefault().post(response);
        }
    }

    public interface AwesmService {

        /**
         * The v=3 version query is fixed in the path, while the four annotated parameters are
         * appended as further query strings.
         */
        @POST("/url.json?v=3")
        Observable<AwesmUrl> shortenUrl(@Query("channel") String channel,
                                        @Query("key") String apiKey,
                                        @Query("tool") String toolKey,
                                        @Query("url") String url);

    }
}
