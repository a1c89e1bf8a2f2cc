package com.dalralio.pdfreader;

/**
 * Marks the object the native render library is handed as its renderer (PdfRender.renderer).
 */
interface ActivityAware {
}
