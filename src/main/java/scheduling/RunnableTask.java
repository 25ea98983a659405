/*
 * Wraps a Runnable as a scheduled task with a priority and a completion hook; run executes the
 * block and then calls afterTask on the hook even when the block throws.
 */
package scheduling;

import concurrency.DebugStrings;

public final class RunnableTask extends ScheduledTask {

    public final Runnable block;

    public RunnableTask(Runnable runnable, long priority, TaskCompletion onComplete) {
        super(priority, onComplete);
        block = runnable;
    }

    @Override
    public void run() {
        try {
            block.run();
        } finally {
            this.onComplete.afterTask();
        }
    }

    @Override
    public String toString() {
        return "Task[" + DebugStrings.className(block) + '@' + DebugStrings.hexAddress(block) +
                ", " + priority + ", " + onComplete +
                ']';
    }
}
