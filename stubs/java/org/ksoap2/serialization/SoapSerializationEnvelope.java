// Replacement for the ksoap2 serialization envelope: writes the SOAP 1.1 request from the SoapObject and reads the reply's Body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** true: the parameters are written in the method's namespace (as .NET services expect) */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public String writeRequest() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header />");
        String tag = dotNet ? body.getName() : "n0:" + body.getName();
        sb.append("<v:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String key = body.getPropertyName(i);
            Object value = body.getProperty(i);
            sb.append('<').append(key).append('>')
                    .append(value == null ? "" : escape(String.valueOf(value)))
                    .append("</").append(key).append('>');
        }
        sb.append("</").append(tag).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /**
     * Reads the reply: the first element inside Body becomes bodyIn.
     */
    public void parseResponse(String xml) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        boolean inBody = false;
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            if (inBody) {
                // Only the element's namespace and name are kept; its children and text are
                // skipped, unlike ksoap2, which reads them into the object's properties and turns
                // a Fault element into a SoapFault.
                bodyIn = new SoapObject(parser.getNamespace(), parser.getName());
                return;
            }
            inBody = "Body".equals(parser.getName());
        }
        throw new XmlPullParserException("no Body in the reply");
    }

    /**
     * This stub returns the whole body element, whereas ksoap2's getResponse returns the body's
     * first property, or throws when the body is a fault.
     */
    public Object getResponse() {
        return bodyIn;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
