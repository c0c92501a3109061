package fr.lanmevo.rmoi.core.data.remote;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import java.util.Collections;
import java.util.Map;

/**
 * The API's JSON error body. Numbers in params come as Double.
 */
public class ServiceError {
    private String code;
    private String message;
    private Map<String, Object> params;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Empty when the body has no params.
     */
    public Map<String, Object> getParams() {
        return params == null ? Collections.emptyMap() : params;
    }

    /**
     * The error of a ServiceException, or the one parsed from an HttpException's error body, else
     * null.
     */
    public static ServiceError fromThrowable(Throwable throwable) {
        if (throwable instanceof ServiceException) {
            return ((ServiceException) throwable).getError();
        }
        if (throwable instanceof HttpException && ((HttpException) throwable).response() != null) {
            ResponseBody errorBody = ((HttpException) throwable).response().errorBody();
            try {
                return errorBody == null ? null : new Gson().fromJson(errorBody.charStream(), ServiceError.class);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
