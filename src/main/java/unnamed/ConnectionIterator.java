/*
 * Walks snapshots of cache entries, skipping entries that are not readable or whose snapshot()
 * returns null. The entry values are copied into a list at construction, so entries added to the
 * cache later are not visited. Each hasNext locks the cache and ends iteration once the cache is
 * closed. next hands out the prefetched snapshot, and remove deletes the entry last returned, by
 * key.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConnectionIterator implements Iterator {
   public final ConnectionCache pool;
   public final Iterator connectionsIterator;
   public ExchangeSnapshot nextExchange;
   public ExchangeSnapshot lastExchange;

   public ConnectionIterator(ConnectionCache pool) {
      this.pool = pool;
      this.connectionsIterator = new ArrayList(pool.entries.values()).iterator();
   }

   @Override
   public final boolean hasNext() {
      // A prefetched snapshot is kept until next() takes it, so repeated hasNext calls never skip
      // entries.
      if (this.nextExchange != null) {
         return true;
      }
      synchronized(this.pool) {
         // A closed cache ends iteration even if copied entries remain.
         if (this.pool.closed) {
            return false;
         }
         while(true) {
            while(this.connectionsIterator.hasNext()) {
               RealConnectionEntry connectionEntry = (RealConnectionEntry)this.connectionsIterator.next();
               if (!connectionEntry.readable) {
                  continue;
               }

               ExchangeSnapshot result = connectionEntry.snapshot();
               if (result == null) {
                  continue;
               }
               this.nextExchange = result;
               return true;
            }

            return false;
         }
      }
   }

   @Override
   public final Object next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      } else {
         this.lastExchange = this.nextExchange;
         this.nextExchange = null;
         return this.lastExchange;
      }
   }

   @Override
   public final void remove() {
      ExchangeSnapshot lastExchange = this.lastExchange;
      // remove is allowed once per next. lastExchange is cleared in the finally block, so a second
      // remove throws IllegalStateException even when removeEntry failed with an ignored
      // IOException.
      if (lastExchange == null) {
         throw new IllegalStateException("remove() before next()");
      } else {
         try {
            this.pool.removeEntry(lastExchange.key);
         } catch (IOException ignored) {
            // Failures to remove the entry are ignored
         } finally {
            this.lastExchange = null;
         }
      }
   }
}
