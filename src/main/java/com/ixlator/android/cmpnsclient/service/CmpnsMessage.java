/*
 * Parses an incoming push message from JSON text into a type, a body, a messageId and a list of
 * Attribute objects, and offers lookup of attribute values by name. It serialises back either as a
 * JSONObject or as a hand-built escaped string in which the attributes key is optional.
 * getNotificationType maps the short type code to a notification name. CmpnsService uses it to
 * pull call routing details out of a message.
 */
package com.ixlator.android.cmpnsclient.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixlator.android.cmpnsclient.data.Attribute;
import com.ixlator.android.cmpnsclient.data.JsonBase;

public final class CmpnsMessage extends JsonBase
{
    private final String type;
    private final String body;
    private final String messageId;
    /**
     * Raw List holding Attribute instances. It is non-null after construction and empty when the
     * JSON has no attributes array.
     */
    private final List attributes;

    public CmpnsMessage(String s) throws JSONException
    {
        super();
        // Throws JSONException when s is not a JSON object, so a malformed message produces no
        // object at all.
        final JSONObject o = new JSONObject(s);
        type = readString(o, "type");
        body = readString(o, "body");
        messageId = readString(o, "messageId");
        attributes = new ArrayList();
        final JSONArray aArray = readJsonArray(o, "attributes");
        // When readJsonArray yields null, the list simply stays empty.
        if (aArray != null)
        {
            for (int i = 0; i < aArray.length(); i++)
            {
                // getJSONObject throws if an element is not an object, which aborts the whole
                // constructor.
                final JSONObject aO = aArray.getJSONObject(i);
                final Attribute a = new Attribute(aO);
                attributes.add(a);
            }
        }
    }

    /**
     * Scans the attributes in order and returns the value of the first one whose name equals name,
     * so with duplicate names the first wins. Returns null when nothing matches or the list is
     * empty.
     */
    public final String getAttribute(String name)
    {
        String value = null;
        if (this.attributes != null && !this.attributes.isEmpty())
        {
            final Iterator i = this.attributes.iterator();
            while (i.hasNext())
            {
                final Attribute a = (Attribute) i.next();
                if (a.getName().equals(name))
                {
                    value = a.getValue();
                    break;
                }
            }
        }

        return value;
    }

    @Override
    public final JSONObject toJson() throws JSONException
    {
        final JSONObject o = new JSONObject();
        o.put("type", this.type);
        o.put("body", this.body);
        o.put("messageId", this.messageId);
        o.put("attributes", this.attributes);

        return o;
    }

    public final String getType()
    {
        return type;
    }

    public final String getMessageId()
    {
        return messageId;
    }

    @Override
	public final String toJsonString() throws JSONException
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"type\":\"").append(RegistrationMessage.escape(type)).append("\",");
        sb.append("\"body\":\"").append(RegistrationMessage.escape(body)).append("\",");
        sb.append("\"messageId\":\"").append(RegistrationMessage.escape(messageId)).append("\"");
        // The attributes key is written only when there are entries. A message with none yields
        // just the type, body and messageId keys.
        if (!this.attributes.isEmpty())
        {
            sb.append(",\"attributes\":");
            sb.append(toJsonArray(this.attributes));
        }

        sb.append("}");
        // As in the other messages, every '/' in the output is escaped as '\/'.
        return sb.toString().replace("/", "\\/");
    }

    /**
     * Exact string comparison against known codes, falling back to "?" for a null or unrecognised
     * type; for example "c.a.n.m.c" gives CMPNS_MISSED_CALL_NOTIFICATION and "x" gives "?".
     */
    public final String getNotificationType()
    {
    	String res = "?";
    	
    	if (type == null){
    		res = "?";
    	}else if (type.equals("c.a.n.n.j")) {
    		res = "CMPNS_NEW_JOINER_NOTIFICATION";
    	} else if (type.equals("c.a.n.n.j.s")) {
    		res = "CMPNS_NEW_SOCIAL_JOINER_NOTIFICATION";
    	} else if (type.equals("c.a.n.m.c")) {
    		res = "CMPNS_MISSED_CALL_NOTIFICATION";
    	} else if (type.equals("c.a.n.i.c")) {
    		res = "CMPNS_INCOMING_CALL_NOTIFICATION";
    	} else if (type.equals("c.a.n.i.m")) {
    		res = "CMPNS_INCOMING_MESSAGE_NOTIFICATION";
    	} else if (type.equals("c.a.n.s.e.w")) {
    		res = "CMPNS_SERVICE_EXPIRATION_WARNING";
    	} else if (type.equals("c.a.n.c")) {
    		res = "CMPNS_CUSTOM_NOTIFICATION";
    	} else if (type.equals("c.a.n.p")) {
    		res =  "CMPNS_PROMOTIONAL_NOTIFICATION";
    	} else if (type.equals("c.a.n.l.b")) {
    		res = "CMPNS_LOW_BALANCE_NOTIFICATION";
    	} else if (type.equals("c.a.n.r.s.p.a")) {
    		res = "CMPNS_SOCIAL_CONNECTION_APPROVAL_REQUEST_NOTIFICATION";
    	} else if (type.equals("c.a.n.s.p.a")) {
    		res = "CMPNS_SOCIAL_CONNECTION_APPROVAL_NOTIFICATION";
    	} 
    	
    	return res;
    }

	@Override
	public final String toString() 
	{
		final StringBuilder sb = new StringBuilder();
        sb.append("CmpnsMessage");
        sb.append("{type='").append(type).append('\'');
        sb.append(", body='").append(body).append('\'');
        sb.append(", messageId='").append(messageId).append('\'');
        sb.append(", attributes=").append(attributes);
        sb.append('}');
        
        return sb.toString();
	}
}
