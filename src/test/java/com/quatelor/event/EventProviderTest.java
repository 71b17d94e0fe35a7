/*
 * Checks the two event providers. The synchronous one calls listeners on the firing thread in the
 * order they were added, skips removed ones and carries on past a listener that throws. The
 * asynchronous one runs both listeners on the same thread, which is not the test's thread.
 */
package com.quatelor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Every registered listener gets each event: on the firing thread, or on the worker thread.
 */
class EventProviderTest {

    @Test
    void syncProviderCallsEachListenerInOrderDespiteAFailingOne() {
        final SyncEventsProvider<Consumer<String>> provider = new SyncEventsProvider<>();
        final List<String> calls = new CopyOnWriteArrayList<>();
        provider.addListener(event -> calls.add("a:" + event));
        provider.addListener(event -> {
            // This throwing listener sits between a and c, and c still appears in the result, so
            // the exception neither escapes callListenersSync nor stops the loop.
            throw new IllegalStateException("listener fails");
        });
        final Consumer<String> removed = event -> calls.add("removed");
        provider.addListener(removed);
        provider.addListener(event -> calls.add("c:" + event));
        // The listener is removed after c was added, so the expected list shows that removal drops
        // only this listener and keeps c after a.
        provider.removeListener(removed);

        provider.callListenersSync(listener -> listener.accept("x"));

        assertEquals(List.of("a:x", "c:x"), calls);
    }

    @Test
    void asyncProviderCallsEachListenerOnItsWorkerThread() throws Exception {
        final AsyncEventProvider<Consumer<String>> provider = new AsyncEventProvider<>("test");
        final List<Thread> threads = new CopyOnWriteArrayList<>();
        // The latch counts down once per listener, and await returns true only after both have
        // run; without it the thread checks would race the delivery on the other thread.
        final CountDownLatch delivered = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            provider.getListenerProvider().addListener(event -> {
                threads.add(Thread.currentThread());
                delivered.countDown();
            });
        }

        provider.callListenersAsync(listener -> listener.accept("x"));

        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        assertEquals(threads.get(0), threads.get(1));
        assertNotSame(Thread.currentThread(), threads.get(0));
        provider.dispose();
    }
}
