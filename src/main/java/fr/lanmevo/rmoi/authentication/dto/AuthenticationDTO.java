package fr.lanmevo.rmoi.authentication.dto;

/**
 * JSON body of the login request.
 */
public class AuthenticationDTO {
    private final String password;

    public AuthenticationDTO(String password) {
        this.password = password;
    }
}
