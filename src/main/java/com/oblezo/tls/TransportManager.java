/*
 * A static hub that keeps the stack-wide transport settings and routes SIP traffic between the
 * message layer and the UDP, TCP, TLS and LOOP transports. init must run once. It copies
 * TransportConfig into static flags and transport settings, opens a shared port for configured
 * listen points whose port is 0, and then opens the rest. addListenPoint refuses to run before
 * init, and shutdown clears the marker so init can run again. For outgoing traffic, resolve turns
 * a URI into a TransportInfo through the resolver given to setResolver, createViaHeader and
 * createContact stamp the local address, and sendMessage dispatches on the current transport. For
 * incoming requests, checkVia adds received/rport and getResponseTransportInfo picks where the
 * response goes.
 */
package com.oblezo.tls;

import com.oblezo.dns.DnsLocation;
import com.oblezo.sip.resolver.DnsResolver;
import com.oblezo.sip.stack.TransportException;
import com.oblezo.sip.stack.config.ListenPointConfig;
import com.oblezo.sip.stack.config.TransportConfig;
import com.oblezo.sip.stack.message.ContactHeader;
import com.oblezo.sip.stack.message.NameAddress;
import com.oblezo.sip.stack.message.SipMessage;
import com.oblezo.sip.stack.message.SipRequest;
import com.oblezo.sip.stack.message.SipUriBuilder;
import com.oblezo.sip.stack.message.ViaHeader;
import com.oblezo.sip.stack.util.EncryptionUtils;
import com.oblezo.log.LogUtils;
import com.oblezo.util.io.Base64OutputStream;
import com.oblezo.util.net.ContactItem;

