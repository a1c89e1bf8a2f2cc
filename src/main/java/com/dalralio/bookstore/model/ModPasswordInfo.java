package com.dalralio.bookstore.model;

/**
 * Reply to a password change: resultCode "1" done; passwordStatus "2" wrong current password.
 */
public class ModPasswordInfo extends AccountInfo {
}
