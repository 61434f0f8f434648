// Stand-in for net.neoforged.fml.event.lifecycle.ParallelDispatchEvent (NeoForge 21.1): plain, only what the mod uses.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    // The work runs when the loader calls runEnqueuedWork after the event has been posted.
    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                runnable.run();
                future.complete(null);
            } catch (RuntimeException | Error exception) {
                future.completeExceptionally(exception);
                throw exception;
            }
        });
        return future;
    }

    public void runEnqueuedWork() {
        List<Runnable> pending = new ArrayList<>(work);
        work.clear();
        pending.forEach(Runnable::run);
    }
}
