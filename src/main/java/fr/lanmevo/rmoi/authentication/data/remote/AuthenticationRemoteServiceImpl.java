/*
 * Adapts a Retrofit HTTP interface to the remote authentication contract, and most calls pass
 * straight through. Password reset calls send their token as a query parameter. Changing a
 * temporary password sends its token as the Authorization header instead. Login posts the password
 * in a request body, then checks the raw response and turns its Authorization header into an
 * AuthenticationResult. The Single fails when that header is missing or the status is not
 * accepted.
 */
package fr.lanmevo.rmoi.authentication.data.remote;

import fr.lanmevo.rmoi.authentication.data.remote.model.Account;
import fr.lanmevo.rmoi.authentication.data.remote.model.AuthenticationResult;
import fr.lanmevo.rmoi.authentication.data.remote.model.ModifyTempPassword;
import fr.lanmevo.rmoi.authentication.dto.AuthenticationDTO;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class AuthenticationRemoteServiceImpl implements AuthenticationRemoteService {
    /**
     * These are Retrofit endpoint declarations with relative paths, so the base URL comes from the
     * Retrofit instance that creates this interface.
     */
    public interface Service {
        @PUT("authentification/demande-lien-reinitialisation")
        Completable requestNewPassword(@Query("email") String email);

        @PUT("authentification/modifier-mot-de-passe")
        Completable modifyTempPassword(
                @Query("ancien-mot-de-passe") String currentPassword,
                @Query("nouveau-mot-de-passe") String newPassword,
                @Header("Authorization") String authorization
        );

        /**
         * Returns the raw Response with no body, so the caller can inspect the status code and the
         * headers.
         */
        @POST("authentification/iwr")
        Single<Response<Void>> authentificationIWR(@Query("email") String username, @Body AuthenticationDTO authenticationDTO);

        @GET("authentification/verification-lien-reinit-mot-de-passe")
        Single<Boolean> verifyToken(@Query("lienReinitMDP") String token);

        @PUT("authentification/reinitialiser-mot-de-passe")
        Completable reinitPassword(@Query("motDePasse") String password, @Query("lienReinitMDP") String token);
    }

    /**
     * Must match the header name that the login response is read from.
     */
    private static final String AUTHORIZATION = "Authorization";

    private final Service mService;

    public AuthenticationRemoteServiceImpl(Service service) {
        mService = service;
    }

    @Override
    public Completable requestNewPassword(String email) {
        return mService.requestNewPassword(email);
    }

    @Override
    public Completable modifyTempPassword(ModifyTempPassword modifyTempPassword) {
        return mService.modifyTempPassword(
                modifyTempPassword.currentPassword,
                modifyTempPassword.newPassword,
                modifyTempPassword.token
        );
    }

    @Override
    public Single<AuthenticationResult> authentificationIWR(Account account) {
        // The username is sent as the email query parameter, and the password is wrapped in the
        // request body DTO.
        return mService.authentificationIWR(account.username, new AuthenticationDTO(account.password))
                .map(response -> {
                    // Only a 200 or 204 with a non-empty Authorization header passes. For example,
                    // a 401, or a 200 without that header, is thrown as an HttpException, and map
                    // delivers it to subscribers as an error.
                    if (
                            response == null ||
                                    (response.code() != 204 && response.code() != 200) ||
                                    response.headers() == null ||
                                    response.headers().get(AUTHORIZATION) == null ||
                                    response.headers().get(AUTHORIZATION).isEmpty()
                    ) {
                        throw new HttpException(response);
                    }

                    String authorization = response.headers().get(AUTHORIZATION);

                    // The password token in the result is the password that was sent, paired with
                    // the header value the server returned.
                    return new AuthenticationResult(authorization, account.password);
                });
    }

    @Override
    public Single<Boolean> verifyToken(String token) {
        return mService.verifyToken(token);
    }

    @Override
    public Completable reinitPassword(String password, String token) {
        return mService.reinitPassword(password, token);
    }
}
