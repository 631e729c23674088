/*
 * Runs background work on a shared thread pool, with a separate single-thread executor for
 * strictly serial jobs. ScheduledTask adds keys, tags and delays: tasks sharing a tag run one
 * after another, because enqueue holds a tagged task in the shared queue while another with that
 * tag is started, and finishTask submits the next one when it ends. Tasks with a key or tag stay
 * queued while waiting or running; tasks with neither are submitted and forgotten. Every queue
 * access happens under the TaskRunner class lock.
 */
package ly.persona.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The background task processor
 */
public final class TaskRunner {

    private static final Executor poolExecutor;
    private static final Executor serialExecutor;
    private static final List<ScheduledTask> queue;
    private static Executor executor;

    /**
     * Tag of the task currently running on this thread
     */
    private static final ThreadLocal<String> currentTag;


    static {

        // The pool has twice the processor count in threads, for example 8 on a four-core device,
        // and supports scheduling, so delayed submits work.
        poolExecutor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        serialExecutor = Executors.newSingleThreadExecutor();

        executor = poolExecutor;
        queue = new ArrayList<>();
        currentTag = new ThreadLocal<>();
    }

    private TaskRunner() {
    }

    /**
     * A positive delay needs a scheduling executor and otherwise throws; without a delay the
     * Future is returned, or null when only a plain Executor is available.
     */
    private static Future<?> submit(Runnable task, int delay) {
        if(delay > 0)
        {
            if (!(executor instanceof ScheduledExecutorService))
                throw new IllegalArgumentException("The executor set does not support scheduling");

            return ((ScheduledExecutorService) executor).schedule(task, delay, TimeUnit.MILLISECONDS);
        }
        else if(executor instanceof ExecutorService)
            return ((ExecutorService)executor).submit(task);
        else
        {
            executor.execute(task);
            return null;
        }
    }

    /**
     * Run the given <i>task</i> on the serial executor
     * <br/>Serial executor always runs <i>one</i> task at a time
     * @param task the task
     */
    public static void runSerial(Runnable task)
    {
        serialExecutor.execute(task);
    }

    public static synchronized void enqueue(final ScheduledTask task) {
        Future<?> future = null;
        // An untagged task, or one whose tag has no started task in the queue, is submitted now;
        // otherwise it waits unstarted until finishTask resubmits it.
        if(task.tag == null || !isTagRunning(task.tag))
        {
            task.started = true;
            future = submit(task, task.delayMs);
        }

        // Only tasks with a key or tag are tracked, because finishTask only looks for those in the
        // queue.
        if(task.key != null || task.tag != null)
        {
            task.future = future;
            queue.add(task);
        }
    }

    private static boolean isTagRunning(String tag) {
        for (ScheduledTask t : queue) if(t.started && tag.equals(t.tag)) return true;
        return false;
    }

    private static ScheduledTask pollByTag(String tag) {
        // Removes and returns the first queued task with the tag in insertion order, so waiting
        // tasks with one tag run first in, first out.
        for(int i = 0, size = queue.size();i < size;i++) if(tag.equals(queue.get(i).tag)) return queue.remove(i);
        return null;
    }



    /**
     * This scheduled task can be enqueued in background executor for execution
     * at some point in the future asynchronously
     */
    public static abstract class ScheduledTask implements Runnable {

        private boolean started;
        private Future<?> future;

        private AtomicBoolean hasRun;

        private String key;

        @SuppressWarnings("FieldCanBeLocal")
        private long deadline;

        private int delayMs;
        private String tag;

        public ScheduledTask(String key, int delayMs, String tag) {
            hasRun = new AtomicBoolean();

            // An empty key or tag string is stored as null, so it behaves like no key or tag.
            if(!"".equals(key)) this.key = key;
            if(delayMs > 0)
            {
                this.delayMs = delayMs;
                // The deadline is fixed at construction, so a task that waits behind others with
                // its tag still fires near its first requested time.
                this.deadline = System.currentTimeMillis() + delayMs;
            }
            if(!"".equals(tag)) this.tag = tag;
        }

        private void finishTask() {
            // Untracked tasks were never queued, so there is nothing to remove or hand on.
            if(key == null && tag == null) return;

            currentTag.set(null);
            synchronized (TaskRunner.class) {
                queue.remove(this);
                if(tag != null)
                {
                    ScheduledTask next = pollByTag(tag);
                    if(next != null)
                    {
                        // A delayed task gets only its remaining delay, for example a deadline 500
                        // ms away gives 500; a passed deadline gives 0 and it runs at once.
                        if(next.delayMs != 0) next.delayMs = Math.max(0, (int) (next.deadline - System.currentTimeMillis()));
                        // Calling enqueue while holding the lock works because Java monitors are
                        // reentrant; this task was removed above, so its tag no longer counts as
                        // running.
                        enqueue(next);
                    }
                }
            }
        }

        @Override
        public void run() {
            // getAndSet makes every run after the first a no-op, so execute runs at most once.
            if(hasRun.getAndSet(true)) return;

            try {
                currentTag.set(tag);
                execute();
            }
            finally {
                // finishTask runs even if execute throws, so a failure does not block later tasks
                // with the same tag.
                finishTask();
            }
        }

        /**
         * Executed on the background thread
         */
        public abstract void execute();
    }
}
