/*
 * Keeps counters keyed by group and key in a store that subclasses supply through queryCounter and
 * save. Increment and reset each read the stored copy, or build a fresh one at count 0, then
 * change it and save it. They then copy the new count onto the caller's Counter.
 */
package com.telriro.blytics;

import com.telriro.blytics.model.Counter;

public abstract class CounterRepository {
    public abstract Counter queryCounter(String group, String key);

    protected abstract void save(Counter counter);

    /**
     * The threshold is used only when nothing is stored yet. Because increment looks the pair up
     * again, queryCounter runs twice on this path.
     */
    public Counter incrementCounter(String group, String key, int threshold) {
        Counter counter = queryCounter(group, key);
        if (counter == null) {
            counter = new Counter(group, key, threshold);
        }
        return increment(counter);
    }

    public Counter increment(Counter counter) {
        Counter current = findCounter(counter);
        if (current == null) {
            current = new Counter(counter.getGroup(), counter.getKey(), counter.getThreshold());
        }
        current.incrementCount();
        save(current);
        // Only the count is copied back, so the caller keeps its own threshold. For example, if
        // the stored count is 4, 5 is saved and the caller's counter then reads 5.
        counter.setCount(current.getCount());
        return counter;
    }

    public Counter reset(Counter counter) {
        Counter current = findCounter(counter);
        if (current == null) {
            current = new Counter(counter.getGroup(), counter.getKey(), counter.getThreshold());
        }
        current.setCount(0);
        save(current);
        counter.setCount(current.getCount());
        return counter;
    }

    public boolean exists(Counter counter) {
        return findCounter(counter) != null;
    }

    public Counter findCounter(Counter counter) {
        return queryCounter(counter.getGroup(), counter.getKey());
    }
}
