/*
 * A RegistrationManager builds each call and the dialog drives it through the callbacks below. An
 * outgoing call puts its SDP offer into the INVITE through addInviteHeaders and starts with
 * invite. An incoming call answers with sendRinging and answer, or turns it down with reject. Each
 * offer or answer from the far end goes through negotiate. negotiate moves the current media lists
 * into the old ones and rebuilds the current ones, and the listener then hears of it through
 * mediaChanged. onHold and videoEnabled choose the direction and the video line of every SDP
 * built. dialog must be set before any call-control method, since they all use it. transferTarget
 * and transferredFrom link the two calls of a blind transfer, so the new call's outcome goes back
 * to the referring one by NOTIFY.
 */
package com.oblezo.registration;

import com.oblezo.log.LogUtils;
import com.oblezo.sdp.model.CodecInfo;
import com.oblezo.sdp.model.MediaDescription;
import com.oblezo.sip.dialog.ClientDialogCallbacks;
import com.oblezo.sip.dialog.ClientReferCallbacks;
import com.oblezo.sip.dialog.CallFilterItem;
import com.oblezo.sip.dialog.Dialog2;
import com.oblezo.sip.dialog.DialogState;
import com.oblezo.sip.dialog.DialogStateListener;
import com.oblezo.sip.dialog.OpenDialogCallbacks;
import com.oblezo.sip.dialog.ReinviteResult;
import com.oblezo.sip.dialog.ServerDialogCallbacks;
import com.oblezo.sip.dialog.ServerReferCallbacks;
import com.oblezo.sip.dialog.StateChangeReason;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.message.CallEndReason;
import com.oblezo.sip.stack.message.SipHeader;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.util.MessageFactory;
import com.oblezo.transaction.InviteClientTransaction;
import com.oblezo.transaction.ServerTransaction;
import com.oblezo.tls.TransportInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A call: its dialog, the SDP offer and answer (RFC 3264) with the media they negotiated, hold and
 * resume by re-INVITE, DTMF by INFO, transfer by REFER, and the application's data. The dialog's
 * events go on to the RegistrationManager's Session listener.
 */
