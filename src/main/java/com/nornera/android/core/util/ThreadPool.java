package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Utility over all available thread execution possibilities, wrapping them in a
 * more simple interface.
 */
public final class ThreadPool
{
    private static Handler mainHandler;
    private static ThreadPoolExecutor mainExecutor;
    private static ThreadPoolExecutor imageLoaderExecutor;
    private static ScheduledExecutorService scheduledExecutor;

    private static String threadNamePrefix = "NorneRa";

    static
    {
        init();
    }

    private ThreadPool()
    {
    }

    /**
     * Queue that only accepts new elements while it holds at most one.
     */
    private static class LimitedQueue<T> extends LinkedBlockingQueue<T>
    {

        @Override
        public boolean offer(T t)
        {
            // The size check and the offer are not atomic, so under racing callers the queue can
            // briefly hold more than two items.
            return this.size() <= 1 && super.offer(t);
        }
    }

    /**
     * Instead of dropping a rejected task, this blocks the caller until the queue has room; an
     * interrupt while waiting drops the task and restores the interrupt flag.
     */
    private static class BlockingRejectionHandler implements RejectedExecutionHandler
    {
        /**
         * Method that may be invoked by a ThreadPoolExecutor when execute cannot accept a runnable because at capacity.
         *
         * @param r Runnable to be executed
         * @param e The executor attempting to execute the runnable
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e)
        {
            try
            {
                e.getQueue().put(r);
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Executes a new thread to perform an operation.
     */
    public static void execute(Runnable runnable, boolean shouldUseSeperateExecutor)
    {
        if(shouldUseSeperateExecutor)
        {
            imageLoaderExecutor.execute(runnable);
        }
        else
        {
            mainExecutor.execute(runnable);
        }
    }

    public static void execute(Runnable runnable)
    {
        // submit wraps the task in a Future, so exceptions from this overload are swallowed and
        // not thrown on the pool thread.
        mainExecutor.submit(runnable);
    }

    /**
     * Executes a new thread to perform an operation with an uncaught exception handler.
     */
    public static void execute(final Runnable task,
                               final Thread.UncaughtExceptionHandler handler)
    {
        mainExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch (Throwable exception)
                {
                    // Any Throwable, Errors included, goes to the handler instead of ending the
                    // worker thread.
                    handler.uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static <T> Future<T> submit(Callable<T> task)
    {
        return submit(task, false);
    }

    public static <T> Future<T> submit(Callable<T> task, boolean shouldUseSeperateExecutor)
    {
        if(shouldUseSeperateExecutor)
        {
            return imageLoaderExecutor.submit(task);
        }
        else
        {
            return mainExecutor.submit(task);
        }
    }

    /**
     * Executes a new thread if the caller is the main thread,
     * otherwise, just executes in the caller's thread.
     */
    public static void executeInBackground(Runnable runnable)
    {
        if(Validator.isMainThread())
        {
            execute(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Executes on the main thread if the caller is not the main thread,
     * otherwise, just executes in the caller's thread.
     */
    public static void executeInMain(Runnable runnable)
    {
        if(!Validator.isMainThread())
        {
            executeInMainAt(runnable, 0, TimeUnit.MILLISECONDS);
        }
        else
        {
            runnable.run();
        }
    }

    /**
     * Executes on the main thread always by posting the runnable to it.
     */
    public static void postOnMain(Runnable runnable)
    {
        executeInMainAt(runnable, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Executes a new thread in the main thread, possible with a delay.
     */
    public static void executeInMainAt(Runnable runnable, long interval, TimeUnit unit)
    {
        // Other units are turned into milliseconds, since Handler delays are in milliseconds.
        if(unit != TimeUnit.MILLISECONDS)
        {
            interval = unit.toMillis(interval);
        }

        if(interval > 0)
        {
            mainHandler.postDelayed(runnable, interval);
        }
        else
        {
            mainHandler.post(runnable);
        }
    }

    /**
     * Executes a scheduled thread after the given delay.
     */
    public static ScheduledFuture<?> executeAt(Runnable runnable, long interval, TimeUnit unit)
    {
        return scheduledExecutor.schedule(runnable, interval, unit);
    }

    /**
     * Executes a scheduled thread after the given amount of milliseconds.
     */
    public static ScheduledFuture<?> executeAt(Runnable runnable, long millis)
    {
        return scheduledExecutor.schedule(runnable, millis, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture<?> executeAtFixedRate(Runnable runnable, long initialDelay, long interval)
    {
        return scheduledExecutor.scheduleAtFixedRate(runnable, initialDelay, interval, TimeUnit.MILLISECONDS);
    }

    private static void createExecutors()
    {
        // No core threads and a SynchronousQueue: every task runs at once on an idle or new
        // thread, with no upper limit, and idle threads end after 60 s.
        mainExecutor = new ThreadPoolExecutor(
                0, Integer.MAX_VALUE,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix + "_MainPool"));

        // Two to six threads; the queue takes a task only while it holds at most one, so extra
        // threads start early, and when all six are busy the caller blocks.
        imageLoaderExecutor = new ThreadPoolExecutor(
                2, 6,
                60L, TimeUnit.SECONDS,
                new LimitedQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix + "_ImageLoader"),
                new BlockingRejectionHandler());

        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    private static void init()
    {
        createExecutors();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void waitForThreadsToFinish() throws InterruptedException
    {
        // Running tasks are interrupted and queued tasks are dropped; each pool is given up to one
        // second before new executors take its place.
        mainExecutor.shutdownNow();
        mainExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);

        imageLoaderExecutor.shutdownNow();
        imageLoaderExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);

        scheduledExecutor.shutdownNow();
        scheduledExecutor.awaitTermination(1000, TimeUnit.MILLISECONDS);

        createExecutors();
    }

    /**
     * Each call makes a new executor that the caller owns and must shut down. Because its queue is
     * unbounded, it never grows past one thread.
     */
    public static ThreadPoolExecutor cacheExecutor()
    {
        ThreadPoolExecutor cacheThreadExecutor = new ThreadPoolExecutor(
                1, 5,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix + "_Cache"));

        return cacheThreadExecutor;
    }
}
