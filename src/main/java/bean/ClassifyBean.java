/*
 * Holds one category's id, name and video flag as strings, and is Serializable so that it can be
 * put into an Intent or Bundle extra.
 */
package bean;

import java.io.Serializable;

/**
 * 分类
 */
public class ClassifyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String isVedio;

    public ClassifyBean(String id, String name, String isVedio) {
        this.id = id;
        this.name = name;
        this.isVedio = isVedio;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
