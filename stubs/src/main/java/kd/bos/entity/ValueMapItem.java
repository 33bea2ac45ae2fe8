package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the host platform's drop-down item: a value and its shown name. */
public class ValueMapItem {
    private String value;
    private LocaleString name;

    public ValueMapItem() {
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}
