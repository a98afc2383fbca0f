package ads.core;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A retrofit callback in the app's terms: onSuccess with the parsed body, onFailure with the error.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T body, ApiResponse response);

    public abstract void onFailure(RetrofitError error);

    @Override
    public void success(T body, Response response) {
        // The retrofit Response is dropped; subclasses always get a new, empty ApiResponse.
        onSuccess(body, new ApiResponse());
    }

    @Override
    public void failure(RetrofitError error) {
        onFailure(error);
    }
}
