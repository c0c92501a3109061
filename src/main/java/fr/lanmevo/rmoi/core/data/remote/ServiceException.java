/*
 * Checked exception that carries a parsed service error and takes that error's message as its own;
 * a null error fails in the constructor.
 */
package fr.lanmevo.rmoi.core.data.remote;

public class ServiceException extends Exception {
    private final ServiceError error;

    public ServiceException(ServiceError error) {
        super(error.getMessage());
        this.error = error;
    }

    public ServiceError getError() {
        return error;
    }
}
