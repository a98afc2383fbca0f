package ads.core;

import retrofit.client.Response;

/**
 * The HTTP response that came with a successful call.
 */
public class ApiResponse {

    private final Response response;

    public ApiResponse(Response response) {
        this.response = response;
    }
}
