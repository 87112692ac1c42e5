/*
 * Implements the CMMS calls for Android by building each request URL by hand, handing it to the
 * transport helpers inherited from BaseClient, and wrapping the JSON reply in a result type. Most
 * URLs have the shape baseUrl/urlVer/carrier/userName/deviceId/operation, so the base URL,
 * version, carrier and domain setters must run before requests if their values are to appear.
 * appendDomainName adds the configured domain to most queries. getInstance hands out one
 * process-wide instance, so every call shares its timeouts, its URL rotation position and the
 * inherited retries counter. Only getClientLanguageResource skips the helpers: it builds its own
 * Apache HTTP client on TlsSocketFactory to download a file.
 */
package com.ixlator.android.cmms;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ixlator.android.cmms.model.CallDetails2;
import com.ixlator.android.cmms.model.LanguageResourceResult;
import com.ixlator.android.cmms.model.ResponseStatus;
import com.ixlator.android.cmpnsclient.util.Logger2;
import com.oblezo.ws.hostlynx.services.integration.client.v2.CallInfoResultWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Random;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an implementation of CmmsClient for Android.
 */
final class CmmsClientImpl extends BaseClient implements CmmsClient {

    private static final String LOG_TAG = "CmmsManager";
    
    /**
     * Fixed at construction as the telephony device id followed by the subscriber id, and used as
     * the deviceId path segment of the per-user URLs; for example, device id 35 and subscriber id
     * 42 give 3542.
     */
    private final String deviceId;
    
    /**
     * Third path segment of the REST URLs until setCarrier replaces it.
     */
    private String carrier = "Paltel";
    /**
     * Candidate server roots that setBaseUrl(null) rotates through; setBaseUrls must fill this
     * before that call.
     */
    private String baseUrls[];
    /**
     * Milliseconds handed to the shorter calls: login2, both validations, the domain lookups,
     * keepAlive, the push token update and disconnect.
     */
    public int connectTimeout = 5000; 
    /**
     * Milliseconds handed to the heavier calls, such as signup2, contact paging, address book sync
     * and the header-based requests.
     */
    public int readTimeout = 20000;
    /**
     * Index into baseUrls last chosen by setBaseUrl(null); -1 means nothing has been chosen yet,
     * which makes the first pick random.
     */
    public int urlPosition = -1;
    private Random random = new Random();
    private String countryCode;
    
/**
 * Builds the device identifier from the device id and, unless excluded, the subscriber id.
 * @param context
 * @param forEmulator when true, the subscriber id is left out
 */
    private CmmsClientImpl(Context context,boolean forEmulator) {
        super(context);
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // When the subscriber id is unavailable or forEmulator is set, an empty string takes its
        // place, so deviceId is the device id alone.
        String imsi = tMgr.getSubscriberId();
        if(forEmulator || imsi == null)
            imsi = "";
        deviceId = tMgr.getDeviceId() + imsi;
    }

    /**
     * The single shared client; getInstance creates it once and nothing shown here resets it.
     */
    private static CmmsClient instance = null;

    /**
     * Creates the client only on the first call. Later calls still reject a null context, but they
     * ignore the context and the ucs flag they pass, so the emulator choice made first stays in
     * force.
     */
    static CmmsClient getInstance(Context context, boolean ucs) {
    	if(context == null)
    		throw new IllegalArgumentException("Must specify a not-null Android Context!");
    	if (instance == null)
    		instance = new CmmsClientImpl(context,ucs);
        return instance;
    }
 
/**
 * Returns the first header with the requested name.
 * 
 * @param response
 * @param headerName name of the header to look for
 * @return the header value or an empty string if the header does not exist.
 */
    private static String getHeaderValue(HttpResponse response, String headerName) {
        // Compares names with case-sensitive equals and returns the first match; when nothing
        // matches, callers get "" rather than null.
        Header[] headers = response.getAllHeaders();
        for (Header h : headers) {
            if (headerName.equals(h.getName()))
                return h.getValue();
        }
        return "";
    }
    
/**
 * Converts the response body to JSONObject.
 * 
 * @param response
 * @return response object
 */
    private static JSONObject parseJsonResponse(HttpResponse response) {
        // Stays null when there is no entity and when reading or parsing fails, because every
        // exception is swallowed; callers receive null in those cases.
        JSONObject rspObj = null;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            try {
                InputStream response_stream = entity.getContent();
                String responseBody = readStream(response_stream);
                Logger2.info(LOG_TAG, "POST response was:\n" + responseBody);
                rspObj = new JSONObject(responseBody);
                response_stream.close();
            } catch (Exception e) {}
        }
        return rspObj;
    }

