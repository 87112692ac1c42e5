package com.ixlator.android.cmpnsclient.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error data with code, type and description, read from and written to JSON.
 */
final class ErrorResponse extends JsonBase implements JsonSerializable {

    /**
     * Values are read once in the constructor and never change, so toJson() and toString() always
     * reflect the JSON this was built from.
     */
    private final int errorCode;
    private final String errorType;
    private final String errorDescription;

    /**
     * Create ErrorResponse instance from the passed {@link JSONObject} container.
     * @param obj {@link JSONObject} container with error data.
     */
    ErrorResponse(JSONObject obj) {
        this.errorCode = this.readInt(obj, "errorCode");
        this.errorType = this.readString(obj, "errorType");
        this.errorDescription = this.readString(obj, "errorDescription");
    }

    /**
     * Writes the same three keys the constructor reads, so the output can be passed back into
     * ErrorResponse(JSONObject).
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("errorCode", errorCode);
        obj.put("errorType", errorType);
        obj.put("errorDescription", errorDescription);
        return obj;
    }

    @Override
    public String toString() {
        // Produces text such as "ErrorResponse{errorCode=3, errorType='x', errorDescription='y'}".
        // JsonManagerException uses this text as its body.
        final StringBuilder str = new StringBuilder();
        str
                .append("ErrorResponse");
        str
                .append("{errorCode=").append(errorCode);
        str
                .append(", errorType='").append(errorType).append('\'');
        str
                .append(", errorDescription='").append(errorDescription).append('\'');

        str
                .append('}');
        return str.toString();
    }
}
