/*
 * Tracks one HTTP call's hold on a pooled connection and its current exchange, and decides when
 * that connection is released and when the call-end or call-failed event fires. All shared fields
 * (exchange, connection, the done flags, canceled, noMoreExchanges) are read and written under the
 * connection pool's monitor. Sockets are closed and listener callbacks run only after that lock is
 * dropped. An exchange reports progress through exchangeMessageDone, which releases once both
 * request and response are done. releaseAfterFailure sets noMoreExchanges and sends the call down
 * the same release path.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.Reference;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class Transmitter {
   public final OkHttpClient client;
   public final RealConnectionPool connectionPool;
   public final Call call;
   public final EventListener eventListener;
   /**
    * Armed in the constructor with the client's call timeout; maybeReleaseConnection later asks
    * its exit() whether the timeout fired.
    */
   public final TimeoutWatchdog callTimeout = new TimeoutWatchdog(this, 2);
   public Object userData;
   public Request request;
   public Exchange exchange;
   public RealConnection connection;
   public boolean timeoutDisabled;
   public boolean canceled;
   public boolean requestDone;
   public boolean responseDone;
   public boolean noMoreExchanges;
   public ConnectionRef connectionRef;

   public Transmitter(OkHttpClient client, Call call) {
      this.client = client;
      this.connectionPool = Internal.instance.realConnectionPool(client.connectionPool());
      this.call = call;
      this.eventListener = client.eventListenerFactory().create(call);
      this.callTimeout.timeout((long)client.callTimeoutMillis(), TimeUnit.MILLISECONDS);
   }

   public final void cancel() {
      Exchange exchangeToCancel;
      RealConnection connectionToCancel;
      // The targets are captured under the lock and cancelled after it is released, so closing
      // network resources never runs while the pool monitor is held.
      synchronized(this.connectionPool) {
         this.canceled = true;
         exchangeToCancel = this.exchange;
         ConnectionRef ref = this.connectionRef;
         // A connection recorded in connectionRef takes precedence over the acquired connection
         // field.
         connectionToCancel = ref != null && ref.connection != null ? ref.connection : this.connection;
      }

      // A live exchange is cancelled through its e member. With no exchange, the connection's d is
      // closed quietly instead, so cancelling a call between exchanges still interrupts it.
      if (exchangeToCancel != null) {
         exchangeToCancel.e.cancel();
      } else if (connectionToCancel != null) {
         SocketUtil.closeQuietly(connectionToCancel.d);
      }

   }

   public final void clearExchange() {
      synchronized(this.connectionPool) {
         // Once noMoreExchanges is set, clearing the exchange is rejected with
         // IllegalStateException.
         if (this.noMoreExchanges) {
            throw new IllegalStateException();
         }
         this.exchange = null;
      }
   }

   public final IOException exchangeMessageDone(Exchange exchange, boolean requestDone, boolean responseDone, IOException e) {
      boolean releaseConnection;
      synchronized(this.connectionPool) {
         // Reports from an exchange that is no longer current leave all state alone and hand the
         // exception back unchanged.
         if (exchange != this.exchange) {
            return e;
         }
         // changed is true only when this report newly completes a half. Example: request-done
         // arrives first and nothing is released; response-done arrives later, both flags are now
         // set and changed is true, so the connection is released. A repeated response-done report
         // has changed false and cannot release twice.
         boolean changed = false;
         if (requestDone) {
            if (!this.requestDone) {
               changed = true;
            }

            this.requestDone = true;
         }

         if (responseDone) {
            if (!this.responseDone) {
               changed = true;
            }

            this.responseDone = true;
         }

         if (this.requestDone && this.responseDone && changed) {
            // Bumps the connection's m counter and detaches the exchange before the release that
            // follows.
            exchange.e.connection().m++;
            this.exchange = null;
            releaseConnection = true;
         } else {
            releaseConnection = false;
         }
      }

      // The release runs outside the synchronized block because it may close a socket and call
      // listeners.
      return releaseConnection ? this.maybeReleaseConnection(e, false) : e;
   }

   public final boolean isCanceled() {
      synchronized(this.connectionPool) {
         return this.canceled;
      }
   }

   public final IOException maybeReleaseConnection(IOException e, boolean force) {
      RealConnection releasedConnection;
      boolean callFailedOrCanceled;
      Socket socket;
      synchronized(this.connectionPool) {
         // A forced release is only legal with no exchange in flight.
         if (force && this.exchange != null) {
            throw new IllegalStateException("cannot release connection while it is in use");
         }

         releasedConnection = this.connection;
         // The connection leaves the pool only when no exchange is active and either the release
         // is forced or the call will open no more exchanges; otherwise socket stays null.
         socket = releasedConnection != null && this.exchange == null && (force || this.noMoreExchanges) ? this.releaseConnectionFromPool() : null;
         // If the connection is still held, releasedConnection is cleared so no connectionReleased
         // event is sent.
         if (this.connection != null) {
            releasedConnection = null;
         }

         // The call counts as finished only when no more exchanges will start and none is active.
         callFailedOrCanceled = this.noMoreExchanges && this.exchange == null;
      }

      SocketUtil.closeQuietly(socket);
      if (releasedConnection != null) {
         this.eventListener.connectionReleased(this.call, releasedConnection);
      }

      if (callFailedOrCanceled) {
         boolean failed = e != null;
         // If the watchdog reports that it timed out, the result becomes an
         // InterruptedIOException("timeout") with any original exception as its cause. failed was
         // computed from the incoming exception before this wrapping.
         if (!this.timeoutDisabled && this.callTimeout.exit()) {
            InterruptedIOException ioe = new InterruptedIOException("timeout");
            if (e != null) {
               ioe.initCause(e);
            }

            e = ioe;
         }

         if (failed) {
            this.eventListener.callFailed(this.call, e);
         } else {
            this.eventListener.callEnd(this.call);
         }
      }

      return e;
   }

   /**
    * Marks the call as having no more exchanges, then runs the unforced release, which also emits
    * callFailed or callEnd.
    */
   public final IOException releaseAfterFailure(IOException e) {
      synchronized(this.connectionPool) {
         this.noMoreExchanges = true;
      }

      return this.maybeReleaseConnection(e, false);
   }

   /**
    * Must run while holding the pool's monitor, as both shown callers do; the notifyAll below
    * throws IllegalMonitorStateException otherwise.
    */
   public final Socket releaseConnectionFromPool() {
      // Linear search of the connection's p list for the reference that points back to this
      // transmitter. Not finding it throws IllegalStateException.
      int l = this.connection.p.size();

      int i;
      for(i = 0; i < l; ++i) {
         Reference reference = (Reference) this.connection.p.get(i);
         if (reference.get() == this) {
            break;
         }
      }

      if (i >= l) {
         i = -1;
      }

      if (i == -1) {
         throw new IllegalStateException();
      } else {
         RealConnection released = this.connection;
         released.p.remove(i);
         this.connection = null;
         // When the last transmitter leaves, q is stamped with System.nanoTime(). If the
         // connection's k flag is set or the pool's a is 0, it is removed from the pool's d and
         // its e is returned for the caller to close. Otherwise notifyAll wakes threads waiting on
         // the pool monitor.
         if (released.p.isEmpty()) {
            released.q = System.nanoTime();
            RealConnectionPool pool = this.connectionPool;
            if (released.k || pool.a == 0) {
               pool.d.remove(released);
               return released.e;
            }

            pool.notifyAll();
         }

         return null;
      }
   }
}
