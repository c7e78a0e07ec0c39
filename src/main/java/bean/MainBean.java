/*
 * Holds one main-screen item as six String fields, filled either through the six-argument
 * constructor or through the setters and read back unchanged by the getters; being Serializable
 * lets a whole instance be written out and read back.
 */
package bean;

import java.io.Serializable;

/**
 * 应用主界面数据模型
 */
public class MainBean  implements Serializable {
    /**
     * A fixed serial version keeps the stream identity stable; without it the JVM derives one from
     * the class shape, so any edit to the class would make previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = -6465237897027410019L;

    private String id;
    private String isVedio;
    private String imgPath;
    private String title;
    private String play_count;
    private String time;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getIsVedio() {
        return isVedio;
    }

    public void setIsVedio(String isVedio) {
        this.isVedio = isVedio;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlay_count() {
        return play_count;
    }

    public void setPlay_count(String play_count) {
        this.play_count = play_count;
    }
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    /**
     * Leaves every field null until its setter is called.
     */
    public MainBean() {
    }

    /**
     * Arguments are stored positionally as id, isVedio, imgPath, title, play_count, time; since
     * all six are String, a swapped argument compiles without error.
     */
    public MainBean(String id,String isVedio,String imgPath,String title,String play_count,String time) {
            super();
            this.id = id;
            this.isVedio = isVedio;
            this.imgPath = imgPath;
            this.title = title;
            this.play_count = play_count;
            this.time = time;
        }
}
