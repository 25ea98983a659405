/*
 * Base for runnable tasks that carry a priority and a completion hook; the no-argument constructor
 * uses priority 0 and SchedulerSettings.defaultCompletion.
 */
package scheduling;

public abstract class ScheduledTask implements Runnable {

    public long priority;

    public TaskCompletion onComplete;

    public ScheduledTask(long priority, TaskCompletion onComplete) {
        this.priority = priority;
        this.onComplete = onComplete;
    }

    public ScheduledTask() {
        this(0L, SchedulerSettings.defaultCompletion);
    }
}
