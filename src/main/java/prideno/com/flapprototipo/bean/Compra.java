package prideno.com.flapprototipo.bean;

/**
 * One purchase offer; Gson fills the fields from the JSON keys of the same names.
 */
public class Compra {
    /**
     * The upper-case names must match the JSON keys exactly. A renamed field stays 0 or null after
     * Gson parses.
     */
    private int ID;
    private String TITULO;
    private String LINK;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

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
