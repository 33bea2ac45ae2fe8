package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the host platform's item of a combo control: the caption shown and the value stored. */
public class ComboItem {
    private final LocaleString caption;
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
