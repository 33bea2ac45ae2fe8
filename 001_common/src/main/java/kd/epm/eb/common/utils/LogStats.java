package kd.epm.eb.common.utils;

/**
 * Collects the steps of one operation with the milliseconds since it began, for one log line.
 */
public class LogStats {

    /**
     * Set when the object is created, so every step reports time since then.
     */
    private final long begin = System.currentTimeMillis();

    private final StringBuilder steps;

    public LogStats(String prefix) {
        this.steps = new StringBuilder(prefix == null ? "" : prefix);
    }

    public void add(String step) {
        // Times add up from the start and are not per step: "load[12ms] save[40ms] " means save
        // ended 40 ms after the start.
        steps.append(step).append('[').append(System.currentTimeMillis() - begin).append("ms] ");
    }

    public void addInfo(String step) {
        add(step);
    }

    @Override
    public String toString() {
        return steps.toString();
    }
}
