/*
 * A Task that is completed once, by setResult, setException or trySetException, with its complete,
 * result and exception fields read and written under lock. Listeners are kept in an h queue and
 * dispatched through listeners.a(this) outside the lock, after each completion.
 * addOnCompleteListener queues an e wrapping the executor and listener, then dispatches at once
 * when the task is already complete, so a listener added late is still handed to the queue.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

final class i<TResult> extends Task<TResult> {
   private boolean complete;
   private TResult result;
   private Exception exception;
   private final Object lock = new Object();
   private final h<TResult> listeners = new h();

   private final void checkNotComplete() {
      // Throws IllegalStateException when a result or exception was already set, which makes
      // setResult and setException single-use.
      Preconditions.checkState(!this.complete, "Task is already complete");
   }

   private final void notifyListenersIfComplete() {
      synchronized(this.lock) {
         if(!this.complete) {
            return;
         }
      }

      // Dispatch happens outside the lock, so listener code never runs while holding it.
      this.listeners.a(this);
   }

   @Override
   public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
      this.listeners.a(new e(executor, listener));
      this.notifyListenersIfComplete();
      return this;
   }

   @Override
   public final boolean isSuccessful() {
      synchronized(this.lock) {
         // A completed task with a null result still counts as successful; only a stored exception
         // makes it fail.
         return this.complete && this.exception == null;
      }
   }

   @Override
   public final Exception getException() {
      synchronized(this.lock) {
         return this.exception;
      }
   }

   public final void setException(Exception exception) {
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized(this.lock) {
         this.checkNotComplete();
         this.complete = true;
         this.exception = exception;
      }

      // Listeners are dispatched only after the lock is released and the state is final.
      this.listeners.a(this);
   }

   public final void setResult(TResult result) {
      synchronized(this.lock) {
         this.checkNotComplete();
         this.complete = true;
         this.result = result;
      }

      this.listeners.a(this);
   }

   public final boolean trySetException(Exception exception) {
      Preconditions.checkNotNull(exception, "Exception must not be null");
      synchronized(this.lock) {
         // Unlike setException, a second completion here returns false instead of throwing.
         if(this.complete) {
            return false;
         } else {
            this.complete = true;
            this.exception = exception;
         }
      }

      this.listeners.a(this);
      return true;
   }
}
