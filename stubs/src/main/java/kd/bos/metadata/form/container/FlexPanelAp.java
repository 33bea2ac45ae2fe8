package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/** Stand-in for the host platform's design-time panel metadata: a container of controls. */
public class FlexPanelAp extends ContainerAp {
}
