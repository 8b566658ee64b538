package eu.m724.jarupdater.object;

import java.io.IOException;

/**
 * Exception thrown when a version does not exist.
 */
public class NoSuchVersionException extends IOException {

    private static final long serialVersionUID = 8435964987348892266L;

    /**
     * The version label becomes the exception message.
     */
    public NoSuchVersionException(String version) {
        super(version);
    }
    
}