public final class CallSession implements ServerDialogCallbacks, ClientDialogCallbacks, OpenDialogCallbacks,
        ServerReferCallbacks, ClientReferCallbacks, CallFilterItem, DialogStateListener {
    private static final String TAG = "MVSession";
    private static final Random random = new Random();

    final RegistrationManager manager;
    final Account2 account;
    Dialog2 dialog;
    private final SipRequest request;
    private final boolean incoming;
    /**
     * One To tag for every response this side sends to the INVITE, so the 180 and the 200 belong
     * to the same dialog.
     */
    private final String localTag = IdGenerator.generateTag();
    private final String localHost;
    /**
     * An even port from 40000 to 49998, for example nextInt 1234 gives 42468. Video takes the port
     * two above, 42470.
     */
    private final int localRtpPort = 40000 + 2 * random.nextInt(5000);
    /**
     * The o= line's session id, fixed for the call. sdpVersion counts up from 0 with each SDP
     * built, so every new offer or answer has a higher version.
     */
    private final long sdpSessionId = System.currentTimeMillis();
    private int sdpVersion;
    private final Map<String, Object> properties = new HashMap<String, Object>();
    /**
     * Per-call headers keyed "INVITE", "INVITE-RESPONSE" or "REINVITE"; may be null.
     */
    private final Map<String, List<SipHeader>> extraHeaders;
    private Object userData;
    private Object mediaSessions;
    private boolean onHold;
    private boolean videoEnabled;
    private Object callOption;
    /**
     * Makes isActive false at once, even while the dialog still reports itself active.
     */
    private boolean terminating;
    /**
     * Set once we send or receive a 200 to the INVITE. It decides the end code in onClosed, and
     * whether a failed transfer is reported to the referring call.
     */
    private boolean answered;
    private SipRequest lastReinvite;
    private SipRequest lastUpdate;
    private SignUpSession modifyCallback;
    /** hold and video as they were before the pending re-INVITE */
    private boolean onHoldBeforeModify;
    private boolean videoEnabledBeforeModify;
    /** the call that a REFER asked for, whose outcome goes back by NOTIFY */
    private CallSession transferTarget;
    /**
     * The call whose REFER made this one. While it is set, this call's success or failure goes
     * back to that call as a NOTIFY sipfrag.
     */
    private CallSession transferredFrom;
    /**
     * Each negotiate hands these lists to the old* fields and starts fresh ones, so old* always
     * holds the media from one negotiation back.
     */
    private List<MediaDescription> audioMedia = new ArrayList<MediaDescription>();
    private List<MediaDescription> oldAudioMedia = new ArrayList<MediaDescription>();
    private List<MediaDescription> dtmfMedia = new ArrayList<MediaDescription>();
    private List<MediaDescription> oldDtmfMedia = new ArrayList<MediaDescription>();
    private List<MediaDescription> videoMedia = new ArrayList<MediaDescription>();
    private List<MediaDescription> oldVideoMedia = new ArrayList<MediaDescription>();
    public boolean reinvited;
    /**
     * Holds only the one audio codec that the last negotiate took, with our own payload type. It
     * is cleared and left empty when media does not flow.
     */
    public List<CodecInfo> usedAudioCodecs = new ArrayList<CodecInfo>();
    public List<CodecInfo> usedDtmfCodecs = new ArrayList<CodecInfo>();
    public List<CodecInfo> usedVideoCodecs = new ArrayList<CodecInfo>();

    /**
     * localHost goes into the o= and c= lines of every SDP built. extraHeaders may be null.
     */
    CallSession(RegistrationManager manager, Account2 account, SipRequest request, boolean incoming, String localHost,
                Map<String, List<SipHeader>> extraHeaders) {
        this.manager = manager;
        this.account = account;
        this.request = request;
        this.incoming = incoming;
        this.localHost = localHost;
        this.extraHeaders = extraHeaders;
    }

    public Dialog2 getDialog() {
        return dialog;
    }

    /** The INVITE that opened the call. */
    public SipRequest getRequest() {
        return request;
    }

    /** The last re-INVITE (tentative false) or UPDATE (tentative true) that came. */
    public SipMessage getLastInvite(boolean tentative) {
        return tentative ? lastUpdate : lastReinvite;
    }

    boolean isIncoming() {
        return incoming;
    }

    boolean wasAnswered() {
        return answered;
    }

    /** The negotiated audio now (current) or before the last change; empty while held. */
    public List<MediaDescription> getAudioMedia(boolean current) {
        return current ? audioMedia : oldAudioMedia;
    }

    public List<MediaDescription> getDtmfMedia(boolean current) {
        return current ? dtmfMedia : oldDtmfMedia;
    }

    public List<MediaDescription> getVideoMedia(boolean current) {
        return current ? videoMedia : oldVideoMedia;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getMediaSessions() {
        return mediaSessions;
    }

    public void setMediaSessions(Object mediaSessions) {
        this.mediaSessions = mediaSessions;
    }

    public boolean isOnHold() {
        return onHold;
    }

    /**
     * Only changes the flag; the next SDP built uses it, and nothing is sent.
     */
    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setCallOption(Object callOption) {
        this.callOption = callOption;
    }

    /**
     * Unlike hangup, this leaves the dialog open.
     */
    public void markTerminating() {
        terminating = true;
    }

    public boolean isActive() {
        return !terminating && dialog != null && dialog.isActive();
    }

    // ------------------------------------------------------------------ call control

    /** Sends the INVITE of an outgoing call. */
    public void invite() throws TransportException {
        dialog.startClientDialog();
    }

    public void sendRinging() throws TransportException {
        // A 180 without a body, so this carries no early media.
        dialog.sendResponse(MessageFactory.createResponse(request, 180, null, localTag));
    }

    /** Answers an incoming call: 200 with the SDP answer. */
    public void answer() throws TransportException {
        CallEndReason ok = MessageFactory.createResponse(request, 200, null, localTag);
        // This is a response, so addExtraHeaders adds only the call's own headers, not the
        // account's.
        addExtraHeaders(ok, "INVITE-RESPONSE");
        // answerSdp also negotiates the media as a side step, before the 200 goes out.
        ok.setBody(answerSdp(request), "application/sdp");
        dialog.sendResponse(ok);
        // Set only after the send: if sendResponse throws, the call still counts as unanswered.
        answered = true;
        mediaChanged(false);
    }

    /** Rejects an incoming call with code; the call ends here (Session reason 6). */
    public void reject(int code) throws TransportException {
        // The session leaves the manager before the listener hears of it. 6 is the same code that
        // onClosed gives an unanswered incoming call.
        dialog.sendResponse(MessageFactory.createResponse(request, code, null, localTag));
        manager.removeSession(this);
        manager.stateListener.onTerminated(this, 6, null);
    }

    /**
     * Ends the call: BYE once open, CANCEL while an outgoing call rings, 410 to an incoming one.
     * notify false: the Session listener is not told (the caller reports the end itself).
     */
    public void hangup(boolean notify) {
        // Set before the null check, so even a call without a dialog stops counting as active.
        terminating = true;
        if (dialog != null) {
            dialog.close(notify);
        }
    }

    /** A re-INVITE that puts the call on hold (sendonly) or takes it off (sendrecv); cb gets the outcome. */
    public void modify(Boolean hold, Boolean video, SignUpSession cb) throws TransportException {
        // Kept so that onReinviteFailed can put both flags back. A null argument leaves its flag
        // as it was.
        onHoldBeforeModify = onHold;
        videoEnabledBeforeModify = videoEnabled;
        if (hold != null) {
            onHold = hold.booleanValue();
        }
        if (video != null) {
            videoEnabled = video.booleanValue();
        }
        modifyCallback = cb;
        // The offer is built after the flags change, so hold true gives sendonly and false gives
        // sendrecv.
        InviteClientTransaction transaction = dialog.sendReinvite(offerSdp().getBytes(StandardCharsets.UTF_8), "application/sdp");
        // The headers go in after the transaction is created and before start sends the request.
        addExtraHeaders(transaction.getRequest(), "REINVITE");
        transaction.start();
    }

    /** DTMF by INFO (application/dtmf-relay); its answer goes to CallbackInfo. */
    public void sendDtmfInfo(char digit) throws TransportException {
        SipRequest info = new SipRequest();
        info.setMethod("INFO");
        // The digit and a fixed duration of 160, one per line.
        info.setBody("Signal=" + digit + "\r\nDuration=160\r\n", "application/dtmf-relay");
        dialog.createClientTransaction(info, new CallbackInfo(), this);
    }

    /** Asks the far end of this call to call target (REFER); its NOTIFYs report the outcome. */
    public void refer(String target) throws TransportException {
        SipRequest refer = new SipRequest();
        refer.setMethod("REFER");
        refer.setHeader(new SipHeader("Refer-To", "<" + target + ">"));
        // The registrar URI, with its port and ";transport=tcp" if it has them.
        refer.setHeader(new SipHeader("Referred-By", "<" + account.getRegistrarUri() + ">"));
        dialog.sendRefer(refer).start();
    }

    /**
     * Each header is cloned, so the stored lists stay unchanged while every message gets its own
     * copies. The account's headers for the same key are added only to requests.
     */
    private void addExtraHeaders(SipMessage message, String key) {
        List<SipHeader> list = extraHeaders == null ? null : extraHeaders.get(key);
        if (list != null) {
            for (SipHeader h : list) {
                message.addHeader((SipHeader) h.clone());
            }
        }
        if (message.isRequest()) {
            account.recordRequest(key, (SipRequest) message);
        }
    }

    void addInviteHeaders(SipRequest invite) {
        addExtraHeaders(invite, "INVITE");
        // The INVITE's extra headers go in before the offer body.
        invite.setBody(offerSdp(), "application/sdp");
    }

    // ------------------------------------------------------------------ SDP

    private List<CodecInfo> codecs() {
        // Audio must come first: answerSdp and negotiate take the first audio codec the far end
        // has. With no audio configured, the fallback is PCMU at payload 0. Without configured
        // DTMF codecs, telephone-event at 101 is appended. For example, audio [PCMA/8000 8] with
        // no DTMF gives [PCMA 8, telephone-event 101].
        List<CodecInfo> list = new ArrayList<CodecInfo>(manager.audioCodecs);
        if (list.isEmpty()) {
            list.add(new CodecInfo("PCMU/8000", 0));
        }
        list.addAll(manager.dtmfCodecs.isEmpty() ? java.util.Collections.singletonList(new CodecInfo("telephone-event/8000", 101))
                : manager.dtmfCodecs);
        return list;
    }

    private String sdp(List<CodecInfo> offered, String direction, String video) {
        // The post-increment gives the first SDP version 0. ptime is always the manager's default
        // here. The video argument already holds its own m= and a= lines.
        return "v=0\r\no=- " + sdpSessionId + " " + (sdpVersion++) + " IN IP4 " + localHost + "\r\ns=-\r\nc=IN IP4 " + localHost
                + "\r\nt=0 0\r\n" + media("audio", localRtpPort, offered) + "a=ptime:" + manager.defaultPtime
                + "\r\na=" + direction + "\r\n" + video;
    }

    /** A media line with its codecs' rtpmap (video at 90 kHz) and fmtp lines. */
    private static String media(String type, int port, List<CodecInfo> offered) {
        // For example, audio at 42468 with [PCMU 0, telephone-event 101] gives "m=audio 42468
        // RTP/AVP 0 101" plus one rtpmap line for each codec. Video names carry no clock rate, so
        // /90000 is appended: H264 at 96 gives "a=rtpmap:96 H264/90000".
        StringBuilder payloads = new StringBuilder();
        StringBuilder maps = new StringBuilder();
        for (CodecInfo c : offered) {
            payloads.append(' ').append(c.getPayloadType());
            maps.append("a=rtpmap:").append(c.getPayloadType()).append(' ').append(c.getName()).append(type.equals("video") ? "/90000\r\n" : "\r\n");
            if (c.getParams() != null) {
                maps.append("a=fmtp:").append(c.getPayloadType()).append(' ').append(c.getParams()).append("\r\n");
            }
        }
        return "m=" + type + " " + port + " RTP/AVP" + payloads + "\r\n" + maps;
    }

    /** The video line of our SDP: the codec taken (or offered) at our video port, with the direction. */
    private String videoSdp(List<CodecInfo> codecs, String direction) {
        return media("video", localRtpPort + 2, codecs) + "a=" + direction + "\r\n";
    }

    private String offerSdp() {
        String direction = onHold ? "sendonly" : "sendrecv";
        // A video line goes into the offer only when video is on and the manager has video codecs;
        // otherwise the offer has no m=video at all.
        return sdp(codecs(), direction, videoEnabled && !manager.videoCodecs.isEmpty() ? videoSdp(manager.videoCodecs, direction) : "");
    }

    /** Our first video codec that the far end's SDP has, under its payload type; null with video off or none. */
    private CodecInfo videoCodec(Sdp remote) {
        // Our list order decides the choice. A name matches the far end's name, lowercased and
        // without its clock rate. The codec takes the far end's payload type and our fmtp.
        for (CodecInfo c : manager.videoCodecs) {
            Integer pt = remote.videoPayloads.get(c.getName().toLowerCase());
            // Video off, or a far-end port of 0, leaves every codec untaken.
            if (videoEnabled && remote.videoPort > 0 && pt != null) {
                CodecInfo taken = new CodecInfo(c.getName(), pt);
                taken.setParams(c.getParams());
                return taken;
            }
        }
        return null;
    }

    /** Our answer to the offer of message, and the media they agree on. */
    private String answerSdp(SipMessage offer) {
        Sdp remote = new Sdp(offer.getBody());
        List<CodecInfo> chosen = new ArrayList<CodecInfo>();
        // Payload types come from the offer. Only the first audio codec matched is added, but
        // every telephone-event match is. For example, with ours [PCMA, PCMU, telephone-event] and
        // an offer of PCMU 0 and telephone-event 101, the answer is [PCMU 0, telephone-event 101].
        for (CodecInfo c : codecs()) {
            Integer pt = remote.payloadOf(c.getName());
            if (pt != null && (chosen.isEmpty() || c.getName().startsWith("telephone-event"))) {
                chosen.add(new CodecInfo(c.getName(), pt));
            }
        }
        // Holding forces sendonly. Otherwise the offer's direction is mirrored: sendonly gives
        // recvonly, recvonly gives sendonly, and sendrecv or inactive is echoed.
        String direction = onHold ? "sendonly" : remote.direction.equals("sendonly") ? "recvonly"
                : remote.direction.equals("recvonly") ? "sendonly" : remote.direction;
        negotiate(remote, direction);
        // Three cases follow: no video line in the offer gives none in the answer, an untaken one
        // is declined, and a taken one gets our line with that single codec.
        CodecInfo video = videoCodec(remote);
        // an offered video line that isn't taken is declined with port 0 (RFC 3264, 6)
        return sdp(chosen, direction, remote.videoFormats == null ? "" : video == null ? "m=video 0 RTP/AVP " + remote.videoFormats + "\r\n"
                : videoSdp(java.util.Collections.singletonList(video), direction));
    }

    /** Takes the media of the far end's SDP: the first of our codecs it has, at its address (video when enabled). */
    private void negotiate(Sdp remote, String localDirection) {
        oldAudioMedia = audioMedia;
        oldDtmfMedia = dtmfMedia;
        oldVideoMedia = videoMedia;
        audioMedia = new ArrayList<MediaDescription>();
        dtmfMedia = new ArrayList<MediaDescription>();
        videoMedia = new ArrayList<MediaDescription>();
        boolean flowing = remote.port > 0 && !"0.0.0.0".equals(remote.host) && localDirection.equals("sendrecv")
                && remote.direction.equals("sendrecv");
        usedAudioCodecs.clear();
        for (CodecInfo c : codecs()) {
            Integer pt = remote.payloadOf(c.getName());
            if (pt == null || !flowing) {
                continue;
            }
            // "opus/48000/2" gives rate 48000. A name without a slash gets 8000.
            String[] nameRate = c.getName().split("/");
            // ptime is the far end's, for example 30, unless it gave none or the manager ignores
            // it; then the default is used.
            MediaDescription md = new MediaDescription(nameRate[0], pt, nameRate.length > 1 ? Integer.parseInt(nameRate[1]) : 8000,
                    remote.ptime > 0 && !manager.ignoreRemotePtime ? remote.ptime : manager.defaultPtime, remote.host, remote.port,
                    localRtpPort);
            // Every telephone-event match becomes DTMF media. Only the first other match becomes
            // the audio.
            if (c.getName().startsWith("telephone-event")) {
                dtmfMedia.add(md);
            } else if (audioMedia.isEmpty()) {
                audioMedia.add(md);
                usedAudioCodecs.add(c);
            }
        }
        CodecInfo video = videoCodec(remote);
        if (video != null && flowing) {
            // Video has a 90 kHz clock, ptime 0, and our port two above the audio port. The far
            // end's fmtp is looked up by the payload type taken and may be null.
            MediaDescription md = new MediaDescription(video.getName(), video.getPayloadType(), 90000, 0, remote.host, remote.videoPort,
                    localRtpPort + 2);
            md.setLocalFmtp(video.getParams());
            md.setRemoteFmtp(remote.videoFmtp.get(video.getPayloadType()));
            videoMedia.add(md);
        }
    }

    private void mediaChanged(boolean modifying) {
        Session listener = manager.stateListener;
        if (listener != null) {
            // modifying is true on the re-INVITE and UPDATE paths, false for the first answer and
            // for early media.
            listener.onRtpChanged(this, modifying);
        }
    }

    /** What the code reads of an SDP body: connection address, audio port and payloads, ptime, direction, the video line. */
    static final class Sdp {
        String host;
        int port;
        int ptime;
        String direction = "sendrecv";
        final Map<String, Integer> payloads = new HashMap<String, Integer>();
        int videoPort;
        /** the video line's formats, null without one */
        String videoFormats;
        final Map<String, Integer> videoPayloads = new HashMap<String, Integer>();
        final Map<Integer, String> videoFmtp = new HashMap<Integer, String>();

        /**
         * A null body parses as empty: host null, port 0, sendrecv. negotiate then lets no media
         * flow, because the port is 0.
         */
        Sdp(byte[] body) {
            String media = null;
            for (String line : new String(body == null ? new byte[0] : body, StandardCharsets.UTF_8).split("\r?\n")) {
                if (line.startsWith("m=")) {
                    // media names the section that later lines belong to; before the first m= it
                    // is null, the session level.
                    media = line.substring(2).split(" ")[0];
                    if (media.equals("audio")) {
                        port = Integer.parseInt(line.split(" ")[1]);
                    } else if (media.equals("video")) {
                        String[] fields = line.split(" ", 4);
                        videoPort = Integer.parseInt(fields[1]);
                        // fields[3] is everything after the profile: "m=video 5004 RTP/AVP 96 97"
                        // gives port 5004 and formats "96 97".
                        videoFormats = fields[3];
                    }
                } else if (line.startsWith("c=") && (host == null || "audio".equals(media))) {
                    host = line.substring(line.lastIndexOf(' ') + 1).trim();
                } else if ("audio".equals(media) && line.startsWith("a=rtpmap:")) {
                    String[] parts = line.substring(9).split(" ", 2);
                    // Audio keys keep the clock rate, as "pcmu/8000", to match the names of
                    // codecs(). Video keys drop it.
                    payloads.put(parts[1].trim().toLowerCase(), Integer.valueOf(parts[0]));
                } else if ("video".equals(media) && line.startsWith("a=rtpmap:")) {
                    String[] parts = line.substring(9).split(" ", 2);
                    videoPayloads.put(parts[1].trim().split("/")[0].toLowerCase(), Integer.valueOf(parts[0]));
                } else if ("video".equals(media) && line.startsWith("a=fmtp:")) {
                    String[] parts = line.substring(7).split(" ", 2);
                    videoFmtp.put(Integer.valueOf(parts[0]), parts[1].trim());
                } else if ("audio".equals(media) && line.startsWith("a=ptime:")) {
                    ptime = Integer.parseInt(line.substring(8).trim());
                } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)") && !"video".equals(media)) {
                    direction = line.substring(2);
                }
            }
        }

        Integer payloadOf(String codecName) {
            Integer pt = payloads.get(codecName.toLowerCase());
            // An offer without audio rtpmap lines, such as "m=audio 49170 RTP/AVP 0", still
            // matches PCMU/8000 at payload 0.
            if (pt == null && codecName.equalsIgnoreCase("PCMU/8000") && payloads.isEmpty()) {
                pt = 0;
            }
            return pt;
        }
    }

    // ------------------------------------------------------------------ dialog callbacks

    @Override
    public void onProvisionalResponse(Dialog2 dialog, CallEndReason response) {
        try {
            // An 18x with SDP is early media, negotiated like an answer. onCallProgress is told
            // either way.
            if (IdGenerator.hasSdpBody(response)) {
                negotiate(new Sdp(response.getBody()), onHold ? "sendonly" : "sendrecv");
                mediaChanged(false);
            }
        } catch (TransportException e) {
            LogUtils.logWarnException(TAG, "early media", e);
        }
        manager.stateListener.onCallProgress(this, response.getStatusCode(), response);
    }

    @Override
    public void onSuccessResponse(Dialog2 dialog, CallEndReason response) {
        try {
            // A failed ACK is only logged; the call still counts as answered.
            dialog.sendAck(null, null);
        } catch (TransportException e) {
            LogUtils.logErrorException(TAG, "ACK", e);
        }
        answered = true;
        negotiate(new Sdp(response.getBody()), onHold ? "sendonly" : "sendrecv");
        mediaChanged(false);
        manager.stateListener.onCallProgress(this, response.getStatusCode(), response);
        // When the transfer target answers, the referring call reports 200 and ends its
        // subscription. It then hangs up with its listener told.
        if (transferredFrom != null) {
            transferredFrom.notifyTransfer("SIP/2.0 200 OK", "terminated;reason=noresource");
            transferredFrom.hangup(true);
        }
    }

    @Override
    public void onAck(Dialog2 dialog, SipRequest ack) {
        LogUtils.logDebug(TAG, "ACK " + this);
    }

    @Override
    public void onClosed(Dialog2 dialog, StateChangeReason reason, SipMessage message) {
        // Codes: BYE 4, a final non-2xx 3, cancel 1, CALLED_CLOSE 6 for an incoming call never
        // answered and 5 otherwise, anything else 2.
        manager.removeSession(this);
        int code;
        switch (reason) {
            case RECEIVE_BYE: code = 4; break;
            case RECEIVE_NON_OK: code = 3; break;
            case CANCELED: code = 1; break;
            case CALLED_CLOSE: code = incoming && !answered ? 6 : 5; break;
            default: code = 2; break;
        }
        // An unanswered transfer target reports its final status to the referring call, for
        // example "SIP/2.0 486 Busy Here", or 503 when no response came. The referring call stays
        // up.
        if (transferredFrom != null && !answered) {
            transferredFrom.notifyTransfer("SIP/2.0 " + (message instanceof CallEndReason
                    ? ((CallEndReason) message).getStatusCode() + " " + ((CallEndReason) message).getReasonText() : "503 Service Unavailable"),
                    "terminated;reason=noresource");
        }
        manager.stateListener.onTerminated(this, code, message);
    }

    @Override
    public void reinviteRequest(Dialog2 dialog, boolean invite, SipRequest reinvite) {
        if (invite) {
            lastReinvite = reinvite;
        } else {
            lastUpdate = reinvite;
        }
        // The listener hears of the request before it is answered. The second argument is true for
        // an UPDATE.
        manager.stateListener.onIncomingReinvite(this, !invite);
        try {
            CallEndReason ok = MessageFactory.createResponse(reinvite, 200, null, null);
            if (reinvite.hasBody()) {
                // Only a request with an offer gets an answer, and answerSdp changes the media
                // lists. The listener hears of the change only after the response is sent.
                ok.setBody(answerSdp(reinvite), "application/sdp");
            }
            if (invite) {
                dialog.sendReinviteResponse(ok);
            } else {
                dialog.sendUpdateResponse(ok);
            }
            if (reinvite.hasBody()) {
                mediaChanged(true);
            }
        } catch (TransportException e) {
            LogUtils.logErrorException(TAG, "answer to reINVITE", e);
        }
    }

    @Override
    public void onReinviteAck(Dialog2 dialog, SipRequest ack) {
        LogUtils.logDebug(TAG, "reINVITE ACK " + this);
    }

    @Override
    public void onReinviteProvisionalResponse(Dialog2 dialog, CallEndReason response) {
        LogUtils.logDebug(TAG, "reINVITE progress " + response.getStatusCode());
    }

    @Override
    public void onReinviteSuccessResponse(Dialog2 dialog, CallEndReason response) {
        try {
            dialog.sendReinviteAck(null, null);
        } catch (TransportException e) {
            LogUtils.logErrorException(TAG, "reINVITE ACK", e);
        }
        // modify has already set onHold, so the direction matches the offer that was sent.
        negotiate(new Sdp(response.getBody()), onHold ? "sendonly" : "sendrecv");
        mediaChanged(true);
        if (modifyCallback != null) {
            modifyCallback.onModifyResult(this, true);
        }
    }

    @Override
    public void onReinviteFailed(ReinviteResult result) {
        LogUtils.logWarn(TAG, "reINVITE failed: " + result);
        // negotiate has not run on this path, so only the flags need putting back.
        onHold = onHoldBeforeModify;
        videoEnabled = videoEnabledBeforeModify;
        if (modifyCallback != null) {
            modifyCallback.onModifyResult(this, false);
        }
    }

    /** INFO and OPTIONS within the call get 200; other requests 501. */
    @Override
    public void onUnhandledMessage(SipMessage message, TransportInfo target) {
        // ACK and responses get no answer. Each other request is answered through a new server
        // transaction.
        if (message.isRequest() && !((SipRequest) message).getMethod().equals("ACK")) {
            SipRequest r = (SipRequest) message;
            boolean known = r.getMethod().equals("INFO") || r.getMethod().equals("OPTIONS");
            try {
                new ServerTransaction(r, target, null).sendResponse(MessageFactory.createResponse(r, known ? 200 : 501,
                        known ? null : "Not Implemented", null));
            } catch (TransportException e) {
                LogUtils.logWarnException(TAG, "answer to " + r.getMethod(), e);
            }
        }
    }

    /** A blind transfer: 202, then a new call to the Refer-To target, reported by NOTIFY. */
    @Override
    public void onRefer(ServerTransaction transaction) {
        SipRequest refer = transaction.getRequest();
        SipHeader referTo = refer.getHeader("Refer-To");
        try {
            if (referTo == null) {
                // A REFER without Refer-To gets 400 and no new call.
                transaction.sendResponse(MessageFactory.createResponse(refer, 400, "Missing Refer-To", null));
                return;
            }
            transaction.sendResponse(MessageFactory.createResponse(refer, 202, null, null));
            // The first NOTIFY goes out right after the 202, before the new call exists.
            notifyTransfer("SIP/2.0 100 Trying", "active;expires=60");
            String target = referTo.getValue().replaceAll("^.*<|>.*$", "").trim();
            transferTarget = manager.createCall(account, target, null, extraHeaders, null, videoEnabled);
            // Linked before invite, so every response to the new INVITE already reports back here.
            transferTarget.transferredFrom = this;
            transferTarget.invite();
        } catch (TransportException e) {
            LogUtils.logErrorException(TAG, "REFER", e);
            notifyTransfer("SIP/2.0 503 Service Unavailable", "terminated;reason=noresource");
        }
    }

    private void notifyTransfer(String sipfrag, String subscriptionState) {
        try {
            // Failures are only logged, so a lost NOTIFY never stops the call or the transfer.
            dialog.sendNotify(subscriptionState, sipfrag);
        } catch (TransportException e) {
            LogUtils.logWarnException(TAG, "NOTIFY of the transfer", e);
        }
    }

    @Override
    public void onUnsubscribe() {
        LogUtils.logDebug(TAG, "transfer subscription ended " + this);
    }

    /** A NOTIFY about our REFER: answered 200; once the transfer succeeded this call ends. */
    @Override
    public void onNotify(ServerTransaction transaction) {
        SipRequest notify = transaction.getRequest();
        try {
            transaction.sendResponse(MessageFactory.createResponse(notify, 200, null, null));
        } catch (TransportException e) {
            LogUtils.logWarnException(TAG, "answer to NOTIFY", e);
        }
        byte[] body = notify.getBody();
        // This call made the REFER. A sipfrag with a 2xx status, such as "SIP/2.0 200 OK", ends
        // it; "SIP/2.0 180 Ringing" does not. (?s) lets the pattern run over the lines after the
        // status.
        if (body != null && new String(body, StandardCharsets.UTF_8).matches("(?s)SIP/2\\.0 2\\d\\d.*")) {
            hangup(true);
        }
    }

    @Override
    public void onPrack() {
        manager.stateListener.onIncomingPrack(this);
    }

    @Override
    public void onStateChanged(Dialog2 dialog, DialogState oldState, DialogState newState, StateChangeReason reason) {
        Session listener = manager.stateListener;
        if (listener != null) {
            listener.onSessionStateChanged(this, oldState, newState);
        }
    }

    @Override
    public String toString() {
        return "CallSession " + (incoming ? "in " : "out ") + request.getCallId() + (dialog != null ? " " + dialog.getState() : "");
    }
}
