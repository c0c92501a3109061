package fr.lanmevo.rmoi.core.data.remote;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Collection of static utilities methods for Retrofit.
 */
public class RetrofitUtils {

    /**
     * Intercept Retrofit response, and throw exceptions when necessary, or returns the
     * response's body when everything goes on.
     * @param response Retrofit response
     * @param <T> Body type
     * @return The response's body
     */
    public static <T> T interceptError(Response<T> response) throws ServiceException {
        // All went on, return response's body.
        if (response.isSuccessful()) {
            // Successful means a 2xx status; the body may still be null.
            return response.body();
        }

        // No successful response, throw an exception.
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            // Gson parse failures are not caught here and propagate unchecked to the caller.
            ServiceError serviceError = new Gson().fromJson(errorBody.charStream(), ServiceError.class);

            // A service error was found, throw it. An empty body gives none.
            if (serviceError != null) {
                throw new ServiceException(serviceError);
            }
        }

        // Nothing in the body either, throw basic HTTP exception
        throw new HttpException(response);
    }
}
