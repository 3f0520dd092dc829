/*
 * Builds a Smack IQ of type set whose query child, in the urn:xmpp:mam:0 namespace, holds a
 * jabber:x:data form of filter fields and an RSM set element for paging. Callers fill the values
 * through the setters, and getIQChildElementBuilder reads them when the packet is serialized,
 * writing only the parts that were given.
 */
package com.welvelix.mode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class MessageIq extends IQ {
	public static final String NAMESPACE = "http://jabber.org/protocol/rsm";
	public static final String ELEMENT = "query";

	private String startTime = "";
	private String endTime = "";
	private String jid = "";
	private int max = 0;
	private int after = 0;
	private int before = 0;
	private int index = 0;

	public MessageIq() {
		// The element name and namespace become the child start tag that the builder opens.
		super(ELEMENT, "urn:xmpp:mam:0");
		setType(IQ.Type.set);
		startTime = "";
		endTime = "";
		jid = "";
		max = 0;
		after = 0;
		before = 0;
		index = 0;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder builder) {
		// Closes that still-open start tag so the form and set elements land inside the query.
		builder.append(">");
		builder.append("<x xmlns='jabber:x:data' type='form'>");
		// The with filter and its FORM_TYPE field are sent only when a jid was set; the jid is
		// XML-escaped, unlike the time values.
		if (jid.length() > 0) {
			builder.append("<field var='FORM_TYPE'>");
			builder.append("<value >urn:xmpp:mam:0</value>");
			builder.append("</field>");
			builder.append("<field var='with'>");
			builder.append("<value >" + StringUtils.escapeForXML(jid) + "</value>");
			builder.append("</field>");
		}
		// Time strings are inserted exactly as the setters formatted them; an empty string leaves
		// the field out.
		if (startTime.length() > 0) {
			builder.append("<field var='start'>");
			builder.append("<value>" + startTime + "</value>");
			builder.append("</field>");
		}
		if (endTime.length() > 0) {
			builder.append("<field var='end'>");
			builder.append("<value>" + endTime + "</value>");
			builder.append("</field>");
		}
		builder.append("</x>");
		builder.append("<set xmlns='http://jabber.org/protocol/rsm'>");
		// Paging values appear only when positive, so the default zero leaves max, after and index
		// out.
		if (max > 0) {
			builder.append("<max>" + String.valueOf(max) + "</max>");
		}
		if (after > 0) {
			builder.append("<after>" + String.valueOf(after) + "</after>");
		}
		if (before > 0) {
			builder.append("<before>" + String.valueOf(before) + "</before>");
		} else {
			builder.append("<before></before>");
		}
		if (index > 0) {
			builder.append("<index>" + String.valueOf(index) + "</index>");
		}
		builder.append("</set>");
		return builder;
	}

	public void setAfter(int after) {
		this.after = after;
	}

	public void setBefore(int before) {
		this.before = before;
	}

	public void setEndTime(Date date) {

		// Joins two SimpleDateFormat outputs, which use the default time zone, with T and a
		// trailing Z, so a time of 14:05:09 ends in T14:05:09Z.
		endTime = new SimpleDateFormat("yyyy-MM-dd").format(date) + "T"
				+ new SimpleDateFormat("HH:mm:ss").format(date) + "Z";
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setStartTime(Date date) {

		// Uses the same format as setEndTime.
		startTime = new SimpleDateFormat("yyyy-MM-dd").format(date) + "T"
				+ new SimpleDateFormat("HH:mm:ss").format(date) + "Z";
	}

}
