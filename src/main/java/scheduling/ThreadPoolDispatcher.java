/*
 * Singleton dispatcher that hands every runnable to the shared scheduler with the blocking
 * completion, ignoring the execution context.
 */
package scheduling;

import concurrency.Dispatcher;
import execution.ExecutionContext;
import limits.Parallelism;

final class ThreadPoolDispatcher extends Dispatcher  {

    public static final ThreadPoolDispatcher Instance = new ThreadPoolDispatcher();

    private ThreadPoolDispatcher() {}


    @Override
    public void dispatch(ExecutionContext context, Runnable runnable) {
        SharedScheduler.instance.dispatchTask(runnable, SchedulerSettings.blockingCompletion, false);
    }

    @Override
    public Dispatcher limitedParallelism(int parallelism) {
        Parallelism.check(parallelism);
        // A limit at or above the pool's maximum size restricts nothing, so the same dispatcher is
        // returned.
        if (parallelism >= SchedulerSettings.maxPoolSize) return this;
        return super.limitedParallelism(parallelism);
    }
}
