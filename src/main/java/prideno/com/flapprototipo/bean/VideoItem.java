package prideno.com.flapprototipo.bean;

/**
 * One video: its link and the id taken from the link's "v" parameter (null when absent).
 */
public class VideoItem {
    private String url;
    private String id;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
