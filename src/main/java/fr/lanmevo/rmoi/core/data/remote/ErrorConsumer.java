package fr.lanmevo.rmoi.core.data.remote;

import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * An error consumer which attempts to parse errors as Service exceptions before handling it.
 */
public abstract class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable t) {
        // If error is an HTTP exception, there might be some error description in its body
        if (t instanceof HttpException) {
            // Only HTTP errors with a body are parsed; others fall through to the plain onError
            // below.
            ResponseBody errorBody = ((HttpException) t).response().errorBody();
            if (errorBody != null) {
                // Any failure while parsing or wrapping reports the original throwable instead.
                // This includes a body that yields no ServiceError, because ServiceException
                // dereferences its error.
                try {
                    // Attempt to generate a service exception from the response's body
                    ServiceError serviceError = new Gson().fromJson(errorBody.charStream(), ServiceError.class);
                    ServiceException serviceException = new ServiceException(serviceError);
                    onError(serviceException);
                } catch (Exception ignored) {
                    // This is not a service error
                    onError(t);
                }
                // Exactly one onError call per error: the parsed or fallback branch above,
                // otherwise the one below.
                return;
            }
        }

        // Handle the error
        onError(t);
    }

    /**
     * Handles an error, when an error occurred
     * @param error The error
     */
    public abstract void onError(Throwable error);
}
