package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host platform's design-time combo field metadata: the items offered. */
public class ComboField extends Field {
    private List<ComboItem> items = new ArrayList<>();

    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }
}
