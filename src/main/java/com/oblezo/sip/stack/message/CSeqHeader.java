/*
 * Reads and writes the header as a number and a method separated by whitespace; the two-argument
 * constructor sets both without parsing.
 */
package com.oblezo.sip.stack.message;

/** The CSeq header: sequence number and method. */
public class CSeqHeader extends SipHeader {
    private long sequenceNumber;
    private String method;

    public CSeqHeader() {
        super("CSeq");
    }

    public CSeqHeader(long sequenceNumber, String method) {
        this();
        this.sequenceNumber = sequenceNumber;
        this.method = method;
    }

    @Override
    protected void parseValue(String value) {
        // Extra whitespace is tolerated, so "  12   INVITE" gives 12 and INVITE; a value without a
        // method, or with a number that isn't numeric, throws.
        String[] parts = value.trim().split("\\s+");
        sequenceNumber = Long.parseLong(parts[0]);
        method = parts[1];
    }

    @Override
    protected String formatValue() {
        return sequenceNumber + " " + method;
    }

    public final long getSequenceNumber() { return sequenceNumber; }
    public final String getMethod() { return method; }
}
