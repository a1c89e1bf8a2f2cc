/*
 * Parses the XML reply of a user-info request into a UserInfo whose UserData is built in the
 * constructor. list and error tags only set the success flag, and each known end tag copies its
 * trimmed text into a UserData field. Several tags land in fields of other names, such as downmax
 * in creditLimit, downnum in creditUsed, endtime in creditTip and invalid in upgradeFlag, so a new
 * tag needs both a branch here and a field on UserData.
 */
package com.dalralio.bookstore.response;

import com.dalralio.bookstore.model.ResponseData;
import com.dalralio.bookstore.model.UserData;
import com.dalralio.bookstore.model.UserInfo;
import com.dalralio.bookstore.net.BaseRequest;

import org.xml.sax.Attributes;

public final class UserInfoRequest extends BaseRequest {
    private UserInfo response = new UserInfo();

    /**
     * userModel is made up front, so field tags are stored even without a list element or inside an
     * error reply.
     */
    public UserInfoRequest() {
        response.userModel = new UserData();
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
        // No new UserData is made here, so tags read before and after the list tag fill the same
        // object.
        if ("list".equals(localName)) {
            response.success = true;
        } else if ("error".equals(localName)) {
            response.success = false;
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // All values are kept as trimmed strings; numbers such as balance or downmax are not
        // parsed here.
        if ("email".equals(localName)) {
            response.userModel.email = text.trim();
        } else if ("regtime".equals(localName)) {
            response.userModel.regTime = text.trim();
        } else if ("updatetime".equals(localName)) {
            response.userModel.updateTime = text.trim();
        } else if ("balance".equals(localName)) {
            response.userModel.balance = text.trim();
        } else if ("area".equals(localName)) {
            response.userModel.area = text.trim();
        } else if ("usertype".equals(localName)) {
            response.userModel.accountType = text.trim();
        } else if ("prefixStr".equals(localName)) {
            response.userModel.prefixStr = text.trim();
        } else if ("downmax".equals(localName)) {
            response.userModel.creditLimit = text.trim();
        } else if ("downnum".equals(localName)) {
            response.userModel.creditUsed = text.trim();
        } else if ("data".equals(localName)) {
            response.userModel.data = text.trim();
        } else if ("endtime".equals(localName)) {
            response.userModel.creditTip = text.trim();
        } else if ("invalid".equals(localName)) {
            response.userModel.upgradeFlag = text.trim();
        } else if ("month".equals(localName)) {
            response.userModel.upgradeMonth = text.trim();
        } else if ("creditValue".equals(localName)) {
            response.userModel.credit = text.trim();
        } else if ("groupid".equals(localName)) {
            response.userModel.groupName = text.trim();
        } else if ("code".equals(localName)) {
            // code lands in userModel.resultCode, not response.code, so the code is found on the
            // user data rather than on the response.
            response.userModel.resultCode = text.trim();
        } else if ("serverversion".equals(localName)) {
            response.userModel.serverVersion = text.trim();
        }
        // clear() runs after every end tag, matched or not.
        clear();
    }
}
