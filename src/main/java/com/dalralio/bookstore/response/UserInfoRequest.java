package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.model.UserData;
import com.dalralio.bookstore.model.UserInfo;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

public final class UserInfoRequest extends BaseRequest {
    private UserInfo response = new UserInfo();

    /**
     * info is made up front, so field tags are stored even without a list element or inside an
     * error reply.
     */
    public UserInfoRequest() {
        response.info = new UserData();
    }

    @Override
    public final String getApiName() {
        return "smartq.bookstore.getUserInfo.xml";
    }
    @Override
    public final ResponseData getResponse() {
        return response;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // success changes only on list or error, and with neither it keeps whatever UserInfo
        // starts with.
        if ("list".equals(localName)) {
            response.success = true;
        } else if ("error".equals(localName)) {
            response.success = false;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Each tag overwrites only its own field, and since response is never reset, tags absent
        // from a later reply leave earlier values in place.
        if ("email".equals(localName)) {
            response.info.email = text.trim();
        } else if ("regtime".equals(localName)) {
            response.info.regTime = text.trim();
        } else if ("updatetime".equals(localName)) {
            response.info.updateTime = text.trim();
        } else if ("balance".equals(localName)) {
            response.info.balance = text.trim();
        } else if ("area".equals(localName)) {
            response.info.area = text.trim();
        } else if ("usertype".equals(localName)) {
            response.info.userType = text.trim();
        } else if ("prefixStr".equals(localName)) {
            response.info.prefixStr = text.trim();
        } else if ("downmax".equals(localName)) {
            response.info.downMax = text.trim();
        } else if ("downnum".equals(localName)) {
            response.info.downNum = text.trim();
        } else if ("data".equals(localName)) {
            response.info.data = text.trim();
        } else if ("endtime".equals(localName)) {
            response.info.endTime = text.trim();
        } else if ("invalid".equals(localName)) {
            response.info.invalid = text.trim();
        } else if ("month".equals(localName)) {
            response.info.month = text.trim();
        } else if ("creditValue".equals(localName)) {
            response.info.creditValue = text.trim();
        } else if ("groupid".equals(localName)) {
            response.info.groupId = text.trim();
        } else if ("code".equals(localName)) {
            response.info.code = text.trim();
        } else if ("serverversion".equals(localName)) {
            response.info.serverVersion = text.trim();
        }
        clear();
    }
}
