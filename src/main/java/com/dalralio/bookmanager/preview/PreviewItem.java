/*
 * Base for items that cache an icon in an IconState through a SoftReference, so memory pressure
 * can clear it. A cleared or null icon makes the item ready for building again.
 */
package com.dalralio.bookmanager.preview;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public abstract class PreviewItem
{
  protected IconState state;
  
  public final IconState getState()
  {
    return this.state;
  }
  
  public abstract FileType getType();
  
  public final Drawable getIcon()
  {
    if ((this.state != null) && (this.state.iconRef != null))
      return (Drawable)this.state.iconRef.get();
    return null;
  }
  
  // True when no icon is cached yet or the state is 3
  public final boolean isIconReady()
  {
    boolean bool = true;
    if (getIcon() == null)
    {
      if (this.state == null)
        this.state = new IconState();
      this.state.status = 0;
    }
    else if (3 != this.state.status)
    {
      return false;
    }
    return bool;
  }
  
  public final void setIcon(Drawable paramDrawable)
  {
    // Needs a state, which isIconReady creates. Status 2 marks a fresh icon, which isIconReady
    // then reports as not ready.
    this.state.iconRef = new SoftReference(paramDrawable);
    this.state.status = 2;
  }
}
