package com.dalralio.pdfreader;

/**
 * The renderer PdfRender holds until a reader activity sets its own.
 */
final class DefaultActivityAware implements ActivityAware {
}
