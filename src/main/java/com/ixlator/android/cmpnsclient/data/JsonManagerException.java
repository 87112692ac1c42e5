package com.ixlator.android.cmpnsclient.data;

/**
 * Exception carrying an optional HTTP status code.<br/>
 *
 * The {@link #httpStatusCode} is {@code -1} when the exception was created
 * from a message only. Otherwise {@link #getMessage()} returns the status code
 * together with the error sent back.
 */
final class JsonManagerException extends Exception {

    /**
     * Holds -1 when the exception was built from a message only. getMessage() uses -1 to choose
     * between the two message forms.
     */
    protected final int httpStatusCode;

    /**
     * Set only by the status-code constructor. The message-only constructors leave it null.
     */
    protected String body;

    /**
     * errorResponse must not be null, since its text is taken here. No detail message is passed to
     * super(), because getMessage() builds the message itself.
     */
    JsonManagerException(int httpStatusCode, ErrorResponse errorResponse) {
        super();
        this.httpStatusCode = httpStatusCode;
        this.body = errorResponse.toString();
    }

    JsonManagerException(String detailMessage) {
        super(detailMessage);
        this.httpStatusCode = -1;
    }

    JsonManagerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.httpStatusCode = -1;
    }

    @Override
    public String getMessage() {
        // For example, status 404 gives "JsonManagerException{httpStatusCode=404,
        // body='ErrorResponse{...}'}".
        if (httpStatusCode == -1)
            return super.getMessage();

        else {
            final StringBuilder str = new StringBuilder();
            str
                    .append("JsonManagerException");
            str
                    .append("{httpStatusCode=").append(httpStatusCode);
            if (body != null)
                str
                        .append(", body='").append(body).append('\'');

            str
                    .append('}');
            return str.toString();
        }
    }
}
