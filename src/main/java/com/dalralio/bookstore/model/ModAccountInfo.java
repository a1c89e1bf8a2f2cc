package com.dalralio.bookstore.model;

/**
 * Reply to an e-mail change: resultCode "1" done; accountStatus "1" e-mail taken, "4" wrong password.
 */
public class ModAccountInfo extends AccountInfo {
}
