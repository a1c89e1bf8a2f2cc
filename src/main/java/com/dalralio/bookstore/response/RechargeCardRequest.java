/*
 * Asks for a recharge-card lookup and parses the XML reply into a RechargeCardResult. buildQuery
 * turns the carno map entry into one URL-encoded pair. While parsing, a list tag marks success and
 * creates the info object, an error tag marks failure, and each known end tag copies its trimmed
 * text in. Field tags must follow a list tag, since info is only made there.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.RechargeCardInfo;
import com.dalralio.bookstore.model.RechargeCardResult;
import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.net.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.xml.sax.Attributes;

public final class RechargeCardRequest extends BaseRequest {
    private RechargeCardResult response = new RechargeCardResult();

    @Override
    protected final String buildQuery(final Map query) {
        final StringBuffer result = new StringBuffer();
        try {
            // query must map carno to a String; for carno "12 34" this gives "carno=12+34".
            result.append(URLEncoder.encode("carno", "UTF-8") + "=" + URLEncoder.encode((String)query.get("carno"), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every Java platform supports, so this is not expected to run.
            ex.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public final String getApiName() {
        return "smartq.bookstore.rechargecard.xml";
    }
    
    @Override
    public final ResponseData getResponse() {
        return response;
    }

    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if ("list".equals(localName)) {
            response.info = new RechargeCardInfo();
            response.success = true;
        } else if ("error".equals(localName)) {
            response.success = false;
        }
    }

    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        if ("total_money".equals(localName)) {
            response.info.totalMoney = text.trim();
        } else if ("card_money".equals(localName)) {
            response.info.cardMoney = text.trim();
        } else if ("carno".equals(localName)) {
            response.info.carno = text.trim();
        } else if ("user_id".equals(localName)) {
            response.info.userId = text.trim();
        } else if ("code".equals(localName)) {
            // code is stored on the result itself, so it is kept in an error reply that has no
            // info.
            response.code = text.trim();
        }
        clear();
    }
}