/**
 * Used by getClientLanguageResource()
 * @param is
 */
    private static void saveToFile(InputStream is, String fileName) {
		try {
			File xmlFile = new File(fileName);
			// When the target does not exist, mkdirs creates the whole path, including the final
			// name, as directories; delete then removes only that last empty directory, leaving
			// the parent folders for FileOutputStream to create the file in.
			if (!xmlFile.exists()) {
				xmlFile.mkdirs();
				xmlFile.delete();
			}

			// Overwrites any existing file at that path.
			OutputStream os = new FileOutputStream(new File(fileName));
			try {
				// Copies 1024 bytes at a time until read returns -1 at end of stream.
				byte[] buffer = new byte[1024];
				int read_count;
				while ((read_count = is.read(buffer)) != -1)
					os.write(buffer, 0, read_count);

				os.flush();
			} finally {
				// The nested finally closes the caller's input stream first and still closes the
				// output if closing the input throws.
				try {
					is.close();
				} finally {
					os.close();
				}
			}
			Logger2.debug(LOG_TAG, "file saved successfully");
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure is rethrown unchecked; getClientLanguageResource catches it in its
			// general handler.
			throw new RuntimeException(e);
		}

	}
    
/**
 * Appends the domainName query parameter to an already established query params string
 * @param baseUrl
 * @param q
 * @return
 */
    private String appendDomainName(String baseUrl, String q) {
    	// Without a configured domain, the URL comes back unchanged and q is ignored. With domain
    	// d, "…/login" and q "?" give "…/login?&domainName=d". Callers pass null when the URL
    	// already holds a query.
    	if (domainName != null) {
	    	if (q != null)
	    		baseUrl += q;
	    	baseUrl += "&domainName="+domainName;
    	}
    	return baseUrl;
    }

    /**
     * Percent-encodes the value as UTF-8 and turns the form-style "+" for spaces into "%20". A
     * literal plus is already "%2B", so the replace leaves it alone; for example, "a b+c" becomes
     * "a%20b%2Bc". String.valueOf sends a null value as the text "null".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

/**
 * Logs large messages (e.g. responses)
 */
    private static void logLongMessage(String message) {
	// Logs in 4000-character slices: a 9500-character message gives entries of 4000, 4000 and 1500
	// characters, and a message of 4000 characters or fewer goes out as one entry.
	while (message.length() > 4000) {
	    Logger2.debug(LOG_TAG, message.substring(0, 4000));
	    message = message.substring(4000);
	}
	Logger2.debug(LOG_TAG, message);

    }

    /**
     * Retrieves a language file from the server and saves it to the given path.
     * @param serverRootURL - domain name
     * @param resourceName - language code
     * @param type - platform
     * @param version
     * @param path - path of the file to save
     * @return LanguageResourceResult object which contains the response state and the language version and code.
     */
    @Override
    public final LanguageResourceResult getClientLanguageResource(String serverRootURL,
            String resourceName, String type, String version, String path) {
         // Query values are concatenated as given, without the percent-encoding that the
         // validation calls apply.
         String host_url_str =  baseUrl + "/ClientLanguageResourceServlet" + 
                                 "?domain=" + serverRootURL + "&languageCode=" + resourceName + "&platform=" + type +
                                 "&version=" + version;
        
        if (resourceName != null) {
        	resourceName.equalsIgnoreCase("iw");
        }

     // sets up parameters
    	BasicHttpParams httpParams = new BasicHttpParams();
    	// A fixed 10000 ms connect timeout is used instead of the connectTimeout field, and no
    	// read timeout is set here.
    	HttpConnectionParams.setConnectionTimeout(httpParams, 10000);


        LanguageResourceResult resourceWrapper = new LanguageResourceResult();
        HttpClient httpClient = null;
        try {
            // An empty key store of the default type; load(null, null) initializes it so it can be
            // passed to the socket factory constructor.
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // TlsSocketFactory runs the handshake with its own context, which checks certificates
            // through the platform trust manager; its layered createSocket checks the host with
            // the verifier set on the next line.
            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            schemeRegistry.register(new Scheme("https", sf, 443));

            // A fresh connection manager is built on every call, so it is shut down below on both
            // the success path and the failure path.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

            httpClient = new DefaultHttpClient(ccm, httpParams);

        	Logger2.debug(LOG_TAG,"--->>> GET URL " + host_url_str);

        	HttpResponse response = null;
            HttpGet httpget = new HttpGet(host_url_str);

    		response = httpClient.execute(httpget);

    		int response_code = response.getStatusLine().getStatusCode();
            // Only a 200 reply with a body writes the file and reads the version and language
            // headers; any other status leaves those fields unset.
            if (response_code == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream is = entity.getContent();
                    saveToFile(is, path);
                    // read headers
                    String langVersion = getHeaderValue(response, "X-language-version");
                    String langCode = getHeaderValue(response, "X-language-code");
                    resourceWrapper.setVersion(langVersion);
                    resourceWrapper.setLanguage(langCode);
                }
            }

            // Every reply's status is mapped, not only a 200; success is flagged only for NONE and
            // NOT_MODIFIED as returned by fromHttpStatus.
            ResponseStatus httpRspCode = ResponseStatus.fromHttpStatus(response.getStatusLine().getStatusCode());

            if (httpRspCode == ResponseStatus.NONE || httpRspCode == ResponseStatus.NOT_MODIFIED)
                resourceWrapper.setSuccess();
            resourceWrapper.setStatus(httpRspCode);
            httpClient.getConnectionManager().shutdown();
        } catch (Exception ex) {
        	// Any failure, network errors included, is logged, the connection manager is shut down,
        	// and the result is returned as it stands, possibly without a status.
        	Logger2.debug(LOG_TAG, "ClientLanguageResourceResultWrapper", ex);
        	if (httpClient != null)
        		httpClient.getConnectionManager().shutdown();
        }
        return resourceWrapper;
    }

