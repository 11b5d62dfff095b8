/*
 * Implements the submit, invokeAll and invokeAny methods of ListeningExecutorService on top of a
 * single execute method that subclasses supply. Each submitted Runnable or Callable is wrapped in
 * a ListenableFutureTask, passed to execute and returned, so callers get a future they can attach
 * listeners to. Both invokeAny overloads delegate to MoreExecutors.invokeAnyImpl. Both invokeAll
 * overloads submit every task, wait on each future in list order, and cancel all of them if they
 * leave early.
 */
package com.google.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

@Beta
public abstract class AbstractListeningExecutorService implements ListeningExecutorService {
   @Override
   public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
      try {
         return MoreExecutors.invokeAnyImpl(this, tasks, false, 0L);
      } catch (TimeoutException e) {
         // The untimed call passes false and zero nanos, so a TimeoutException is not expected
         // here; it is turned into an AssertionError rather than declared.
         throw new AssertionError();
      }
   }

   @Override
   public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
         throws InterruptedException, ExecutionException, TimeoutException {
      // TimeUnit.toNanos saturates at Long.MAX_VALUE, so a very large timeout does not overflow.
      return MoreExecutors.invokeAnyImpl(this, tasks, true, unit.toNanos(timeout));
   }

   @Override
   public ListenableFuture<?> submit(Runnable task) {
      // With a null result, the returned future yields null once the Runnable finishes.
      ListenableFutureTask<Void> ftask = ListenableFutureTask.create(task, null);
      this.execute(ftask);
      return ftask;
   }

   @Override
   public <T> ListenableFuture<T> submit(Runnable task, @Nullable T result) {
      ListenableFutureTask<T> ftask = ListenableFutureTask.create(task, result);
      this.execute(ftask);
      return ftask;
   }

   @Override
   public <T> ListenableFuture<T> submit(Callable<T> task) {
      ListenableFutureTask<T> ftask = ListenableFutureTask.create(task);
      this.execute(ftask);
      return ftask;
   }

   @Override
   public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
      if (tasks == null) {
         throw new NullPointerException();
      } else {
         boolean done = false;
         List<Future<T>> futures = new ArrayList(tasks.size());

         List<Future<T>> result;
         try {
            for(Callable<T> t : tasks) {
               ListenableFutureTask<T> f = ListenableFutureTask.create(t);
               futures.add(f);
               this.execute(f);
            }

            for(Future<T> f : futures) {
               // Only futures that are not yet done are waited on. Task failures and cancellations
               // are swallowed because the caller reads each outcome from the returned futures.
               // InterruptedException escapes, leaves done false and so triggers the cancel below.
               if (!f.isDone()) {
                  try {
                     f.get();
                  } catch (CancellationException e) {
                  } catch (ExecutionException e) {
                  }
               }
            }

            done = true;
            result = futures;
         } finally {
            // On any failure, cancel every task that was created
            if (!done) {
               for(Future<T> f : futures) {
                  f.cancel(true);
               }
            }
         }

         return result;
      }
   }

   @Override
   public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
         throws InterruptedException {
      if (tasks != null && unit != null) {
         long nanos = unit.toNanos(timeout);
         boolean done = false;
         List<Future<T>> futures = new ArrayList(tasks.size());

         List<Future<T>> result;
         try {
            for(Callable<T> t : tasks) {
               // All tasks are wrapped before any is executed, so an early return still finds
               // every task in the list to cancel.
               futures.add(ListenableFutureTask.create(t));
            }

            long lastTime = System.nanoTime();

            for(Future<T> f : futures) {
               this.execute((Runnable)f);
               long now = System.nanoTime();
               // Elapsed time is charged against the budget after each execute. For example, with
               // 1,000,000 ns, two submissions taking 600,000 and 500,000 ns leave -100,000. The
               // loop then returns after the second, and the finally block cancels all tasks,
               // including ones never executed.
               nanos -= now - lastTime;
               lastTime = now;
               if (nanos <= 0L) {
                  result = futures;
                  return result;
               }
            }

            for(Future<T> f : futures) {
               if (!f.isDone()) {
                  if (nanos <= 0L) {
                     result = futures;
                     return result;
                  }

                  try {
                     // Waits at most the remaining budget; a timeout returns the list with done
                     // still false, so every task gets cancelled.
                     f.get(nanos, TimeUnit.NANOSECONDS);
                  } catch (CancellationException e) {
                  } catch (ExecutionException e) {
                  } catch (TimeoutException e) {
                     result = futures;
                     return result;
                  }

                  long now = System.nanoTime();
                  nanos -= now - lastTime;
                  lastTime = now;
               }
            }

            done = true;
            result = futures;
         } finally {
            // On timeout or failure, cancel every task that was created
            if (!done) {
               for(Future<T> f : futures) {
                  f.cancel(true);
               }
            }
         }

         return result;
      } else {
         // A null task collection or a null unit is rejected before anything is submitted.
         throw new NullPointerException();
      }
   }
}
