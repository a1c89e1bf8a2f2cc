/*
 * Sends a user registration with email and password and parses the XML reply into a RegUserInfo.
 * buildQuery joins the two URL-encoded pairs with an ampersand. A list tag creates the info object
 * and marks success, an error tag marks failure, and end tags copy trimmed text in; success and
 * backurl tags need a prior list tag, while code and message go onto the response and work in any
 * reply.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.RegUserData;
import com.dalralio.bookstore.model.RegUserInfo;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xml.sax.Attributes;

public final class RegUserRequest extends BaseRequest {
    private RegUserInfo response = new RegUserInfo();

    @Override
    protected final String buildQuery(Map query) {
        StringBuffer result = new StringBuffer();
        try {
            result.append(URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode((String)query.get("email"), "UTF-8"));
            result.append("&");
            result.append(URLEncoder.encode("passwd", "UTF-8") + "=" + URLEncoder.encode((String)query.get("passwd"), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public final String getApiName() {
        return "smartq.bookstore.regUser.xml";
    }
    
    @Override
    public final ResponseData getResponse() {
        return response;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        if ("list".equals(localName)) {
            response.info = new RegUserData();
            response.success = true;
        } else if ("error".equals(localName)) {
            response.success = false;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // The success tag fills info.success, a string separate from the boolean response.success
        // set above.
        if ("success".equals(localName)) {
            response.info.success = text.trim();
        } else if ("backurl".equals(localName)) {
            response.info.backurl = text.trim();
        } else if ("code".equals(localName)) {
            response.code = text.trim();
        } else if ("message".equals(localName)) {
            response.message = text.trim();
        }
        clear();
    }
}
