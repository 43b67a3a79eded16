// Stand-in server for BackpackPlus: the scheduler (sync tasks run inside ticks, async tasks on pool threads).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInScheduler implements BukkitScheduler {

    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final Queue<Task> sync = new ConcurrentLinkedQueue<>();
    private final Set<Task> async = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "StandIn async #" + threads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    StandInScheduler(Logger logger) {
        this.logger = logger;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** One tick: runs the sync tasks due now (not those scheduled during this tick). */
    void heartbeat() {
        long tick = ++currentTick;
        List<Task> due = new ArrayList<>(sync);
        for (Task task : due) {
            if (task.cancelled) {
                sync.remove(task);
                continue;
            }
            if (task.nextRun > tick) {
                continue;
            }
            task.execute();
            if (task.period > 0 && !task.cancelled) {
                task.nextRun = tick + task.period;
            } else {
                sync.remove(task);
            }
        }
    }

    /** Blocks until no async task is pending or running. */
    void awaitAsync() {
        synchronized (async) {
            while (!async.isEmpty()) {
                try {
                    async.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    void shutdown() {
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(plugin, runnable, period <= 0 ? -1 : period);
        task.nextRun = currentTick + Math.max(0, delay);
        sync.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period makes the task repeat every tick here, whereas CraftBukkit turns only
        // a period of 0 into 1 and runs a task with a period below -1 just once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, -1);
        async.add(task);
        // The task starts on a pool thread at once, without waiting for a tick, whereas
        // CraftBukkit's scheduler hands async tasks to its pool during the next main-thread
        // heartbeat.
        executor.execute(() -> {
            try {
                if (!task.cancelled) {
                    task.execute();
                }
            } finally {
                synchronized (async) {
                    async.remove(task);
                    async.notifyAll();
                }
            }
        });
        return task;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        Stream.concat(sync.stream(), async.stream()).filter(t -> t.plugin == plugin).toList().forEach(Task::cancel);
    }

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
        }

        void execute() {
            try {
                runnable.run();
            } catch (Throwable t) {
                logger.log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName()
                        + " generated an exception", t);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            sync.remove(this);
        }
    }
}
