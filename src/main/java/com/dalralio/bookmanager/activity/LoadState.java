package com.dalralio.bookmanager.activity;

/**
 * How the landscape ad page last ended: loaded, failed, or without a network.
 */
enum LoadState {
    Normal, Error, DisConnect
}
