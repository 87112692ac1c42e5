/*
 * Lists the server calls that CmpnsApi forwards, plus setters for the base URL, client ID,
 * username and password that those calls read. CmpnsManager implements it.
 */
package com.ixlator.android.cmpnsclient.data;

public interface CmpnsOperations {

    public LoginResponse login(
            String appKey, String appName, String appVersion, String festivals, String devideModel,
            String deviceOS, String osVersion, String deviceOwner, int clientType,
            String webServiceMode) throws JsonManagerException;

    public CmpnsConfiguration getConfiguration() throws JsonManagerException;

    public void sendValue(JsonBase value, String serverUrl) throws JsonManagerException;

    public void setBaseUrl(String baseUrl);

    public void appClosed(String appKey, String appName, String appVersion) throws JsonManagerException;

    /**
     * Declares no checked exception, so implementations report failure through the return value;
     * CmpnsManager returns null in that case.
     */
    public CallDetails[] getCallInfo(String appKey, String appName);

    public void setClientId(String clientId);

    public void keepAlive(String appKey, String appName, String appVersion) throws JsonManagerException;

    public void setUsername(String username);

    public void setPassword(String password);

}
