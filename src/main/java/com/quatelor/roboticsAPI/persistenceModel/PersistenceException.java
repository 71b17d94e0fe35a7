package com.quatelor.roboticsAPI.persistenceModel;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Signals errors that could occur while accessing the configuration file.
 * 
 */
public class PersistenceException extends RuntimeException {

    private static final long serialVersionUID = -4441771260789937986L;

    /**
     * Creates a <code>PersistenceException</code> with no detail message.
     */
    public PersistenceException() {
        super();
    }

    /**
     * Creates a <code>PersistenceException</code> with the specified detailed message and cause.
     * 
     * @param message
     *            the detailed message
     * @param cause
     *            the cause (which is saved for later retrieval by the {@link #getCause()} method.
     *            (A <code>null</code> value is permitted, and indicates that the cause is
     *            nonexistent or unknown.)
     */
    public PersistenceException(final String message, final Throwable cause) {
        super(message, cause);
    }

    private static String createErrorMessage(final SAXParseException spe) {
        String errorMessage = "Unable to load data file";
        // Line or column numbers below 0 mean "unknown", so the position is left out; for example
        // line 3, column 7 gives "Unable to load data file (line 3, column 7): " followed by the
        // parser message.
        if (spe.getLineNumber() >= 0 && spe.getColumnNumber() >= 0) {
            errorMessage += " (line " + spe.getLineNumber() + ", column " + spe.getColumnNumber()
                    + "): ";
        } else {
            errorMessage += ": ";
        }
        errorMessage += spe.getMessage();
        return errorMessage;
    }

    /**
     * Creates a <code>PersistenceException</code> with the specified detailed message.
     * 
     * @param message
     *            the detailed message
     */
    public PersistenceException(final String message) {
        super(message);
    }

    /**
     * Creates a <code>PersistenceException</code> with the specified cause.
     * 
     * @param cause
     *            the cause (which is saved for later retrieval by the {@link #getCause()} method.
     *            (A <code>null</code> value is permitted, and indicates that the cause is
     *            nonexistent or unknown.)
     */
    public PersistenceException(final Throwable cause) {
        super(cause);
    }

    /**
     * Creates a <code>PersistenceException</code> caused by the passed {@link SAXParseException}.
     * 
     * @param cause
     *            the {@link SAXParseException} to initialize the {@link PersistenceException}. A
     *            formated {@link String} containing the passed exception's line and column numbers
     *            will be set as <i>message</i> for the {@link PersistenceException} to be created.
     */
    public PersistenceException(final SAXParseException cause) {
        // This overload is more specific than the SAXException one, so a parse exception gets the
        // message that includes its position.
        super(createErrorMessage(cause), cause);
    }

    /**
     * Creates a <code>PersistenceException</code> caused by the passed {@link SAXException}.
     * 
     * @param cause
     *            the {@link SAXException} to initialize the {@link PersistenceException}. Its
     *            message will be set as <i>message</i> for the {@link PersistenceException} to be
     *            created.
     */
    public PersistenceException(final SAXException cause) {
        super(cause.getMessage(), cause);
    }
}
