/*
 * Callbacks the page controller fires when its page or view changes.
 */
package com.dalralio.pdfreader;

interface PageListener
{
    void onViewChanged();
    
    void onPageChanged();
}