import lombok.SneakyThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TransportManager {
    /**
     * Shared by all threads and appended to every branch, so two branches built in the same
     * millisecond from the same address still differ.
     */
    static AtomicInteger branchCounter = new AtomicInteger(0);
    
    /**
     * When set, checkVia compares the request's source address with the top Via host and adds
     * received if they differ. It is true from class load until init replaces it with the
     * configured value.
     */
    static boolean checkReceived;
    /**
     * When set, createViaHeader adds an empty rport parameter to Vias of UDP listen points.
     */
    static boolean addRport;
    /**
     * Makes checkVia add rport to a UDP Via even when the sender did not ask for it.
     */
    static boolean rportAlways;
    /**
     * When set, sendMessage passes every message through EncryptionUtils.encrypt before freezing
     * and dispatching it.
     */
    static boolean encryptMessages;
    /**
     * Reported by isActive.
     */
    static boolean active;
    /**
     * Read from TransportConfig in init.
     */
    static boolean strictMode;
    /** logs each message written to a TLS connection, with its socket */
    static boolean tracing;
    /**
     * When set, resolve passes DNS answers through filterSingleTransport. Set from configuration
     * in init.
     */
    private static boolean singleTransportDns = false;
    
        
    /**
     * Whole-string dotted-quad matcher used by resolve to turn DNS answers without a colon into
     * four address bytes. Each group captures one to three digits.
     */
    private static Pattern ipv4Pattern;
    private static final byte[] loopbackAddress = new byte[] {(byte)127, 0,0,1};
    
    /**
     * Set through setResolver. resolve uses it and asserts that it is present.
     */
    private static DnsResolver dnsResolver;
    
    /**
     * A non-null value marks the manager as initialized. init rejects a second call while it is
     * set, addListenPoint rejects calls while it is null, and shutdown clears it.
     */
    static UdpMessageListener messageListener;
    
    /**
     * When non-null, UDP Via and Contact headers advertise its binding address instead of the
     * listen point's own address.
     */
    static NatBinding natBinding;    
    
    static {
        try {
            // If compiling fails, the error is logged and ipv4Pattern stays null.
            ipv4Pattern = Pattern.compile("([12]?\\d?\\d)\\.([12]?\\d?\\d)\\.([12]?\\d?\\d)\\.([12]?\\d?\\d)");
        } catch(PatternSyntaxException e) {
            LogUtils.logErrorException("TrnManager", "pattern syntax exception", e);
        }
        // The default holds until init reads the configured value.
        checkReceived = true;
    }
    
    /**
     * Opens UDP and TCP on one shared port, and TLS on the next port when tlsAlso is set. UDP
     * chooses the candidate starting from startPort. If TCP or TLS fails, whatever was opened is
     * closed and the search restarts at port+1. For example, UDP gets 5060 but TCP is busy, so UDP
     * 5060 is closed and the search retries from 5061. SneakyThrows lets the checked
     * TransportException escape without a throws clause.
     */
    @SneakyThrows
    private static int searchFreePort(InetAddress host, boolean tlsAlso, int startPort, int dnsSubnet) {
        LogUtils.logDebug("ListenPoint", "try to search the first free UDP/TCP " + (tlsAlso ? " and TLS" : "") + " ports for host=" + host +
            " subnet=" + dnsSubnet);
        while(true) {
            int port = UdpTransport.openInPortRange(host, startPort, dnsSubnet);
            try {
                // A false return is turned into an exception so that a single catch handles both a
                // busy port and a failure.
                if(!TcpTransport.addListenPoint(host, port, dnsSubnet)) {
                    throw new TransportException("already allocated");
                }
            } catch(TransportException ex) {
                UdpTransport.close(host, port);
                // Retrying continues only while the failed port is below 5080. A failure at 5080
                // or above ends the loop with the exception below.
                if(port < 5080) {
                    startPort = port + 1;
                    continue;
                }
                break;
            }
            if(tlsAlso) {
                try {
                    TlsTransport.openListenPoint(host, port + 1, dnsSubnet);
                } catch(TransportException ee) {
                    UdpTransport.close(host, port);
                    TcpTransport.closeListenPoint(host, port);
                    if(port < 5080) {
                        String msg = ee.getMessage();
                        // Key-store and certificate-store errors are not tied to a port, so trying
                        // the next port cannot help and the error is rethrown at once.
                        if(msg != null && (msg.contains("certificate-store") || msg.contains("key-store"))) {
                            throw ee;
                        }
                        // incoming TLS port may be busy: retry on the next port
                        startPort = port + 1;
                        continue;
                    }
                    break;
                }
            }
            // The log text is built only when level 3 is enabled.
            if(LogUtils.isLoggable(3)) {
                StringBuilder sb = new StringBuilder();
                sb.append("found free UDP, TCP port=").append(port);
                if(tlsAlso) {
                    sb.append(" (and TLS port=").append(port + 1);
                }
                sb.append(" in host=").append(host);
                if(dnsSubnet > 0) {
                    sb.append(" subnet=").append(dnsSubnet);
                }
                LogUtils.logDebug("ListenPoint", sb.toString());
            }
            return port;
        }
        throw new TransportException("No free UDP, TCP " +  (tlsAlso ? " and TLS" : "") + 
            " port in host="  + host);
    }
    
    /**
     * Find first free UDP, TCP, TLS ports in host to open.
     *
     * @param host local address
     * @param udpAlso true means open UDP port. For it, UDP transport must be initialized
     * @param tcpAlso true means open TCP port. For it, TCP transport must be initialized
     * @param tlsAlso true means open TLS port. For it, TLS transport must be initialized
     * @return first free UDP/TCP port, where TLS port = UDP/TCP+1
     * @throws TransportException
     */
    @SneakyThrows
    public static int findFreePort(InetAddress host, boolean udpAlso, boolean tcpAlso, boolean tlsAlso) {
        // Scans 5060 to 5080 inclusive and opens the selected transports on the same port, with
        // TLS on port+1, so TLS can reach 5081. A failure on any transport undoes the ones already
        // opened for that port before moving on.
        LogUtils.logDebug("ListenPoint", "search the first free " + (udpAlso ? "UDP" : "") + " "
            + (tcpAlso ? "TCP" : "") + " " + (tlsAlso ? "TLS" : "") + " ports for host=" + host +
            " subnet=0");
        // Without this check, the first iteration would open nothing and still return 5060.
        if(!udpAlso && !tcpAlso && !tlsAlso) {
            throw new TransportException("at least one transport must be selected");
        }
        for(int port = 5060;port <= 5080;port++) {
            try {
                // Any Throwable while opening UDP skips to the next port. Nothing has been opened
                // yet, so there is nothing to undo.
                if(udpAlso && !UdpTransport.open(host, port, 0)) {
                    throw new TransportException("already used");
                }
            } catch(Throwable ex) {
                continue;
            }
            try {
                if(tcpAlso && !TcpTransport.addListenPoint(host, port, 0)) {
                    throw new TransportException("already used");
                }
            } catch(Throwable ex) {
                // incoming TCP port may be busy
                if(udpAlso) {
                    // UDP is closed so that a port where TCP failed is not left half-open.
                    UdpTransport.close(host, port);
                }
                continue;
            }
            if(tlsAlso) {
                try {
                    if(!TlsTransport.openListenPoint(host, port + 1, 0)) {
                        throw new TransportException("already used");
                    }
                } catch(TransportException ex) {
                    // may be, incoming TLS port or store is busy
                    if(udpAlso) {
                        UdpTransport.close(host, port);
                    }
                    if(tcpAlso) {
                        TcpTransport.closeListenPoint(host, port);
                    }
                    String msg = ex.getMessage();
                    // A null message or any message that is not about a store counts as a busy
                    // port and moves the scan on. Only store errors abort the search.
                    if(msg == null || !(msg.contains("certificate-store") || msg.contains("key-store"))) {
                        //only store exception is not recoverable
                        continue;
                    }
                    throw ex;
                }
            }
            // With UDP and TLS selected and port 5062, the text built here is "found UDP
            // port=5062, TLS port=5063 in host=...".
            if(LogUtils.isLoggable(3)) {
                StringBuilder sb = new StringBuilder();
                sb.append("found ");
                if(udpAlso) {
                    sb.append("UDP");
                }
                if(tcpAlso) {
                    if(udpAlso) {
                        sb.append('/');
                    }
                    sb.append("TCP");
                }
                if(udpAlso || tcpAlso) {
                    sb.append(" port=").append(port);
                }
                if(tlsAlso) {
                    if(udpAlso || tcpAlso) {
                        sb.append(", ");
                    }
                    sb.append("TLS port=").append(port + 1);
                }
                sb.append(" in host=").append(host);
                LogUtils.logDebug("ListenPoint", sb.toString());
            }
            return port;
        }
        // Reached when all 21 candidate ports have failed.
        throw new TransportException("No free UDP, TCP " + (tlsAlso ? " and TLS" : "") + " port in host="  + host);
    }

    /**
     * Returns the serialized length in bytes, adding 80 when the message reports that it is not
     * complete.
     */
    public static int messageSize(SipMessage m) throws TransportException{
        int ml = m.toByteArray().length;
        
        if (!m.isComplete()){
            ml+= 80;
        }
        
        return ml;
    }

    /**
     * create Via with host/port of the current local listen point
     * @param tinfo -  containing detailed remote info to decide type of listen point and its address
     * @return Via header
     * @throws TransportException if natBinding returns null address
     */
    public static ViaHeader createViaHeader(TransportInfo tinfo) throws TransportException {
        // The info is validated before its current listen point is read.
        tinfo.validate();
        String hostName = null;
        ListenEndpoint listenPoint = tinfo.getCurrentListenPoint();
        TransportType ltype = listenPoint.getTransport();
        InetSocketAddress lpointAddr =  listenPoint.getSocketAddress();
        // The advertised address starts as the listen point's own address and is replaced by the
        // NAT binding only for UDP. A null binding is an error instead of a fallback.
        InetSocketAddress brandAddr =  lpointAddr;

        if(natBinding != null && ltype == TransportType.UDP) {
            brandAddr = natBinding.getBindingAddress();
            if(brandAddr == null){
                throw new TransportException("natBindingInterface(" + lpointAddr + ") returns null");
            }
        }
        InetAddress inetAddr = brandAddr.getAddress();
                
        hostName = ContactItem.toHostString(inetAddr);
        // An IPv6 literal is bracketed, as the SIP host syntax requires.
        if (inetAddr instanceof java.net.Inet6Address){
            hostName = '[' + hostName + ']';
        }
        
        int p = brandAddr.getPort();
        // -1 is passed instead of the transport's default port. For example, UDP on 5060 or TLS on
        // 5061 leaves the port out, while TLS on 5060 keeps ":5060".
        int port = (p == getDefaultPort(ltype)) ? -1:p;
        ViaHeader hd = new ViaHeader(ltype.name(), hostName, port);
        // The branch is derived from the advertised address, which is the NAT address when one was
        // substituted.
        hd.setParameter("branch", generateBranch(inetAddr));
        // empty rport asks the next hop to fill in the source port
        if (addRport && ltype == TransportType.UDP) {
            hd.setParameter("rport", null);
        }
        
        return hd;
    }
    
    /**
     *
     * @param type
     * @param address
     * @param userInfo user info for SipUri
     * @return contact header with the Sip uri
     * @throws TransportException
     */
    public static ContactHeader createContact(TransportType type, InetSocketAddress address, String userInfo) throws TransportException {
        // Same NAT rule as createViaHeader: only UDP contacts use the binding address, and a null
        // binding throws.
        InetSocketAddress brandAddr = address;
        if(natBinding != null && type == TransportType.UDP) {
            brandAddr = natBinding.getBindingAddress();
            if(brandAddr == null){
                throw new TransportException("natBindingInterface(" + address + ") returns null");
            }
        }
        SipUriBuilder sipUriBuilder = new SipUriBuilder();
        sipUriBuilder.setScheme("sip");
        InetAddress inetAddr = brandAddr.getAddress();                
        String hostName = ContactItem.toHostString(inetAddr);
        if (inetAddr instanceof java.net.Inet6Address){
            hostName = '[' + hostName + ']';
        }
        sipUriBuilder.setHost(hostName);
        int p = brandAddr.getPort();
        // The port is omitted when it equals the transport default. For example, TCP on 5060 has
        // no port, but TLS on 5060 keeps it because the TLS default is 5061.
        if(p != getDefaultPort(type)) {
            sipUriBuilder.setPort(p);
        }
        // UDP is the default transport
        if(type == TransportType.TCP) {
            // LOOP, like UDP, gets no transport parameter.
            sipUriBuilder.setTransportParam("tcp");
        } else if(type == TransportType.TLS) {
            sipUriBuilder.setTransportParam("tls");
        }
        // A null userInfo leaves the URI without a user part.
        if (userInfo != null){
            sipUriBuilder.setUser(userInfo);
        }
        // The contact is wrapped with an empty display name.
        ContactHeader uri = new ContactHeader(new NameAddress("", sipUriBuilder));
        return uri;
    }
    
    /**
     * 
     * @param tinfo - parameters to retrieve current listen point
     * @param userInfo user info of SipUri
     * @return contact header with the Sip uri
     * @throws TransportException on call validate of tinfo, or if natBinding returns null address
     */
    public static ContactHeader createContact(TransportInfo tinfo, String userInfo) throws TransportException {
        // The info is validated before its current listen point is used.
        tinfo.validate();
        return createContact(tinfo.getCurrentListenPoint(), userInfo);
    }
    /**
     * 
     * @param lport 
     * @param userInfo
     * @return contact header with the Sip uri
     * @throws TransportException
     */
    public static ContactHeader createContact(ListenEndpoint lport , String userInfo ) throws TransportException {
        // Takes the transport and socket address from the listen point and delegates to the
        // address-based overload.
        return createContact(lport.getTransport(), lport.getSocketAddress(), userInfo);
    }

    /**
     * Sends by fallback if it is not a stream transport. Otherwise tries current first
     * and switches to fallback if that fails.
     * @param m
     * @param current transport that is tried first.
     * @param fallback transport that is tried second.
     * @return the transport the message was sent by
     * @throws TransportException
     */
    public static TransportInfo sendWithFallback(SipMessage m, TransportInfo current, TransportInfo fallback) throws TransportException {
        // When the fallback is not a stream transport, current is never tried. Flag 1 has the bit
        // handleError treats as rethrow, while flag 2 has only the bit isFlagSet tests.
        if (!fallback.isStreamTransport()){
            sendMessage(m, fallback, 2);
            return fallback;
        } else {
            try{
                sendMessage(m, current, 1);
                return current;
            } catch (TransportException e){
                sendMessage(m, fallback, 2);
                return fallback;
            }
        }
    }

    /**
     *
     * @param req
     * @param current
     * @return
     * @throws TransportException
     */
    public static TransportInfo resolveResponseTransport(SipRequest req, TransportInfo current) throws TransportException {
        // The response destination comes from the request's top Via together with the transport
        // the request arrived on.
        ViaHeader via = req.getTopVia();
        return getResponseTransportInfo(via, current);
    }

    /**
     * Search right local interface to send response to via (usually, top via of request)
     * @param via
     * @param current
     * @return
     * @throws TransportException
     */
    public static TransportInfo getResponseTransportInfo(ViaHeader via, TransportInfo current) throws TransportException {
        // The transport type comes from the address the request arrived from, not from the
        // transport named in the Via.
        TransportAddress taddr = current.getCurrentRemoteAddress();
        TransportType type = taddr.transport;
        ListenEndpoint li =  current.getListenPoint(type);
        // A missing listen point is reported as IllegalArgumentException, not as
        // TransportException.
        if(li == null) {
            throw new IllegalArgumentException("listen point is not set for transport:" + type.name());
        }

        int port;
        // The port is chosen from rport (datagram only), then the Via port, then the default. For
        // example, a request from port 40000 with an empty rport, where getRport gives -1, is
        // answered on 40000. A Via port of 5070 without rport gives 5070, and neither gives 5060
        // for UDP.
        if (via.hasParameter("rport") && current.isDatagram()){
            // rport param was set by previous hop
            port = via.getRport();
            if(port == -1) {
                port = current.getCurrentRemoteAddress().port;
            }
        } else if(via.hasPort()){
            port = via.getPort();
        } else {
            port = getDefaultPort(type);
        }
        InetAddress addr;
        // maddr is honoured only on datagram transports. It is resolved with the IP family of
        // current and the udp transport.
        if (current.isDatagram() && via.hasParameter("maddr")) {
            String uri = via.getParameter("maddr");
        
            boolean ipv6 = current.isIpv6();
            TransportAddress[] taddrs;
            try {
                // Any failure from resolve, including UnknownHostException, becomes a
                // TransportException naming the maddr.
                taddrs = TransportManager.resolve(ipv6, "sip", uri, port, "udp");
            } catch(Throwable t) {
                throw new TransportException("Can't resolve DNS" + uri);
            }
            addr = null;
            // resolve leaves entries of the other IP family null, so the first non-null entry
            // supplies the address.
            for(TransportAddress ta : taddrs) {
                if(ta != null) {
                    addr = ta.address;
                    break;
                }
            }
            if(addr == null) {
                throw new TransportException("Can't resolve DNS" + uri);
            }
        } else {
            // Without maddr, the response goes back to the address the request came from.
            addr = taddr.address;
        }        
                       
        // The new info pairs the chosen address and port with the listen point of the request's
        // transport.
        return new TransportInfo(addr, port, li); 
    }

    /**
     * resolve  ip address and create new TransportInfo
     * @param ipv6
     * @param sip - contains sip uri
     * @return newly created TransportInfo containing all properties (ip address, localListenPort, etc)
     * @throws TransportException on no address
     */
    public static TransportInfo resolveTransportInfo(boolean ipv6, SipUriBuilder sip) throws TransportException {
        // An unknown host arrives here already turned into a TransportException.
        TransportAddress[] rmtAddr = resolveAddresses(ipv6, sip);
        TransportInfo tinfo = new TransportInfo(rmtAddr);
        if(tinfo.remoteAddresses == null) {
            throw new TransportException("TransportInfo did not set remoteAddresses");
        }
        
        for(int i = 0, n = tinfo.remoteAddresses.length ; i < n; i++){
            TransportAddress taddrPair = tinfo.remoteAddresses[i];
            TransportType rmtTransportType = taddrPair.transport;
            boolean ipv6Remote = taddrPair.address instanceof Inet6Address;
            // Transports for which the info already reports a usable listen point are skipped.
            if(tinfo.hasUsableListenPoint(rmtTransportType)) {
                //there is local address (host) for this transport
                continue;
            }
            ListenEndpoint listenPoint = null;
            // The first opened listen point of the same IP family is chosen. For example, an IPv4
            // TCP target gets the first IPv4 TCP listen point.
            for (ListenEndpoint lp: getListenPoints(rmtTransportType)){
                if (ipv6Remote == (lp.address instanceof Inet6Address)){
                    listenPoint = lp;
                    break;
                }                                    
            }
            // If no listen point matches, this transport stays unbound, and selectFirstUsable
            // decides whether another address can be used.
            if (listenPoint != null){
                tinfo.setListenPoint(listenPoint);
            }
        }
        // return completed info
        if(!tinfo.selectFirstUsable()) {
            throw new TransportException("no remote addresses for used listen points:" + tinfo);
        }
        return tinfo;
    }

    
        
    /**
     * The target of a request to uri: through the outbound proxy hint when there is one.
     */
    public static TransportInfo resolve(SipUriBuilder hint, SipUriBuilder uri) throws TransportException {
        // Always resolves for IPv4. When a hint is given, it replaces uri as the resolution target
        // and is also kept on the result as transportHint.
        TransportInfo tinfo = resolveTransportInfo(false, hint != null ? hint : uri);
        tinfo.transportHint = hint;
        return tinfo;
    }

    /**
     * create branch
     * @param b source address
     * @return string of form z9hG4bK + encoded(addr bytes + 5 low bytes of tick) + "-" + counter
     */
    public static String generateBranch(InetAddress b) {
        long tick = System.currentTimeMillis();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(100);
            // The input is the address bytes (4 for IPv4, 16 for IPv6) followed by 5 tick bytes.
            // That is 9 or 21 bytes, which encode to 12 or 28 Base64 characters with no padding.
            Base64OutputStream out = new Base64OutputStream(baos);
            // A null address encodes as 127.0.0.1.
            out.write(b != null ? b.getAddress() : loopbackAddress);           
            // tick is little endian
            for(int i = 0; i < 5; i++) {
                out.write((int)(0xFFl & tick));
                tick >>= 8;
            }            
            out.flush();
            // z9hG4bK is the RFC 3261 branch cookie. '/' is replaced by '_' because '/' is not a
            // SIP token character. The counter suffix separates branches that share an address and
            // a millisecond.
            return "z9hG4bK" + baos.toString().replace('/', '_') + "-" + TransportManager.branchCounter.getAndIncrement();
        } catch(IOException e) {
            // The IOException itself is not attached, only this message.
            throw new RuntimeException("Can't build unique branch");
        }
    }    
  
    /**
     * filter all entries of result that are sips when sip is asked, or not in the first transport
     * @param scheme - scheme of the request (sip/sips)
     * @param result
     */
    private static List filterSingleTransport(String scheme, List result){
        // DNS order is preserved, and the transport of the first kept entry becomes the only
        // transport allowed.
        List list = new ArrayList();        
        String firstTrp = null;        
        for (Object loc1 : result) {
            DnsLocation loc = (DnsLocation)loc1;

            // For a sip: request, sips answers are dropped before the first transport is chosen,
            // so they cannot set it.
            if(scheme.equalsIgnoreCase("sip") && loc.getProtocol().equalsIgnoreCase("sips")) {
                // scheme is insecure but dns adds secure answers: reject sips
                if(LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("Resolver", "dnsSingleTransport mode [remove sips: when asked sip:], so remove: protocol=" + loc.getProtocol() + " host=" + loc.getHost() + " port=" + loc.getPort() + " transport=" + loc.getTransport());
                }
                continue;
            }            
            
            // reject all answers with different transport than first
            if(firstTrp != null && !firstTrp.equalsIgnoreCase(loc.getTransport())) {
                if(LogUtils.isLoggable(3)) {
                    LogUtils.logDebug("Resolver", "dnsSingleTransport mode [use only first transport=" + firstTrp + "], so remove: protocol=" + loc.getProtocol() + " host=" + loc.getHost() + " port=" + loc.getPort() + " transport=" + loc.getTransport());
                }
            } else {
                if(firstTrp == null) {
                    firstTrp = loc.getTransport();
                }
                list.add(loc);
            }
        }
        return list;
    }
    
    
    /**
     * Handle IOException and other errors
     * @param flag bit 1 set means rethrow as TransportException, otherwise the error listener is notified
     * @param tinfo
     * @param th
     * @throws TransportException
     */
    static void handleError(int flag, TransportInfo tinfo, Throwable th) throws TransportException  {
        // Bit 1 (value 1) decides the path, so flags 1 and 3 rethrow and flag 2 notifies. The
        // rethrown exception carries only the original message.
        boolean shouldRethrow = (flag & 1) != 0;
        if(shouldRethrow) {
            throw new TransportException(th.getMessage());
        } else if(tinfo.payload instanceof ErrorListener) {
            ErrorListener listener = (ErrorListener)tinfo.payload;
            new ErrorNotifyThread(listener, th).start();
        }            
    }

    /**
     * Writes the socket and the full message at debug level under the TlsTrace tag.
     */
    static void logMessage(Socket socket, SipMessage m) {
        LogUtils.logDebug("TlsTrace", socket + "\r\n" + m);
    }

    /**
     * Must be called before any resolution, because resolve depends on this resolver.
     */
    public static void setResolver(DnsResolver resolver) {
        TransportManager.dnsResolver = resolver;
    }

    public static void sendMessage(SipMessage m, TransportInfo tinfo, int flags) throws TransportException {
        // Encryption runs before freeze, so it acts on the message before it is frozen and sent.
        if(encryptMessages) {
            EncryptionUtils.encrypt(m);
        }
        m.freeze();
        TransportType transportType = tinfo.getCurrentTransport();
        // A TransportInfo without a current remote address cannot be routed.
        if (transportType == null){
            throw new TransportException("TransportInfo: no set current remote address");
        }
        // Each transport receives the same flags, which handleError and isFlagSet interpret by
        // bit.
        switch (transportType){
            case UDP: UdpTransport.sendMessage(m, tinfo, flags); break;
            case TCP: TcpTransport.sendMessage(m, tinfo, flags); break;
            case TLS: TlsTransport.sendMessage(m, tinfo, flags); break;
            case LOOP: LoopTransport.sendMessage(m, tinfo, flags); break;
            default: throw new IllegalArgumentException("sendMessage: illegal transport " + transportType);
        }
    }
    
    /**
     * Initializes the transports from the configuration and opens the configured listen points.
     * @param messageListener 
     * @throws TransportException if already initialized
     */
    public static void init(UdpMessageListener messageListener) throws TransportException {                
        // This guard is what makes a second init fail until shutdown clears the listener.
        if(TransportManager.messageListener != null){
            throw new TransportException("TransportManager is already initialized");
        }
        TransportManager.messageListener = messageListener;
        // Configuration properties
        checkReceived = TransportConfig.isCheckReceived();
        // These flags drive createViaHeader, checkVia and resolve.
        addRport = TransportConfig.isAddRport();
        rportAlways = TransportConfig.isRportAlways();         
        singleTransportDns = TransportConfig.isDnsSingleTransport();
        
        // UDP
        UdpTransport.startQueue(TransportConfig.getUdpQueueSize());
        // The UDP send queue is started here with the configured size.
        UdpTransport.setTrafficClass(TransportConfig.getUdpTrafficClass());
    
        // general settings  
        strictMode = TransportConfig.isStrictMode();
                
        // TCP
        TcpTransport.setBacklog(TransportConfig.getTcpBacklog());
        
        // TLS
        TlsTransport.setBacklog(TransportConfig.getTlsBacklog());
        
        // TCP and TLS timeouts, stores and keep-alive are set before TcpTransport.init and
        // TlsTransport.initConnections run.
        TcpTransport.setIdleTimeout(TransportConfig.getTcpIdleTimeout());        
        TlsTransport.setKeyStore(TransportConfig.getTlsKeyStore());
        TcpTransport.setKeepAliveConfig(TransportConfig.isTcpCrlfKeepAlive(), TransportConfig.getTcpKeepAliveInterval(), TransportConfig.getTcpKeepAliveTimeout());
        TcpTransport.setKeepAliveEnabled(TransportConfig.isTcpKeepAliveEnabled());
        
        
        TlsTransport.setAcceptIncoming(TransportConfig.isTlsAcceptIncoming());
        TlsTransport.configureKeepAlive(TransportConfig.isTlsKeepAlive(), TransportConfig.getTlsKeepAliveInterval(), TransportConfig.getTlsKeepAliveTimeout());
        TcpTransport.setKeepAlivePeriod(TransportConfig.getTcpKeepAlivePeriod());
        TlsTransport.setCleanupInterval(TransportConfig.getTlsCleanupInterval());

        TcpTransport.init();
        TlsTransport.initConnections();

        TlsTransport.setNeedClientAuth(TransportConfig.isTlsNeedClientAuth());
        TlsTransport.setKeyStorePassword(TransportConfig.getTlsKeyStorePassword());
        TlsTransport.setKeyPassword(TransportConfig.getTlsKeyPassword());
        TlsTransport.setKeyStoreType(TransportConfig.getTlsKeyStoreType());

        // Registers one certificate store per configured index, each with its own password.
        for(int i = 0, n = TransportConfig.getCertificateStoreCount(); i < n ; i++) {
          TlsTransport.addCertificateStore(TransportConfig.getCertificateStore(i), TransportConfig.getCertificateStorePassword(i));
        }

        TlsTransport.setTrustStoreType(TransportConfig.getTlsTrustStoreType());
        TlsTransport.setSecurityProvider(TransportConfig.getTlsSecurityProvider());
        TlsTransport.setKeyAlgorithm(TransportConfig.getTlsKeyAlgorithm());
        TlsTransport.setVerifyHostname(TransportConfig.isTlsVerifyHostname());
        TlsTransport.setBacklog(TransportConfig.getTlsAcceptBacklog());

        // Copies the configured lists into new lists because assignFreePorts replaces entries with
        // null.
        List<ListenPointConfig> udpListenPoints = new ArrayList<ListenPointConfig>();
        udpListenPoints.addAll(TransportConfig.getListenPoints(TransportType.UDP));
        List<ListenPointConfig> tcpListenPoints = new ArrayList<ListenPointConfig>();
        tcpListenPoints.addAll(TransportConfig.getListenPoints(TransportType.TCP));
        List<ListenPointConfig> tlsListenPoints = new ArrayList<ListenPointConfig>();
        tlsListenPoints.addAll(TransportConfig.getListenPoints(TransportType.TLS));
        List<ListenPointConfig> loopListenPoints = new ArrayList<ListenPointConfig>();
        loopListenPoints.addAll(TransportConfig.getListenPoints(TransportType.LOOP));        
        // find free udp, tcp and tls ports
        assignFreePorts(udpListenPoints, tcpListenPoints, tlsListenPoints);                
        // Null entries were already opened by assignFreePorts and are skipped.
        for (ListenPointConfig lp: udpListenPoints){
            if (lp != null){
                UdpTransport.open(lp.getAddress(), lp.getPort(), lp.getSubnet());
            }
        }
        for (ListenPointConfig lp: tcpListenPoints){
            if (lp != null){
                TcpTransport.addListenPoint(lp.getAddress(), lp.getPort(), lp.getSubnet());
            }
        }
        for (ListenPointConfig lp: tlsListenPoints){
            if (lp != null){
                TlsTransport.openListenPoint(lp.getAddress(), lp.getPort(), lp.getSubnet());
            }
        }
        for (ListenPointConfig lp: loopListenPoints){
            if (lp != null){
                LoopTransport.addListenPoint(lp.getAddress(), lp.getPort(), lp.getSubnet());
            }
        }
    }

    
    /**
     * Fix local port of Contact headers whose host is the socket's local address (if not equal to its port).
     * @param socket
     * @param m 
     * @throws TransportException
     */
    public static void fixLocalPort(Socket socket, SipMessage m) throws TransportException {
        {
            boolean changed = false;
            byte[] baddress = socket.getLocalAddress().getAddress();
            int port = socket.getLocalPort();
            
            ContactHeader[] headers = m.getContactHeaders();
            for(int i = 0; i < headers.length; i++) {
                ContactHeader header = headers[i];
                if((header.getAddress() != null)){
                    SipUriBuilder sip = header.getAddress().getUri();
                    // Hosts are compared as address bytes, so different textual forms of the same
                    // address still match. Hosts that yield no bytes are skipped.
                    byte[] host = ContactItem.toAddressBytes(sip.getHost());
                    if(host != null && Arrays.equals(baddress, host)) {
                        if(port != sip.getPort()) {
                            // change port
                            ContactHeader mclone = (ContactHeader)header.clone(); 
                            mclone.getAddress().getUri().setPort(port);
                            headers[i] = mclone;
                            changed = true;
                        }
                    }                
                }
            }
            // The message is unfrozen and updated only when at least one Contact changed.
            if(changed) {
                m.unfreeze();
                m.setContactHeaders(headers);
                m.update();
            }
        }
    }
        
    /**
     * Handles listen points configured with port 0 and nulls every entry it opens, so init's open
     * loops skip them.
     */
    private static void assignFreePorts(List<ListenPointConfig> udpListenPoints, List<ListenPointConfig> tcpListenPoints, List<ListenPointConfig> tlsListenPoints ) throws TransportException{
        // same free port for UDP/TCP and TLS in the same IP
        for (int i = 0; i < udpListenPoints.size(); i++){
            ListenPointConfig lp = udpListenPoints.get(i);
            if (lp != null && lp.getPort() == 0){
                // check TCP
                for (int j = 0; j < tcpListenPoints.size(); j++){
                    ListenPointConfig lp2 = tcpListenPoints.get(j);
                    if (lp2 != null && lp2.getPort() == 0 && lp2.getAddress().equals(lp.getAddress())){
                        //same ip
                        udpListenPoints.set(i, null); //this interface will excluded by transportManager
                        tcpListenPoints.set(j, null);
                        
                        boolean tlsading = false;                            
                        // check TLS
                        for (int k = 0; k < tlsListenPoints.size(); k++){
                            ListenPointConfig lp3 = tlsListenPoints.get(k);
                            if (lp3 != null && lp3.getPort() == 0 && lp3.getAddress().equals(lp.getAddress())){
                                tlsading = true;
                                tlsListenPoints.set(k, null); //this interface will excluded by transportManager
                                break;
                            }
                        }
                        // Opens UDP and TCP on one port and TLS on the next, searching upward from
                        // 5060.
                        searchFreePort(lp.getAddress(), tlsading, 5060, lp.getSubnet());
                    }
                }
            }
        }
        // find ports for remained lp without explicitly defined ports
        for (int i = 0; i < udpListenPoints.size(); i++){
            ListenPointConfig lp = udpListenPoints.get(i);
            if (lp != null && lp.getPort() == 0){
                udpListenPoints.set(i, null); //this interface will excluded by transportManager
                int freePort = UdpTransport.openInPortRange(lp.getAddress(), 5060, lp.getSubnet());
                LogUtils.logInfo("ListenPoint", "Found free UDP port= " + freePort + " in host=" + lp.getAddress());
            }
        }
        for (int i = 0; i < tcpListenPoints.size(); i++){
            ListenPointConfig lp = tcpListenPoints.get(i);
            if (lp != null && lp.getPort() == 0){
                tcpListenPoints.set(i, null); //this interface will excluded by transportManager
                int freePort = TcpTransport.openPort(lp.getAddress(), lp.getSubnet());
                LogUtils.logInfo("ListenPoint", "Found free TCP port= " + freePort + " in host=" + lp.getAddress());
            }
        }
        for (int i = 0; i < tlsListenPoints.size(); i++){
            ListenPointConfig lp = tlsListenPoints.get(i);
            if (lp != null && lp.getPort() == 0){
                tlsListenPoints.set(i, null); //this interface will excluded by transportManager
                int freePort = TlsTransport.bindToFreePort(lp.getAddress(), lp.getSubnet());
                LogUtils.logInfo("ListenPoint", "Found free TLS port= " + freePort + " in host=" + lp.getAddress());
            }
        }

    }

    public static boolean isActive() {
        return active;
    }
    
    /**
     * Tests bit 2 (value 2), unlike handleError, which tests bit 1. Flags 2 and 3 give true, and 1
     * gives false.
     */
    public static boolean isFlagSet(int flag){
        return (flag & 2) != 0;
    }
    
    /**
     * 
     * @param listener 
     * @param tinfo
     * @return result of the TCP/TLS transport's connection callback
     * @throws TransportException if no current remote address or transport is not TCP/TLS.
     */
    public static boolean onConnectionClosed(ConnectionListener listener, TransportInfo tinfo) throws TransportException {
        boolean res;
        // Only TCP and TLS have connection state, so every other transport is rejected.
        TransportType transportType = tinfo.getCurrentTransport();            // current
        if (transportType == null){
            throw new TransportException("TransportInfo: no set current remote address");
        }
        switch (transportType){
            // The two transports answer through differently named methods, and their boolean is
            // returned unchanged.
            case TCP: res = TcpTransport.sendOnExistingConnection(listener, tinfo); break;
            case TLS: res = TlsTransport.notifyIfConnected(listener, tinfo); break;
            default: throw new TransportException("connection closed callback used for TCP/TLS transport");

        }
        return res;
    }

    /**
     * Add listen point.
     * @param ttype
     * @param address
     * @param port
     * @return true, if added, false if IP address is exist already
     * @throws TransportException on failure 
     * @throws IllegalStateException if transport manager not initialized
     * @throws IllegalArgumentException if wrong transport value
     */
    public static boolean addListenPoint(TransportType ttype, InetAddress address, int port) throws TransportException {
        // Listen points can be added only after init has set the message listener.
        if(messageListener == null){
            throw new IllegalStateException("Transport manager no initialized");
        }
        boolean added;
        // Every transport added here uses subnet 0.
        int subnet = 0;
        switch(ttype){        
        case UDP:
            // A false result means the address and port were already open. It is logged, not
            // thrown.
            added = UdpTransport.open(address, port, subnet); 
            LogUtils.logDebug("ListenPoint", 
                    "addListenPoint UDP " + address.getHostAddress() + ":" + port + (added ? "" : " already added"));               
            break;
        case TCP:
            added = TcpTransport.addListenPoint(address, port, 0);
            LogUtils.logDebug("ListenPoint", 
                    "addListenPoint TCP " + address.getHostAddress() + ":" + port + (added ? "" : " already added"));               
            break;
        case TLS:
            added = TlsTransport.openListenPoint(address, port, 0);
            LogUtils.logDebug("ListenPoint", 
                    "addListenPoint TLS " + address.getHostAddress() + ":" + port + (added ? "" : " already added"));               
            break;
        case LOOP:
            added = LoopTransport.addListenPoint(address, port, 0);
            LogUtils.logDebug("ListenPoint", 
                    "addListenPoint LOOP" + address.getHostAddress() + ":" + port + (added ? "" : " already added"));               
            break;
        default:
            throw new IllegalArgumentException("wrong transport value:" + ttype);
        }            
        return added;
    }
    
    /**
     * 
     * @param ipv6
     * @param scheme
     * @param host
     * @param port
     * @param transport
     * @return resolved addresses; entries of the other IP family stay null
     */
    @SneakyThrows
    private static TransportAddress[] resolve(boolean ipv6, String scheme, String host, int port, String transport) throws UnknownHostException {
        // The assertion is checked only when assertions are enabled. setResolver must have
        // supplied the resolver first.
        assert dnsResolver != null;
        LogUtils.logDebug("Resolver", "Resolve: " + (ipv6 ? "IPv6" : "IPv4")+ 
            " protocol=" + scheme + " host=" + host + " port=" + port + " transport=" + transport);
        // Brackets are stripped from an IPv6 literal before it is handed to the resolver.
        if(ipv6 && host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
            // remove [] of literal IPv6 address
            host = host.substring(1, host.length() - 1);
        }
        
        List<DnsLocation> result = dnsResolver.resolve(ipv6, scheme, host, port, transport);
        // reject records with other scheme or transport, e.g. if asked sip:, reject sips: records
        if(singleTransportDns) {
            result = filterSingleTransport(scheme, result);
        }
        // No answers at all, including after filtering, throw UnknownHostException. The message
        // has a form such as "sips:host:5061;transport=tcp".
        if(result.isEmpty()) {
            throw new UnknownHostException(scheme + ":" + host + ":" + port + (transport != null ? ";transport=" + transport : ""));
        }
        // The array has one slot per answer. Slots for answers of the other IP family stay null,
        // so callers must skip nulls.
        TransportAddress[] ress = new TransportAddress[result.size()];
        for(int i = 0, n = result.size(); i < n; i++) {
            DnsLocation dnsAdd = result.get(i);
            LogUtils.logDebug("Resolver", "#" + i + " location uri=" + dnsAdd);
            // The answer's transport is uppercased to match the enum. An unknown name makes
            // valueOf throw IllegalArgumentException.
            TransportType ttype = TransportType.valueOf(dnsAdd.getTransport().toUpperCase());
            // A sips answer over TCP is turned into TLS.
            if(dnsAdd.getProtocol().equalsIgnoreCase("sips") && ttype == TransportType.TCP) {
                // turn to TLS if sips
                ttype = TransportType.TLS;
            }
            byte[] baddr;
            String res = dnsAdd.getHost();
            // A colon marks an IPv6 literal. Anything else must match the dotted-quad pattern or
            // be rejected as unparseable.
            if(res.contains(":")) {
                baddr = ContactItem.ipv6ToBytes(res);
            } else {
                byte[] barr = null;
                Matcher m = ipv4Pattern.matcher(res);
                if (m.matches()){
                    barr = new byte[] {(byte)Integer.parseInt(m.group(1)), 
                                   (byte)Integer.parseInt(m.group(2)),
                                   (byte)Integer.parseInt(m.group(3)), 
                                   (byte)Integer.parseInt(m.group(4))};
                }
                baddr = barr;
            }
            if(baddr == null){
                throw new UnknownHostException("parsing result is wrong: " + res);
            }
            // Sixteen bytes means IPv6. Answers whose family differs from the one requested are
            // left as null slots.
            boolean ipv6Result = baddr.length == 16;
            if(ipv6 != ipv6Result){
                continue;
            }
            // getByAddress attaches the queried host name to the resolved bytes without another
            // lookup.
            InetAddress addr = InetAddress.getByAddress(host, baddr);
            // The answer's port replaces the requested one.
            port = dnsAdd.getPort();
            ress[i] = new TransportAddress(ttype, addr, port);
        }        
        return ress;
    }
    
    /**
     * get created before listen points of given type
     * @param type
     * @return array of already opened listen points
     */
    public static ListenEndpoint[] getListenPoints(TransportType type) {
        // Returns whatever listen points the transport currently has open.
        ListenEndpoint[] lpoints;
        switch (type){
            case UDP: lpoints = UdpTransport.getListenPoints(); break;
            case TCP: lpoints = TcpTransport.getListenPoints(); break;
            case TLS: lpoints = TlsTransport.getListenPoints(); break;
            case LOOP: lpoints = LoopTransport.getListenPoints(); break;
            default: throw new IllegalArgumentException("wrong transport value=" + type);
        }
        return lpoints;
    }
    
    /**
     * port if udp = tcp = loop = 5060; tls = 5061
     * @param tp transport
     * @return respective port number
     */
    private static int getDefaultPort(TransportType tp) {
        switch(tp){
            case UDP:  case TCP: case LOOP: return 5060;
            case TLS: return 5061;
            default: throw new IllegalArgumentException("illegal transport " + tp);
        }        
    }
    
    
    public static void checkVia(SipRequest request, TransportInfo info) throws TransportException {
        // The start time is read only when level 3 logging will report the elapsed time.
        long startTime = LogUtils.isLoggable(3) ? System.currentTimeMillis() : 0;
        boolean setReceived = false;
        boolean setRport = false;
        
        ViaHeader vh = request.getTopVia();
        // add received when the source address differs from the Via host
        if (checkReceived){
            String localhost = info.getCurrentRemoteAddress().address.getHostAddress();
            setReceived = !localhost.equals(vh.getHost()); 
        }

        // rport handling applies only to Vias whose transport is UDP.
        if(vh.getTransport().equals("UDP")) {
            // A present but empty rport is filled in, while an rport with a value is left alone.
            // An absent rport is added only when rportAlways is set.
            if(vh.hasParameter("rport")) {
                boolean rportEmpty = false;
                if(vh.hasParameter("rport")) {
                    String rportValue = vh.getParameter("rport");
                    rportEmpty = (rportValue == null || rportValue.length() == 0);
                }
                setRport =  rportEmpty;
            } else {
                setRport = rportAlways;
            }
        }
        if (setReceived || setRport){
            ViaHeader[] vhs = request.getViaHeaders();
            // The top Via is cloned, changed and put back into the array, and the array is set on
            // the request.
            ViaHeader newVih = (ViaHeader)vhs[0].clone();
            if (setReceived){
                newVih.setParameter("received", info.getCurrentRemoteAddress().address.getHostAddress());
            }
            if (setRport){
                newVih.setParameter("rport", Integer.toString(info.getCurrentRemoteAddress().port));
            }
            vhs[0] = newVih;
            // unfreeze reports whether the message was frozen, so the request is refrozen only in
            // that case.
            boolean curbufFreeze = request.unfreeze();
            request.setViaHeaders(vhs);
            if(curbufFreeze) {
                // it is need to update message
                request.freeze();
            }
        }        
        if(LogUtils.isLoggable(3)) {
            long time = System.currentTimeMillis() - startTime;
            LogUtils.logDebug("TrnCheckVia", "time: " + time + " ms");
        }        
    }
    
    public static boolean isInitialized(){
        return messageListener != null;
    }
   
    private static TransportAddress[] resolveAddresses(boolean ipv6, SipUriBuilder sip) throws TransportException{
        // A URI without a port passes 0 to the resolver.
        int rmtPort =  sip.hasPort() ? sip.getPort() : 0;
        String rmtTransportParam;
        try{
            if(sip.hasTransportParam()) {
                rmtTransportParam = sip.getTransportParam();
            } else {
                rmtTransportParam = null;
            }
            
            String host;
            // maddr, when present, replaces the URI host as the name to resolve.
            if(sip.hasMaddr()) {
                host = sip.getMaddr();
            } else {
                host = sip.getHost();
            }
            return TransportManager.resolve(ipv6, sip.getScheme(), host, rmtPort, rmtTransportParam);            
        } catch(UnknownHostException e){}
        
        // An unknown host becomes a TransportException that names the URI host even when maddr was
        // resolved.
        throw new TransportException("Can't get address, unknown host:" + sip.getHost());
    }

    /**
     * Turn off TransportManager
     * @return true
     */    
    public static boolean shutdown() {
        // Closes the UDP, TCP and TLS listen points. Clearing messageListener lets init run again,
        // while the other static settings keep their values until init rereads them.
        UdpTransport.closeAll();
        TcpTransport.closeAllListenPoints();
        TlsTransport.closeAllListenPoints();
        messageListener = null;                
        return true;
    }

    
        
}
