package com.oblezo.sip.stack.util;

import com.oblezo.sip.message.AuthorizationHeader;
import com.oblezo.sip.message.ProxyAuthorizationHeader;
import com.oblezo.sip.message.WwwAuthenticateHeader;
import com.oblezo.sip.message.auth.AuthCredentials;
import com.oblezo.sip.message.auth.AuthRequestParams;
import com.oblezo.sip.message.auth.DigestChallenge;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CSeqHeader;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.auth.AuthCallbacks;

/**
 * Digest authentication of a dialog's requests: answers a 401/407 once per request (reset()
 * before each new one), and keeps the challenge so that later requests carry credentials at once.
 */
public final class TransactionManager {
    private DigestChallenge challenge;
    private boolean proxy;
    private boolean answered;

    public void reset() {
        answered = false;
    }

    /**
     * The request again, without Via, with the CSeq cseq (0: the next one) and credentials for
     * the challenge of response; null when it was answered already or the realm is unknown.
     */
    public SipRequest createAuthorizedRequest(SipRequest request, long cseq, CallEndReason response, AuthCallbacks callbacks)
            throws TransportException {
        WwwAuthenticateHeader header = response.getStatusCode() == 407 ? response.getProxyAuthenticate() : response.getWwwAuthenticate();
        if (answered || header == null || callbacks == null) {
            return null;
        }
        AuthCredentials credentials = callbacks.findRealm(header.getChallenge().getRealm());
        if (credentials == null) {
            return null;
        }
        answered = true;
        challenge = header.getChallenge();
        proxy = response.getStatusCode() == 407;
        SipRequest retry = (SipRequest) request.copy();
        retry.removeHeader("Via");
        CSeqHeader old = request.getCSeq();
        retry.setHeader(new CSeqHeader(cseq != 0 ? cseq : old.getSequenceNumber() + 1, old.getMethod()));
        authorize(retry, credentials);
        return retry;
    }

    /** Credentials for the last challenge, when there was one. */
    public void addAuthorization(SipRequest request, AuthCallbacks callbacks) {
        if (challenge != null && callbacks != null) {
            AuthCredentials credentials = callbacks.findRealm(challenge.getRealm());
            if (credentials != null) {
                authorize(request, credentials);
            }
        }
    }

    private void authorize(SipRequest request, AuthCredentials credentials) {
        AuthRequestParams params = new AuthRequestParams(request, challenge, credentials.getUser(), credentials.getPassword());
        request.setHeader(proxy ? new ProxyAuthorizationHeader(params) : new AuthorizationHeader(params));
    }
}
