package prideno.com.flapprototipo.bean;

/**
 * One feed category; Gson fills the fields from the JSON keys of the same names.
 */
public class Categoria {
    /**
     * Field names are the JSON keys. Renaming one leaves it at 0 or null after parsing.
     */
    private int ID;
    private String DESCRICAO;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }
}
