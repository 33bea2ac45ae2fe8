package kd.bos.form;

/** Stand-in for the host platform's ways of showing a form; the project opens its forms as modal dialogs. */
public enum ShowType {
    Modal
}
