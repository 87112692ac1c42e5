package com.ixlator.android.cmms;

import com.ixlator.android.cmms.model.CallDetails2;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;

/**
 * This class defines by which means the application connects to CMMS
 */
public interface CmmsClient {

/**
 * Gets language file from server.
 * @param domain - domain name
 * @param languageCode - language code
 * @param platform - device platform
 * @param version
 * @param path - path to save on client side
 * @return LanguageResourceResult object which contains the response state along with the language version and code. 
 */
    public LanguageResourceResult getClientLanguageResource(String domain,
            String languageCode, String platform, String version, String path);

/**
 * Sends a login request to the CMMS server.
 * @param userName username to be used in the login process
 * @param clientProvider
 * @return LoginResult instance, or null when the response has no body
 */
    public LoginResult login2(String userName, ClientProvider clientProvider);
    
    /**
     * Sends a get request to CMMS API 
     * 
     * @param userName E164 phone number
     * @param phoneNumber mobile number that needs validation
     * @param country country code 
     * @param language 
     * @param passiveValidation 
     * @param validationMethod
     * @param password
     * @return ValidateMobileResult instance
     * @throws CmmsException
     */
    public ValidateMobileResult validateMobileNumber2(String userName, String phoneNumber, String country,
    		String language, boolean passiveValidation, String validationMethod, String password) throws CmmsException;
    
    /**
     * Like validateMobileNumber2, but sends the mobile number, e-mail address and pass key in
     * place of a password.
     */
    public ValidateMobileResult validateMobileNumberWithPassKey(String userName, String phoneNumber, String country,
    		String language, boolean passiveValidation, String validationMethod, String mobilePhoneNumber,
    		String emailAddress, String passKey) throws CmmsException;

 /**
  * Sends a signup request to CMMS API.
  * @param validationRequestId
  * @param validationCode
  * @param clientProvider
  * @return SignupResult object
  */
    public SignupResult signup2(String validationRequestId, String validationCode, ClientProvider clientProvider);

    /**
     * Retrieves a page with contacts extracted from a social network.
     * @param userName phone number
     * @param socialNetwork
     * @param queryType query type to be performed on the server side. 
     * @param pageNumber
     * @return SocialContactsPage object
     * @throws CmmsException
     * @see SocialContactsPage
     */
    public SocialContactsPage getSocialContactsPage(String userName,
		String socialNetwork, String queryType, int pageNumber)
    		throws CmmsException;
    
    /**
     * Sends a number of addressbook records to the server.
     * @param userName phone number
     * @param clearPreviousValues
     * @param records list of address book records
     * @return result of type AddressBookSyncResult
     * @see AddressBookSyncResult
     */
    public AddressBookSyncResult checkAddressBookRecords2(String userName, boolean clearPreviousValues, AddressBookRecords records);
    
	/**
	 * Retrieves supported languages for a specific domain.
	 * @param serverRootURL
	 * @param platform
	 * @throws CmmsException
	 * @return DomainLanguages instance
	 */
    public DomainLanguages getDomainLanguages2(String serverRootURL, String platform) throws CmmsException;
    
	/**
	 * Retrieves supported domains for this app
	 * @return Domains instance
	 * @throws CmmsException
	 */
    public Domains getDomains2() throws CmmsException;
    
    /**
     * Returns null when the response has no body.
     */
    public KeepAliveResult keepAlive(String userName, ClientProvider clientProvider, String clientConfigurationVersion);
    
    /**
     * userName is sent as a request header, and clientProvider must not be null.
     */
    public CallInfoResultWrapper getCallInfo2(ClientProvider clientProvider, String userName, String token) throws CmmsException;
    
	/**
	 * Sets connection timeout.
	 * @param timeout
	 */
	public void setConnectTimeout(int timeout);
	
	/**
	 * A null URL selects the next entry from the list given to setBaseUrls; any other value is
	 * used directly as the base URL.
	 */
	public void setBaseUrl(String url);
	
	public void connectSocialNetwork2(String userName, String socialNetwork, String accessToken);

	/**
	 * The list must be non-empty before setBaseUrl(null) is called.
	 */
	public void setBaseUrls(String[] urls);

	public void setReadTimeout(int timeout);

	public void setDomainName(String domain);

	public void updatePushToken2(String userName, String token);

	/**
	 * Returns true whenever a response object comes back, whatever its status.
	 */
	public boolean updateClientStatus2(String userName, int callFlowState);
	
	/**
	 * Returns true once a response arrives; the status code is read but not compared.
	 */
	public boolean sendSms2(String userName, String phone, String body);

	public void clearSession(String userName);

	public void setPassword(String password);
	
	public void disconnectSocialNetwork2(String userName, String socialNetwork);
	
	public void setCountryCode(String code);
	
	public void setBaseUrlVersion(String urlVer);
	
	public void setCarrier(String carrier);
	
	public BalanceResult getBalance2(String userName) throws CmmsException;
	
	public CallDetails2 getPopup2(String userName);
	
	public boolean signPopup2(String userName);
	
	/**
	 * Returns -1 when no status can be read from the response.
	 */
	public int getClientStatus2(String userName);
	
	public UserCredentials getUserCredentials2(String imei);
	
}
