/*
 * Holds the RSeq, CSeq number and method that a PRACK acknowledges. A received value is read by
 * parseValue, and formatValue writes the fields back joined by single spaces.
 */
package com.oblezo.sip.stack.message;

/** The RAck header of a PRACK (RFC 3262): RSeq and CSeq of the acknowledged response. */
public class RAckHeader extends SipHeader {
    private long responseNumber;
    private long cseqNumber;
    private String method;

    public RAckHeader() {
        super("RAck");
    }

    public RAckHeader(long responseNumber, long cseqNumber, String method) {
        this();
        this.responseNumber = responseNumber;
        this.cseqNumber = cseqNumber;
        this.method = method;
    }

    @Override
    protected void parseValue(String value) {
        // Trimming and splitting on runs of whitespace reads "5  10 INVITE" as three fields. Fewer
        // than three fields throws, and SipHeader.create reports that as TransportException.
        String[] parts = value.trim().split("\\s+");
        responseNumber = Long.parseLong(parts[0]);
        cseqNumber = Long.parseLong(parts[1]);
        method = parts[2];
    }

    @Override
    protected String formatValue() {
        return responseNumber + " " + cseqNumber + " " + method;
    }

    public final long getResponseNumber() { return responseNumber; }
}
