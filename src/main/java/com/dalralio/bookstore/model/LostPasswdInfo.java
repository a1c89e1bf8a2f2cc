package com.dalralio.bookstore.model;

/**
 * Reply to a lost password request: result.resultCode "1" when the password was mailed.
 */
public class LostPasswdInfo extends AccountInfo {
}
