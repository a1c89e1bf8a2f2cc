/*
 * Callback receiving byte arrays via onData and an end signal via onComplete.
 */
package com.dalralio.bookstore.listener;

public interface DataListener {
    public void onData(byte[] data);
    public void onComplete();
}
