/*
 * Reloads target's resource through ConfigStore and stores it back, then reports source and that
 * resource to DataLoader.onLoaded; target must be set before run.
 */
package com.evsator.config;

import com.evsator.tiles.ConfigStore;

final class DeferredCall
implements Runnable
{
   private DataLoader source;
   DataLoader target;

   DeferredCall(DataLoader source)
   {
      this.source = source;
      target = null;
   }

   public final void run()
   {
      ConfigStore.store(target.resource, ConfigStore.load(target.resource));
      DataLoader.onLoaded(source, target.resource);
   }
}
