package kd.bos.form;

/** Stand-in for the host platform's inline style of a shown form: width and height. */
public class StyleCss {
    private String width;
    private String height;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
