/*
 * Stores the saved account in the given SharedPreferences under two fixed keys. Each write and
 * read is wrapped in a lazy RxJava source, so nothing touches storage until someone subscribes.
 */
package fr.lanmevo.rmoi.authentication.data.local;

import android.content.SharedPreferences;

import io.reactivex.Completable;
import io.reactivex.Maybe;

public class AuthenticationLocalServiceImpl implements AuthenticationLocalService {
    private final SharedPreferences mSharedPreferences;
    private static final String IDENTIFIER_KEY = "identifier";
    private static final String TOKEN_KEY = "token";

    public AuthenticationLocalServiceImpl(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    /**
     * A null value removes the key instead of storing it, so saving null clears any earlier entry.
     */
    private void putString(SharedPreferences.Editor editor, String key, String value) {
        if(value == null) {
            editor.remove(key);
            return;
        }

        editor.putString(key, value);
    }

    @Override
    public Completable saveAccount(String identifier, String passwordToken) {
        return Completable.create(emitter -> {
            // Both keys go through one editor, so the single apply call commits them together.
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            putString(editor, IDENTIFIER_KEY, identifier);
            putString(editor, TOKEN_KEY, passwordToken);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so completion is signalled before the disk write ends.
            editor.apply();
            emitter.onComplete();
        });
    }

    private Maybe<String> getString(final String key) {
        return Maybe.create(emitter -> {
            // A missing key gives null here, which becomes an empty Maybe rather than an error.
            String value = mSharedPreferences.getString(key, null);

            if(value != null) {
                emitter.onSuccess(value);
                return;
            }

            emitter.onComplete();
        });
    }

    @Override
    public Maybe<String> getIdentifier() {
        return getString(IDENTIFIER_KEY);
    }

    @Override
    public Maybe<String> getPasswordToken() {
        return getString(TOKEN_KEY);
    }
}
