/*
 * Sends a month value for an upgrade and parses the XML reply into an UpgradeInfo. buildQuery
 * encodes only the month entry of the query map. Parsing creates the info object on a list tag and
 * stores the trimmed success and errorCode texts into it, so those tags must follow a list tag.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.model.UpgradeData;
import com.dalralio.bookstore.model.UpgradeInfo;
import com.dalralio.bookstore.net.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xml.sax.Attributes;

public final class UpgradeRequest extends BaseRequest {

    private UpgradeInfo response = new UpgradeInfo();

    @Override
    protected final String buildQuery(Map query) {
        StringBuffer result = new StringBuffer();
        try {
            // For month "3" this yields "month=3"; query must map month to a String.
            result.append(URLEncoder.encode("month", "UTF-8") + "=" + URLEncoder.encode((String)query.get("month"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public final String getApiName() {
        return "smartq.bookstore.upgrade.xml";
    }
    
    @Override
    public final ResponseData getResponse() {
        return response;
    }

    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        // Unlike the error branch, a list tag leaves response.success untouched here.
        if ("list".equals(localName)) {
            response.info = new UpgradeData();
        } else if ("error".equals(localName)) {
            response.success = false;
        }
    }

    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        if ("success".equals(localName)) {
            response.info.success = text.trim();
        } else if ("errorCode".equals(localName)) {
            response.info.errorCode = text.trim();
        }
        // clear() runs after every end tag, matched or not.
        clear();
    }
}
