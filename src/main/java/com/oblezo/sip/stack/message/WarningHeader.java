/*
 * Reads and writes a Warning value as numeric code, agent and text, quoting the text on output.
 */
package com.oblezo.sip.stack.message;

/** The Warning header: code, agent and quoted text. */
public class WarningHeader extends SipHeader {
    private int code;
    private String agent;
    private String text;

    public WarningHeader() {
        super("Warning");
    }

    public WarningHeader(int code, String agent, String text) {
        this();
        this.code = code;
        this.agent = agent;
        this.text = text;
    }

    @Override
    protected void parseValue(String value) {
        // The limit of three parts keeps spaces inside the text; one leading and one trailing
        // quote are then stripped, and fewer than three parts makes parts[2] throw.
        String[] parts = value.split("\\s+", 3);
        code = Integer.parseInt(parts[0]);
        agent = parts[1];
        text = parts[2].replaceAll("^\"|\"$", "");
    }

    @Override
    protected String formatValue() {
        return code + " " + agent + " \"" + text + "\"";
    }

    public final String getText() { return text; }
}
