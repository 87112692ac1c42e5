package com.oblezo.sip.stack.message;

/**
 * name-addr of an address header: an optional display name and a URI, written as
 * "Display" &lt;uri&gt;.
 */
public class NameAddress implements Cloneable {
    private String displayName;
    private SipUriBuilder uri;

    public NameAddress(String displayName, SipUriBuilder uri) {
        this.displayName = displayName;
        this.uri = uri;
    }

    public NameAddress(SipUriBuilder uri) {
        this(null, uri);
    }

    /**
     * Reads a name-addr or addr-spec from value; end[0] gets the index where the header parameters
     * begin.
     */
    static NameAddress parse(String value, int[] end) {
        int lt = SipHeader.indexOfUnquoted(value, '<', 0);
        if (lt < 0) {
            // addr-spec: everything after the first ';' is a header parameter
            int semi = value.indexOf(';');
            end[0] = semi < 0 ? value.length() : semi;
            return new NameAddress(null, new SipUriBuilder(value.substring(0, end[0])));
        }
        int gt = value.indexOf('>', lt);
        String name = value.substring(0, lt).trim();
        if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1) {
            name = name.substring(1, name.length() - 1);
        }
        end[0] = gt + 1;
        return new NameAddress(name, new SipUriBuilder(value.substring(lt + 1, gt)));
    }

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public SipUriBuilder getUri() { return uri; }
    public void setUri(SipUriBuilder uri) { this.uri = uri; }

    @Override
    public Object clone() {
        return new NameAddress(displayName, (SipUriBuilder) uri.clone());
    }

    @Override
    public String toString() {
        String uriText = "<" + uri + ">";
        return displayName == null || displayName.length() == 0 ? uriText : "\"" + displayName + "\" " + uriText;
    }
}
