package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host platform's design-time container metadata: a control holding child controls. */
public class ContainerAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() {
        return items;
    }
}
