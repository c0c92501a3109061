package fr.lanmevo.rmoi.authentication.data.remote.model;

/**
 * Credentials sent to the login request.
 */
public class Account {
    final public String username;

    final public String password;

    /**
     * True when password is the saved password token, false for a typed password.
     */
    final public boolean passwordIsToken;

    public Account(String username, String password, boolean passwordIsToken) {
        this.username = username;
        this.password = password;
        this.passwordIsToken = passwordIsToken;
    }
}
