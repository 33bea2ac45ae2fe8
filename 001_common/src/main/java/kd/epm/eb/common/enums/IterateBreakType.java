package kd.epm.eb.common.enums;

/**
 * What an iteration step tells the walk over a tree: go on, or stop the whole walk.
 */
public enum IterateBreakType {
    CONTINUE,
    /**
     * ALLLOOP ends the whole walk; there is no value for skipping just one subtree.
     */
    ALLLOOP
}