/**
 * Sends a login request for the given user.
 */
    @Override
    @SneakyThrows
    public final LoginResult login2(String userName, ClientProvider clientProvider) {
    
        // Sends baseUrl/urlVer/carrier/userName/deviceId/login through sendRequest with
        // connectTimeout, adding "?&domainName=d" when a domain is set. A response without an
        // entity yields null. Any read or parse failure, including the inner CmmsException for bad
        // JSON, is wrapped again as "login response error". @SneakyThrows lets that checked
        // exception escape without a throws clause.
        LoginResult rsp = null;
        String host_url_str;
        Logger2.debug(LOG_TAG, "--->>> Performing login() CMMS API");
        host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/login"; 
        host_url_str = appendDomainName(host_url_str, "?");
        HttpResponse rspEntity = sendRequest(clientProvider, host_url_str, connectTimeout);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                is.close();
                Logger2.info(LOG_TAG, "PUT response was:\n");
                logLongMessage(responseBody);
                JSONObject responseJson = new JSONObject(responseBody);
                try {
                    rsp = new LoginResult(responseJson);
                } catch (JSONException ex) {
                    throw new CmmsException("Exception in LoginResponse parsing",ex);
                }
            } catch (Throwable ex) {
                throw new CmmsException("login response error",ex);
            }
        }
        return rsp;
    }

    /**
     * Sends a get request to CMMS API to validate a mobile number with a password.
     * 
     * @param userName E164 phone number
     * @param phoneNumber
     * @param country
     * @param language
     * @param passiveValidation
     * @param validationMethod optional, left out when null
     * @param password
     * @return ValidateMobileResult object    
     */
    
    @Override
    public final ValidateMobileResult validateMobileNumber2(String userName, String phoneNumber, String country,
    		String language, boolean passiveValidation, String validationMethod, String password) throws CmmsException {
        String host_url_str = null;

        Logger2.debug(LOG_TAG, "--->>> Performing validateMobileNumber() CMMS API");
        // Hits validateMobileNumberSbb, the password variant; every text value is percent-encoded,
        // and the boolean is written as true or false.
        host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/" + userName + "/" + deviceId + "/validateMobileNumberSbb?phoneNumber="+encodeQueryValue(phoneNumber)+
        		"&country="+encodeQueryValue(country)+"&language="+encodeQueryValue(language)+"&passiveValidation="+passiveValidation;
        // Only validationMethod is left out when null; every other argument is inserted.
        if (validationMethod != null)
        	host_url_str += "&validationMethod="+encodeQueryValue(validationMethod);
        
        // The password is always appended; a null password is sent as the text "null".
        host_url_str+="&password="+encodeQueryValue(password);

        // Passes null because the URL already has a query begun with "?".
        host_url_str = appendDomainName(host_url_str, null);
        
        // The cast expects requestJson to yield a JSONObject; this call uses connectTimeout.
        JSONObject responseObj = (JSONObject)requestJson(host_url_str, null, connectTimeout);
        ValidateMobileResult result = null;
		try {
			result = new ValidateMobileResult(responseObj);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in validateMobileNumber execution", ex);
		}
		// Restores the inherited retries counter, which signup2 passes to sendRequestWithRetries,
		// to defaultRetries; this line is skipped when parsing throws.
		retries = defaultRetries;
        return result;
    }

    /**
     * Sends a get request to CMMS API to validate a mobile number with a pass key.
     * 
     * @param userName E164 phone number
     * @param phoneNumber
     * @param country
     * @param language
     * @param passiveValidation
     * @param validationMethod optional, left out when null
     * @param mobilePhoneNumber
     * @param emailAddress
     * @param passKey
     * @return ValidateMobileResult object    
     */
    
    @Override
    public final ValidateMobileResult validateMobileNumberWithPassKey(String userName, String phoneNumber, String country,
    		String language, boolean passiveValidation, String validationMethod, String mobilePhoneNumber,
    		String emailAddress, String passKey) throws CmmsException {
        String host_url_str = null;

        Logger2.debug(LOG_TAG, "--->>> Performing validateMobileNumber() CMMS API");
        // Same URL shape as validateMobileNumber2, but on the validateMobileNumber endpoint and
        // with contact details and a pass key in place of the password.
        host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/" + userName + "/" + deviceId + "/validateMobileNumber?phoneNumber="+encodeQueryValue(phoneNumber)+
        		"&country="+encodeQueryValue(country)+"&language="+encodeQueryValue(language)+"&passiveValidation="+passiveValidation;
        if (validationMethod != null)
        	host_url_str += "&validationMethod="+encodeQueryValue(validationMethod);
        
        // All three values are always appended, and any null among them is sent as "null".
        host_url_str+="&mobilePhoneNumber="+encodeQueryValue(mobilePhoneNumber)+"&emailAddress="+encodeQueryValue(emailAddress) +"&passKey="+encodeQueryValue(passKey);

        host_url_str = appendDomainName(host_url_str, null);
        
        JSONObject responseObj = (JSONObject)requestJson(host_url_str, null, connectTimeout);
        ValidateMobileResult result = null;
		try {
			result = new ValidateMobileResult(responseObj);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in validateMobileNumber execution", ex);
		}
		// Same retries reset as in validateMobileNumber2, likewise skipped on a parse failure.
		retries = defaultRetries;
        return result;
    }

    
    /**
     * Sends a signup request to CMMS API with the validation request id and code.
     * @param validationRequestId
     * @param validationCode
     * @param clientProvider
     * @return SignupResult object    
     */
    
    @Override
    @SneakyThrows
    public final SignupResult signup2(String validationRequestId, String validationCode, ClientProvider clientProvider) {
        SignupResult rsp = null;

        Logger2.debug(LOG_TAG, "--->>> Performing signup() CMMS API");
        // The userName segment is the literal "-"; the id and code go into the query unencoded.
        String host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/-/" + deviceId + "/?validationRequestId="+validationRequestId+"&validationCode="+validationCode;
        host_url_str = appendDomainName(host_url_str, null);
        // Uses readTimeout and the current retries count, which the validation and domain calls
        // reset to defaultRetries after a success.
        HttpResponse rspEntity = sendRequestWithRetries(clientProvider, host_url_str, readTimeout, retries);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                is.close();
                Logger2.info(LOG_TAG, "POST response was:\n" + responseBody);
                JSONObject responseJson = new JSONObject(responseBody);
                try {
                    rsp = new SignupResult(responseJson);
                } catch (JSONException ex) {
                    throw new CmmsException("Exception in SignupResponse parsing",ex);
                }
            } catch (Throwable ex) {
                // As in login2, a parse failure is wrapped twice, and the outer message is "signup
                // response error"; a reply without an entity returns null.
                throw new CmmsException("signup response error",ex);
            }
        }
        return rsp;
    }

	@Override
	public final SocialContactsPage getSocialContactsPage(String userName, String socialNetwork,
			String queryType, int pageNumber) throws CmmsException {
		String host_url_str;
        
        Logger2.debug(LOG_TAG, "--->>> Performing getSocialContactsPaging() CMMS API");
        // Asks for a fixed page size of 100 items, with pageNumber choosing the page;
        // socialNetwork and queryType are inserted unencoded.
        host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/social/"+socialNetwork+"/contactsPages?"+
        		"queryType="+queryType+"&pageNumber="+pageNumber+"&numberOfItemsPerPage=100";
        host_url_str = appendDomainName(host_url_str, null);
        // Uses readTimeout rather than connectTimeout.
        JSONObject responseObj = (JSONObject)requestJson(host_url_str, null, readTimeout);
        SocialContactsPage result = null;
		try {
			result = new SocialContactsPage(responseObj);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in validateMobileNumber execution", ex);
		}
        return result;
	}

    @Override
    @SneakyThrows
    public final AddressBookSyncResult checkAddressBookRecords2(String userName, boolean clearPreviousValues, AddressBookRecords records) {
        AddressBookSyncResult rsp = null;

        Logger2.debug(LOG_TAG, "--->>> Performing checkAddressBookRecords() CMMS API");

        // clearPreviousValues is written as true or false in the query.
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/addressBook?clearPreviousValues="+clearPreviousValues;
        host_url_str = appendDomainName(host_url_str, null);
        // postRecords sends the records with readTimeout; the reply is parsed as in login2, giving
        // null when there is no entity and double-wrapped exceptions on failure.
        HttpResponse rspEntity = postRecords(records, host_url_str, readTimeout);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                is.close();
                Logger2.info(LOG_TAG, "POST response was:\n" + responseBody);
                JSONObject responseJson = new JSONObject(responseBody);
                try {
                    rsp = new AddressBookSyncResult(responseJson);
                } catch (JSONException ex) {
                    throw new CmmsException("Exception in AddressBookSyncResponse parsing",ex);
                }
            } catch (Throwable ex) {
                throw new CmmsException("AddressBookSync response error",ex);
            }
        }
        return rsp;
    }
	
	/**
	 * Retrieves supported languages for a specific domain.
	 * @param serverRootURL
	 * @param platform
	 * @throws CmmsException
	 * @return DomainLanguages instance
	 */
    
    @Override
    public final DomainLanguages getDomainLanguages2(String serverRootURL, String platform) throws CmmsException {
        String host_url_str;
        Logger2.debug(LOG_TAG, "--->>> Performing getDomainLanguages() CMMS API");
        // serverRootURL fills the domainName parameter directly, so appendDomainName is not used
        // and the configured domain is not added.
        host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/getDomainLanguages" + 
				        "?domainName="+serverRootURL+
				        "&platform="+platform;
        JSONObject result = (JSONObject)requestJson(host_url_str, null, connectTimeout);
        DomainLanguages resp;
		try {
			resp = new DomainLanguages(result);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in getDomainLanguages execution", ex);
		}
        // Resets retries as the validation calls do.
        retries = defaultRetries;
        return resp;
    }
    
	/**
	 * 
	 * @return Response
	 * @throws CmmsException
	 */

    @Override
    public final Domains getDomains2() throws CmmsException {
        String host_url_str;
        Logger2.debug(LOG_TAG, "--->>> Performing getDomains() CMMS API");
        // The trailing "?" carries no parameters, and no domainName is appended.
        host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/getDomains"+"?";
        JSONObject result = (JSONObject)requestJson(host_url_str, null, connectTimeout);
        Domains resp;
		try {
			resp = new Domains(result);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in getDomains execution", ex);
		}
        retries = defaultRetries;
        return resp;
    }

    
    /**
     * Sends a KeepAlive message to server.
     * @param userName E164 phone number
     * @param clientProvider
     * @param clientConfigurationVersion the current version of the client configuration.
     * @return KeepAliveResult object    
     */
    
    @Override
    @SneakyThrows
    public final KeepAliveResult keepAlive(String userName, ClientProvider clientProvider, String clientConfigurationVersion) {
        KeepAliveResult rsp = null;
        String host_url_str;
        Logger2.debug(LOG_TAG, "--->>> Performing login() CMMS API");
        // Same path shape as login2, ending in keepAlive, and sent through sendRequest with
        // connectTimeout.
        host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/keepAlive";
       
        // The version is inserted unencoded; a null version becomes the text "null".
        host_url_str += "?clientConfigurationVersion="+clientConfigurationVersion;
        host_url_str = appendDomainName(host_url_str, null);
        HttpResponse rspEntity = sendRequest(clientProvider, host_url_str, connectTimeout);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                is.close();
                Logger2.info(LOG_TAG, "PUT response was:\n" + responseBody);
                JSONObject responseJson = new JSONObject(responseBody);
                try {
                    rsp = new KeepAliveResult(responseJson);
                } catch (JSONException ex) {
                    throw new CmmsException("Exception in LoginResponse parsing",ex);
                }
            } catch (Throwable ex) {
                // Read and parse failures are wrapped with the same messages that login2 uses.
                throw new CmmsException("login response error",ex);
            }
        }
        return rsp;
    }
    
	@Override
	public final CallInfoResultWrapper getCallInfo2(ClientProvider clientProvider, String userName, String token) throws CmmsException {
        Logger2.debug(LOG_TAG, "--->>> Performing getCallInfo() CMMS API");
		// The token travels unencoded in the query, while the user name goes in a request header.
		String host_url_str = baseUrl + "/" + urlVer + "/" + carrier + "/getCallInfo?token="+token;
		host_url_str = appendDomainName(host_url_str, null);
		
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		// Passes clientProvider.d() as the first argument. parseJsonResponse yields null when
		// there is no entity or it cannot be parsed, and that null goes on to
		// CallInfoResultWrapper.
		HttpResponse rsp = postWithHeaders(clientProvider.d(), host_url_str, readTimeout, headers);
		JSONObject responseObj = parseJsonResponse(rsp);

		CallInfoResultWrapper result;
		try {
			result = new CallInfoResultWrapper(responseObj);
		} catch (JSONException ex) {
			throw new CmmsException("Exception in getCallInfo execution", ex);
		}
        return result;
	}

	@Override
	public final void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	@Override
	public final void setBaseUrl(String url) {
		// A null url rotates through baseUrls: the first call takes a random index, and later
		// calls step to the next index and wrap around. With three urls and a first pick of 1,
		// successive calls use 1, 2, 0, 1. An empty array makes nextInt(0) throw
		// IllegalArgumentException.
		if (url == null) {
			Logger2.debug(LOG_TAG, "urls length: " + baseUrls.length);
			if (urlPosition == -1) 
				urlPosition = random.nextInt(baseUrls.length);
			else
				urlPosition = (urlPosition + 1) % baseUrls.length;
			Logger2.debug(LOG_TAG, "urlPosition: " + urlPosition);
			super.setBaseUrl(baseUrls[urlPosition]);
		} else {
			// An explicit url is used as given and leaves urlPosition alone, so the next null call
			// continues from the last rotated index.
			super.setBaseUrl(url);
		}
				
	}

	@Override
	@SneakyThrows
	public final void connectSocialNetwork2(String userName, String socialNetwork, String accessToken) {
		Logger2.debug(LOG_TAG, "--->>> Performing connectSocialNetwork() CMMS API");
		// The access token is inserted into the query unencoded; the post carries no body and no
		// headers, and the reply body is only logged.
		String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/social/" + socialNetwork;
        host_url_str += "?accessToken="+accessToken;
        host_url_str = appendDomainName(host_url_str, null);		
        
        HttpResponse rspEntity = postWithHeaders(null, host_url_str, readTimeout, null);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                Logger2.info(LOG_TAG, "POST response was:\n" + responseBody);
                is.close();
            } catch (Throwable ex) {
                throw new CmmsException("connectSocialNetwork response error",ex);
            }
        }
	}

	@Override
	public final void setBaseUrls(String[] urls) {
		// Stores the given array reference, which setBaseUrl(null) indexes into.
		baseUrls = urls;
	}

	@Override
	public final void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	@Override
	public final void setDomainName(String domain) {
		// Every later URL built through appendDomainName carries this value, and null leaves the
		// domainName parameter out.
		domainName = domain;
		Logger2.debug(LOG_TAG, "domainName " + domainName);
	}

	@Override
	@SneakyThrows
	public final void updatePushToken2(String userName, String token) {
		Logger2.debug(LOG_TAG, "--->>> Performing updatePushToken() CMMS API");
		
		// The token travels unencoded in the query.
		String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/push?token="+token;
        host_url_str = appendDomainName(host_url_str, null);		
        
        // Sends a PUT with no body and connectTimeout; the cast to String selects that overload of
        // putRequest.
        HttpResponse rspEntity = putRequest((String) null, host_url_str, connectTimeout);
        HttpEntity entity = rspEntity.getEntity();
        if (entity != null) {
            try {
                InputStream is = entity.getContent();
                String responseBody = readStream(is);
                Logger2.info(LOG_TAG, "PUT response was:\n" + responseBody);
                is.close();
            } catch (Throwable ex) {
                throw new CmmsException("updatePushToken error",ex);
            }
        }		
	}

	@Override
	public final boolean updateClientStatus2(String userName, int callFlowState) {
		Logger2.debug(LOG_TAG, "--->>> Performing updateClientStatus() CMMS API");
		
		// The call-flow state takes the path segment where the user would be, and the user goes in
		// the userName header; the URL gains "?&domainName=d" only when a domain is set.
		String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + callFlowState + "/updateClientStatus";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		// Returns true whenever postWithHeaders gives back a response object, without checking its
		// status code.
		return postWithHeaders(null, host_url_str, readTimeout, headers) != null;
	}

	@Override
	@SneakyThrows
	public final boolean sendSms2(String userName, String phone, String body) {
        Logger2.debug(LOG_TAG, "--->>> Performing sendSms() CMMS API");
        // The target phone number is the path segment and body is posted as the message, with the
        // sender in the userName header.
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + phone + "/sendSMS";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		HttpResponse rsp = postWithHeaders(body, host_url_str, readTimeout, headers);
		rsp.getStatusLine().getStatusCode();
        
		try {
			rsp.getStatusLine().getStatusCode();
		} catch (Throwable ex) {
			throw new CmmsException("Exception in sendSms execution", ex);
		}
        // Reaching this line always returns true; failures surface only as exceptions.
        return true;
	}

	@Override
	public final void disconnectSocialNetwork2(String userName, String socialNetwork) {
		Logger2.debug(LOG_TAG, "--->>> Performing disconnectSocialNetwork() CMMS API");
		String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/social/" + socialNetwork;
        host_url_str = appendDomainName(host_url_str, "?");		
        // No reply is read and nothing is returned; this call uses connectTimeout.
        sendAndForget(host_url_str, connectTimeout);
	}

	/**
	 * Kept for the interface's callers; no request carries the country code.
	 */
	@Override
	public final void setCountryCode(String code) {
		countryCode = code;
	}

	@Override
	public final void setBaseUrlVersion(String urlVer) {
		// Becomes the second path segment of every URL built afterwards.
		this.urlVer = urlVer;
        Logger2.debug(LOG_TAG, "setbaseUrlVersion " + this.urlVer);
	}

	@Override
	public final void setCarrier(String carrier) {
		// Becomes the third path segment of every URL built afterwards, replacing the default.
		this.carrier = carrier;
	}

	@Override
	public final BalanceResult getBalance2(String userName) throws CmmsException {
		String host_url_str;
        Logger2.debug(LOG_TAG, "--->>> Performing getBalance() CMMS API");
        // Same per-user path as login2, ending in balance, and read with readTimeout.
        host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/" + userName + "/" + deviceId + "/balance";
        host_url_str = appendDomainName(host_url_str, "?");
        JSONObject responseObj = (JSONObject)requestJson(host_url_str, null, readTimeout);
        BalanceResult result;
        try {
            result = new BalanceResult(responseObj);
        } catch (JSONException ex) {
            throw new CmmsException("Exception in getBalance execution", ex);
        }
        return result;
	}

	@Override
	public final CallDetails2 getPopup2(String userName) {
        Logger2.debug(LOG_TAG, "--->>> Performing getPopup() CMMS API");
        // The user identity goes in the userName header rather than in the path.
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/getPopup";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		JSONObject responseObj = (JSONObject)requestJson(host_url_str, headers, readTimeout);
		// The reply from requestJson goes straight into CallDetails2, with no CmmsException
		// wrapping here.
		return new CallDetails2(responseObj);
	}

	@Override
	public final boolean signPopup2(String userName) {
        Logger2.debug(LOG_TAG, "--->>> Performing signPopup() CMMS API");
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/signPopup";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		HttpResponse rsp = postWithHeaders(null, host_url_str, readTimeout, headers);
		// True whenever a response object came back, whatever its status.
		return rsp != null;
	}

	@Override
	public final int getClientStatus2(String userName) {
        Logger2.debug(LOG_TAG, "--->>> Performing getClientStatus() CMMS API");
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/getClientStatus";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("userName", userName);
		// The result is -1 when the reply is null, lacks a status field or holds a value getInt
		// cannot read as an int, because every throwable is caught.
		JSONObject rsp = (JSONObject)requestJson(host_url_str, headers, readTimeout);
		int status;
		try {
			status = rsp.getInt("status");
		} catch (Throwable e) {
			status = -1;
		}
		return status;
	}

	@Override
	public final UserCredentials getUserCredentials2(String imei) {
        Logger2.debug(LOG_TAG, "--->>> Performing getUserCredentials() CMMS API");
        // Looks the user up through the imei header instead of a path segment, and wraps the reply
        // directly in UserCredentials.
        String host_url_str = baseUrl + "/" + urlVer+ "/" + carrier + "/getUserByImei";
		host_url_str = appendDomainName(host_url_str, "?");
		HashMap<String,String> headers = new HashMap<String,String>();
		headers.put("imei", imei);
		JSONObject rsp = (JSONObject)requestJson(host_url_str, headers, readTimeout);
		return new UserCredentials(rsp);
	}

}
