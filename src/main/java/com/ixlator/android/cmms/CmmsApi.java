/*
 * Provides a static front end over one CmmsClient for sign-up, login, keep-alive, balance,
 * address-book sync, social-network and call-info requests, and turns the client's results into
 * the app's model classes. All state lives in static fields that initialize fills: it builds the
 * client and reads the stored user name, password, configuration version and server url position
 * from the "CMMSAPI" shared preferences. Sign-up takes two steps: a sign-up start obtains a
 * request id, then signup sends it with the validation code and stores the returned credentials.
 * Login, getBalance, keepAlive and the social-network calls then reuse those credentials. A user
 * name of "-" marks a user who has not signed up yet.
 */
package com.ixlator.android.cmms;

import org.json.JSONException;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixlator.android.cmms.model.Account2;
import com.ixlator.android.cmms.model.CallDetails2;
import com.ixlator.android.cmms.model.CallEntry;
import com.ixlator.android.cmms.model.CallItem;
import com.ixlator.android.cmms.model.CallList;
import com.ixlator.android.cmms.model.ClientConfiguration;
import com.ixlator.android.cmms.model.ClientDetails;
import com.ixlator.android.cmms.model.ClientEntry;
import com.ixlator.android.cmms.model.ConfigItem;
import com.ixlator.android.cmms.model.ConfigPair;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.LoginResponse2;
import com.ixlator.android.cmms.model.SignUpResponse;
import com.ixlator.android.cmpnsclient.util.Logger2;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CmmsApi
{
	/**
	 * Created by initialize, and the methods that use it dereference it, so calling them before
	 * initialize ends in a NullPointerException.
	 */
	private static CmmsClient cmmsClient;
    /**
     * Built in initialize from its arguments and sent with signup, login, keepAlive and
     * fetchCallInfo.
     */
    private static ClientConfig clientConfig;
    private static Context context = null;
	/**
	 * Set by startSignUp, startSignUpExtended, getDomains and keepAlive; signup sends whichever
	 * value was set last and falls back to the stored copy only when this is null.
	 */
	private static String requestId;
    /**
     * Set from the secure flag of startSignUp or the background flag of startSignUpExtended,
     * whichever ran last.
     */
    private static boolean secure;

	/**
	 * After initialize this holds "-" rather than null when nothing was stored, so every sign-up
	 * check tests both values.
	 */
	private static String userName = null;
	private static String password = null;
	
	private static String language;
    private static SharedPreferences preferences;
    /**
     * Configuration version returned by the last login, persisted under
     * "clientConfigurationVersion" and sent with keepAlive; "-" when none has been stored.
     */
    private static String clientConfigVersion = null;

    /**
     * When resetOnFailure is set and the request fails, the server url is reset
     * and the current url position is stored.
     */
    public static LanguageResourceResult getClientLanguageResource(String domain, String languageCode, String platform, String version, String path, boolean resetOnFailure)
	{
		LanguageResourceResult result = cmmsClient.getClientLanguageResource(domain, languageCode, platform, version, path);
		// A success, or any result when resetOnFailure is false, comes back untouched with no side
		// effects.
		if(!resetOnFailure || result.isSuccess()) return result;
		else 
		{
			// Clearing the base url and saving the client's current urlPosition means a later
			// initialize with manualRetry set restores that position, provided it indexes the url
			// array.
			cmmsClient.setBaseUrl(null);
            SharedPreferences.Editor editor = context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).edit();
            editor.putInt("urlPosition", ((CmmsClientImpl) cmmsClient).urlPosition);
            editor.commit();
		}
		return result;
	}

	public static CallList checkAddressBookRecords(boolean clearPreviousValues, List added, List modified, List deleted) throws CmmsException
	{
		// Requires a completed signup or authenticate, since initialize loads "-" when no user
		// name is stored.
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet", ErrorCode.PRECONDITION_FAILED);
		
	    SharedPreferences sp = context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
        // Writes the same string that getCharacterFilter returns as its default, so that method
        // reads the same value before and after this call.
        editor.putString("character_filter", "'\"/");
        editor.commit();

		// Added entries become the include list; a null argument gives an empty list, and an
		// element that is not a CallEntry raises ClassCastException while iterating.
		List includeItems = new ArrayList();
		if(added != null) 
			for(CallEntry entry : (List<CallEntry>) added)
				includeItems.add(new CallFilterItem(entry.getId(), entry.getName(), entry.getNumber(), entry.getType(), entry.getEmail(), entry.getLabel()));
		
		// Modified entries go to the exclude list.
		List excludeItems = new ArrayList();
		if(modified != null) 
			for(CallEntry entry : (List<CallEntry>) modified)
				excludeItems.add(new CallFilterItem(entry.getId(), entry.getName(), entry.getNumber(), entry.getType(), entry.getEmail(), entry.getLabel()));
		
		// Deleted entries go to the third list, passed last to AddressBookRecords.
		List toExcludeItems = new ArrayList();
		if(deleted != null) 
			for(CallEntry entry : (List<CallEntry>) deleted)
				toExcludeItems.add(new CallFilterItem(entry.getId(), entry.getName(), entry.getNumber(), entry.getType(), entry.getEmail(), entry.getLabel()));
		
		AddressBookRecords filter = new AddressBookRecords(includeItems, excludeItems, toExcludeItems);
		AddressBookSyncResult searchResult = cmmsClient.checkAddressBookRecords2(userName, clearPreviousValues, filter);
		List list = new ArrayList();
		// Each search item is copied field for field into a CallItem, keeping the server's order.
		for(CallSearchItem callSearchItem : (List<CallSearchItem>) searchResult.getItems())
		{
			list.add(new CallItem(callSearchItem.getId(), callSearchItem.getName(), callSearchItem.getNumber(), callSearchItem.getType(), callSearchItem.getUserName(), callSearchItem.getDomain(), callSearchItem.getStatus(), callSearchItem.getLabel()));
		}

		return new CallList(list);
	}

	public static SignUpResponse startSignUp(String s, String carrierName, String countryName, String domain, boolean secure, String type, String pushToken) throws CmmsException
	{
        CmmsApi.secure = secure;

		ValidateMobileResult session = cmmsClient.validateMobileNumber2(s, carrierName, countryName, domain, secure, type, pushToken);
        // The request id is also persisted so signup can still find it after the static fields are
        // reset, for example when the process restarts.
        requestId = session.getRequestId();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("requestId", requestId);
        editor.commit();

		return new SignUpResponse(requestId, session.getAttributes());
	}

    public static SignUpResponse startSignUpExtended(String phoneNumber, String languageCode, String networkCode, String countryName, boolean background, String phoneModelSpec, String pushToken, String deviceId, String buildVersion) throws CmmsException
    {
        CmmsApi.secure = background;

        ValidateMobileResult session = cmmsClient.validateMobileNumberWithPassKey(phoneNumber, languageCode, networkCode, countryName, background, phoneModelSpec, pushToken, deviceId, buildVersion);
        // Unlike startSignUp, this id is kept only in memory; if the static state is lost, signup
        // falls back to whatever id startSignUp last persisted.
        requestId = session.getRequestId();

        return new SignUpResponse(requestId, session.getAttributes());
    }

	public static SocialContactsPage getSocialContactsPage(String socialNetwork, String queryType, int pageNumber) throws CmmsException
	{
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet", ErrorCode.PRECONDITION_FAILED);

		SocialContactsPage callHistory = cmmsClient.getSocialContactsPage(userName, socialNetwork, queryType, pageNumber);
		Logger2.debug("CmmsApi", callHistory.toString());
		return callHistory;
	}

	public static DomainLanguages getDomainLanguages(String serverRootURL, String platform) throws CmmsException
	{
		return cmmsClient.getDomainLanguages2(serverRootURL, platform);
	}

	public static String getUserName()
	{
		return userName;
	}

	public static void setConnectTimeout(int timeout)
	{
		cmmsClient.setConnectTimeout(timeout);
	}

    /**
     * Must be called before any other method.
     */
	public static void initialize(Context context2, String[] urls, String customerName, String language, int connectTimeout, int readTimeout, int maxRetries, String applicationStyle, String pushToken, String userName, boolean manualRetry, boolean autoRetry, String domainName)
	{
        // Only the context, urls and language arguments are checked; the others are passed on as
        // given.
        if(context2 == null) throw new IllegalArgumentException("Invalid null context argument passed to init");
		if(urls == null) throw new IllegalArgumentException("Invalid null CMMS url argument passed to init");
		if(language == null) throw new IllegalArgumentException("Invalid null xx_yy language argument passed to init");

        preferences = context2.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
		// autoRetry reaches the client here and again through ClientConfig below.
		cmmsClient = CmmsClientImpl.getInstance(context2, autoRetry);
		cmmsClient.setBaseUrls(urls);

        // The stored position is used only when manualRetry is set and it indexes urls; -1 means
        // nothing is stored. With three urls, a stored 2 selects urls[2], while 3 or -1 clears the
        // base url instead.
        if(!manualRetry || preferences.getInt("urlPosition", -1) < 0 || preferences.getInt("urlPosition", -1) >= urls.length)
        {
            cmmsClient.setBaseUrl(null);
        }
        else
        {
            int url = preferences.getInt("urlPosition", -1);
            cmmsClient.setBaseUrl(urls[url]);
            ((CmmsClientImpl) cmmsClient).urlPosition = url;
        }

        // A null or empty domain name leaves the client's domain unchanged.
        if(domainName != null && !domainName.equals("")) cmmsClient.setDomainName(domainName);
        cmmsClient.setCarrier(customerName);
        // The userName argument goes only into ClientConfig; the static user name is read from
        // preferences below and ignores it.
        clientConfig = new ClientConfig(context2, language, connectTimeout, readTimeout, maxRetries, applicationStyle, pushToken, userName, autoRetry);

        CmmsApi.context = context2;
        CmmsApi.language = language;
		// "-" is the default when nothing is stored, and it is the value the sign-up checks
		// reject.
		CmmsApi.userName = preferences.getString("userName", "-");
		password = preferences.getString("password", "-");
        clientConfigVersion = preferences.getString("clientConfigurationVersion", "-");
        // Credentials are always applied by resetting the session for the user name and then
        // setting the password: here, in signup, authenticate and login.
        cmmsClient.clearSession(CmmsApi.userName);
        cmmsClient.setPassword(password);
		Logger2.info("CmmsApi", "CMMS Version: 1.0.28");
        SharedPreferences.Editor editor = preferences.edit();
        // Saves whatever position the client now reports, so the next initialize with manualRetry
        // set reads it back.
        editor.putInt("urlPosition", ((CmmsClientImpl) cmmsClient).urlPosition);
        editor.commit();
	}

	public static void setDomainName(String domain)
	{
		cmmsClient.setDomainName(domain);
	}

	/**
	 * These status, SMS and popup calls take the user name as an argument instead of the signed-in
	 * one and run no sign-up check.
	 */
	public static boolean updateClientStatus(String userName, int callFlowState)
	{
        return cmmsClient.updateClientStatus2(userName, callFlowState);
	}

	public static boolean sendSms(String userName, String phone, String body)
	{
		return cmmsClient.sendSms2(userName, phone, body);
	}

	public static LoginResponse2 signup(String validationCode) throws CmmsException
	{
        // A null validation code and a missing request id both fail with PRECONDITION_FAILED
        // before any request is sent.
        if(validationCode == null)
            throw new CmmsException("Validation is required before signup", ErrorCode.PRECONDITION_FAILED);
        if(requestId == null)
        {
            //try to restore requestId from cache
            requestId = preferences.getString("requestId", null);
            if(requestId == null)
                throw new CmmsException("Validation is required before signup", ErrorCode.PRECONDITION_FAILED);
        }
        SignupResult result = cmmsClient.signup2(requestId, validationCode, clientConfig);
        // The returned credentials replace the static ones and are persisted, so a later
        // initialize restores this user.
        userName = result.getUserName();
        password = result.getPassword();
        cmmsClient.clearSession(userName);
        cmmsClient.setPassword(password);

        SharedPreferences sp = context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.commit();
        Logger2.debug("CmmsApi","Saved user name "+userName+" and password in the cache");

        // Map result to LoginResponse2 fields
        List clientEntries = new ArrayList();
        for(ContactItem contactItem : (List<ContactItem>) result.getContactItems())
        {
            clientEntries.add(new ClientEntry(contactItem.getName(), contactItem.getValue()));
        }

        List clientDetails = new ArrayList();
        for(ClientInfo clientInfo : (List<ClientInfo>) result.getClientInfos())
        {
            clientDetails.add(new ClientDetails(clientInfo.getId(), clientInfo.getName(), clientInfo.getType(), clientInfo.getVersion(), clientInfo.getUrl(), clientInfo.getStatus()));
        }

        LoginResult configBundle = result.getConfigBundle();
        List configItems = new ArrayList();
        for(ConfigEntry configEntry : (List<ConfigEntry>) configBundle.getConfigEntries())
        {
            configItems.add(new ConfigItem(configEntry.getName(), configEntry.getValue(), configEntry.getType(), configEntry.getDescription(), configEntry.getDefaultValue(), configEntry.getId()));
        }

        List configPairs = new ArrayList();
        for(ConfigOption configOption : (List<ConfigOption>) configBundle.getConfigOptions())
        {
            configPairs.add(new ConfigPair(configOption.getKey(), configOption.getValue()));
        }

        BalanceResult balanceResult = configBundle.getBalance();
        Account2 account = new Account2(balanceResult.getBalance(), balanceResult.getCurrency(), balanceResult.getCredit());
        Map map = configBundle.getAttributes();

        ClientConfiguration cc = new ClientConfiguration(configItems, configPairs, configBundle.getRequestId(), account, map, configBundle.getDomainName(), configBundle.getCountryCode(), configBundle.getCarrier(), configBundle.getLanguage());
        // The user name and password in the response are read from the result again, so they match
        // what was just stored.
        return new LoginResponse2(result.getRequestId(), result.getAccountId(), result.getUserName(), result.getPassword(), clientEntries, clientDetails, cc, result.getAttributes());
	}

	/**
	 * Returns the password set by initialize, signup or authenticate; "-" after initialize when
	 * none was stored.
	 */
	public static String getPassword()
	{
		return password;
	}

	public static void setReadTimeout(int timeout)
	{
		cmmsClient.setReadTimeout(timeout);
	}

    public static void connectSocialNetwork(String socialNetwork, String accessToken) throws CmmsException
    {
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet", ErrorCode.PRECONDITION_FAILED);
		cmmsClient.connectSocialNetwork2(userName, socialNetwork, accessToken);
    }

    public static Domains getDomains() throws CmmsException
    {
		Domains session = cmmsClient.getDomains2();
		// Overwrites the shared request id, so a signup after this call sends this id unless a
		// sign-up start runs in between.
		requestId = session.getRequestId();
		return session;
    }

	public static CallInfoResultWrapper fetchCallInfo(String callId, String directory) throws CmmsException
	{
		// The client takes directory before callId, the reverse of this method's parameter order.
		return cmmsClient.getCallInfo2(clientConfig, directory, callId);
	}

    /**
     * Returns true if a user name was received.
     */
	public static boolean authenticate(String authCode) throws JSONException
	{
		// Credentials are stored even when the user name is null; the boolean result is the only
		// sign of that case.
		UserCredentials authResult = cmmsClient.getUserCredentials2(authCode);

		userName = authResult.getUserName(); 
		password = authResult.getPassword();
		
		cmmsClient.clearSession(userName);
        cmmsClient.setPassword(password);
        SharedPreferences sp = context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", userName);
        editor.putString("password", password);
        editor.commit();
        Logger2.debug("CmmsApi","Saved user name "+userName+" and password in the cache");
		return userName != null;
	}

	public static KeepAliveResult keepAlive()
	{
        // Sends the configuration version saved by the last login or loaded in initialize, and the
        // returned request id replaces the one signup would send.
        KeepAliveResult cr = cmmsClient.keepAlive(userName, clientConfig, clientConfigVersion);
		requestId = cr.getRequestId();
		return cr;
	}

	public static void updatePushToken(String token)
	{
		cmmsClient.updatePushToken2(userName, token);
	}

	public static ClientConfiguration login() throws CmmsException
	{
        SharedPreferences sp = context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE);
        Logger2.debug("CmmsApi","Read user name "+userName+" and password from the cache");
		// Unlike the other sign-up checks, this exception carries no ErrorCode.
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet");

		cmmsClient.clearSession(userName);
        cmmsClient.setPassword(password);
        LoginResult cb = cmmsClient.login2(userName, clientConfig);
		Logger2.debug("CmmsApi", "Login successfuly");
        // The version is persisted so that keepAlive in a later session, after initialize reloads
        // it, sends it.
        clientConfigVersion = cb.getClientConfigurationVersion();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("clientConfigurationVersion", clientConfigVersion);
        editor.commit();

        // Configuration entries, options, balance and attributes are mapped exactly as signup maps
        // its config bundle.
        List configItems = new ArrayList();
        for(ConfigEntry configEntry : (List<ConfigEntry>) cb.getConfigEntries())
        {
            configItems.add(new ConfigItem(configEntry.getName(), configEntry.getValue(), configEntry.getType(), configEntry.getDescription(), configEntry.getDefaultValue(), configEntry.getId()));
        }

        List configPairs = new ArrayList();
        for(ConfigOption configOption : (List<ConfigOption>) cb.getConfigOptions())
        {
            configPairs.add(new ConfigPair(configOption.getKey(), configOption.getValue()));
        }

        BalanceResult balanceResult = cb.getBalance();
        Account2 account = new Account2(balanceResult.getBalance(), balanceResult.getCurrency(), balanceResult.getCredit());
        Map map1 = cb.getAttributes();

        return new ClientConfiguration(configItems, configPairs, cb.getRequestId(), account, map1, cb.getDomainName(), cb.getCountryCode(), cb.getCarrier(), cb.getLanguage());
	}

	public static void disconnectSocialNetwork(String socialNetwork) throws CmmsException
	{
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet", ErrorCode.PRECONDITION_FAILED);
		cmmsClient.disconnectSocialNetwork2(userName, socialNetwork);
	}

	public static Account2 getBalance() throws CmmsException
	{
		if(userName == null || userName.equals("-")) throw new CmmsException("Not signed up yet", ErrorCode.PRECONDITION_FAILED);
		// The server result is logged at debug level and then reduced to balance, currency and
		// credit.
		BalanceResult br = cmmsClient.getBalance2(userName);

		Logger2.debug("CmmsApi", br.toString());
		return new Account2(br.getBalance(), br.getCurrency(), br.getCredit());
	}

	public static CallDetails2 getPopup(String userName)
	{
		return cmmsClient.getPopup2(userName);
	}

	public static String getCharacterFilter()
	{
		// Uses the same default string that checkAddressBookRecords writes, so callers get that
		// filter even before any address-book sync.
		return context.getSharedPreferences("CMMSAPI", Context.MODE_PRIVATE).getString("character_filter", "'\"/");
	}

	public static boolean signPopup(String userName)
	{
		return cmmsClient.signPopup2(userName);
	}

    public static int getClientStatus(String userName)
    {
        return cmmsClient.getClientStatus2(userName);
    }
}
