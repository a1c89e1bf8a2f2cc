/*
 * A PageListener that ignores both callbacks; PageController installs one as its default listener
 * and passes itself in.
 */
package com.dalralio.pdfreader;

final class NullPageListener implements PageListener
{
    final PageController controller;
    
    NullPageListener(final PageController controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void onViewChanged() {
    }
    
    @Override
    public final void onPageChanged() {
    }
}
