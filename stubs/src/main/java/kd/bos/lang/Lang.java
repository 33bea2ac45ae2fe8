package kd.bos.lang;

/** Stand-in for the host platform's languages: the one a request context here speaks. */
public enum Lang {
    zh_CN;
}
