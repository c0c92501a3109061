/*
 * Checks how HTTP failures become ServiceException or ServiceError. A 401 response with a JSON
 * body is parsed into code, message and params; a body that is not JSON, or a throwable with no
 * response, is passed on unchanged or gives null. An empty 500 body makes interceptError throw the
 * HttpException itself.
 */
package fr.lanmevo.rmoi.core.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

public class RemoteErrorTest {
    /**
     * Body in the shape the API errors use, with the remaining-attempts count under the E0001 key.
     */
    private static final String WRONG_PASSWORD = "{\"code\":\"E0001\",\"message\":\"Mot de passe incorrect\",\"params\":{\"E0001\":2}}";

    private static HttpException http(String body) {
        return new HttpException(Response.error(401, ResponseBody.create(MediaType.get("application/json"), body)));
    }

    @Test
    public void errorConsumerTurnsAnErrorBodyIntoAServiceException() {
        List<Throwable> seen = new ArrayList<>();
        // Records each error the consumer forwards to onError, in call order.
        ErrorConsumer consumer = new ErrorConsumer() {
            @Override
            public void onError(Throwable error) {
                seen.add(error);
            }
        };
        HttpException notJson = http("<html>");
        IOException io = new IOException();

        // A parsable body becomes a ServiceException, while the non-JSON HttpException and the
        // IOException arrive as the same instances.
        consumer.accept(http(WRONG_PASSWORD));
        consumer.accept(notJson);
        consumer.accept(io);

        ServiceException serviceException = (ServiceException) seen.get(0);
        assertEquals("Mot de passe incorrect", serviceException.getMessage());
        // The count comes back as the Double 2.0, as Gson gives for numbers in an untyped map.
        assertEquals(2.0, serviceException.getError().getParams().get("E0001"));
        assertSame(notJson, seen.get(1));
        assertSame(io, seen.get(2));
    }

    @Test
    public void serviceErrorComesFromAServiceExceptionOrAnErrorBody() {
        ServiceError error = ServiceError.fromThrowable(http("{\"code\":\"E0000\",\"message\":\"Identifiant inconnu\"}"));
        assertEquals("E0000", error.getCode());
        assertEquals("Identifiant inconnu", error.getMessage());
        // A ServiceException yields its own ServiceError instance rather than a copy.
        assertSame(error, ServiceError.fromThrowable(new ServiceException(error)));
        assertNull(ServiceError.fromThrowable(http("<html>")));
        assertNull(ServiceError.fromThrowable(new IOException()));
    }

    @Test(expected = HttpException.class)
    public void emptyErrorBodyGivesAnHttpException() throws ServiceException {
        RetrofitUtils.interceptError(Response.error(500, ResponseBody.create(MediaType.get("application/json"), "")));
    }
}
