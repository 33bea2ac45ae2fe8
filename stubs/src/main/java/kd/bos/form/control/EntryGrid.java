package kd.bos.form.control;

import kd.bos.form.container.Container;

/** Stand-in for the host platform's entry grid: the container control of an entry, keyed by the entry's key, holding its column controls. */
public class EntryGrid extends Container {
}
