/*
 * Executor that hands each command to a cached thread pool, which starts threads on demand without
 * an upper bound and reuses idle ones, naming them BackgroundExecutor-Thread-0, -1 and so on.
 */
package com.cytaza.android2.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {
    private Executor _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));
    
    @Inject
    public BackgroundExecutor() {
    }
    
    @Override
    public void execute(Runnable command) {
        _instance.execute(command);
    }
}
