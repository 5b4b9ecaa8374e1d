package prideno.com.flapprototipo.bean;

/**
 * One resource link shown in the action bar menu; Gson fills the fields from the JSON keys of the
 * same names.
 */
public class Recurso {
    /**
     * Field names must match the JSON keys exactly, or Gson leaves them null.
     */
    private String TITULO;
    private String LINK;

    public String getTITULO() {
        return TITULO;
    }

    public void setTITULO(String TITULO) {
        this.TITULO = TITULO;
    }

    public String getLINK() {
        return LINK;
    }

    public void setLINK(String LINK) {
        this.LINK = LINK;
    }
}
