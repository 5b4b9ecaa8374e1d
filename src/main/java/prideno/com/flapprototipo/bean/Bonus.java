/*
 * Holds one record of display settings as mutable fields: TITULO and DESCRICAO text, two image
 * strings, button colour and text, a capture URL and type, and the PRINCIPAL and ATIVO flags.
 * Every field has a plain getter and setter with no checks, so any value, including null strings,
 * is stored as given. Unlike Conteudo, Mensagem and Usuario, it does not implement Serializable,
 * and it has no toString.
 */
package prideno.com.flapprototipo.bean;

public class Bonus {
    /**
     * There is no constructor, so a new Bonus starts with ID 0, null strings and false flags until
     * the setters run.
     */
    private int ID;
    private String TITULO;
    private String DESCRICAO;
    private String IMG_LOGO;
    private String IMG_BACKGROUND;
    /**
     * The colour is kept as a raw String with no format check; getBTN_COLOR returns whatever the
     * caller passed, unchanged.
     */
    private String BTN_COLOR;
    private String BTN_TEXT;
    private String URL_CAPTURA;
    private String TIPO_CAPTURA;
    /**
     * The two flags are independent booleans that start false. Nothing here ties PRINCIPAL to
     * ATIVO, so a Bonus can be PRINCIPAL while not ATIVO.
     */
    private boolean PRINCIPAL;
    private boolean ATIVO;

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

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public String getIMG_LOGO() {
        return IMG_LOGO;
    }

    public void setIMG_LOGO(String IMG_LOGO) {
        this.IMG_LOGO = IMG_LOGO;
    }

    public String getIMG_BACKGROUND() {
        return IMG_BACKGROUND;
    }

    public void setIMG_BACKGROUND(String IMG_BACKGROUND) {
        this.IMG_BACKGROUND = IMG_BACKGROUND;
    }

    public String getBTN_COLOR() {
        return BTN_COLOR;
    }

    public void setBTN_COLOR(String BTN_COLOR) {
        this.BTN_COLOR = BTN_COLOR;
    }

    public String getBTN_TEXT() {
        return BTN_TEXT;
    }

    public void setBTN_TEXT(String BTN_TEXT) {
        this.BTN_TEXT = BTN_TEXT;
    }

    public String getURL_CAPTURA() {
        return URL_CAPTURA;
    }

    public void setURL_CAPTURA(String URL_CAPTURA) {
        this.URL_CAPTURA = URL_CAPTURA;
    }

    public String getTIPO_CAPTURA() {
        return TIPO_CAPTURA;
    }

    public void setTIPO_CAPTURA(String TIPO_CAPTURA) {
        this.TIPO_CAPTURA = TIPO_CAPTURA;
    }

    public boolean isPRINCIPAL() {
        return PRINCIPAL;
    }

    public void setPRINCIPAL(boolean PRINCIPAL) {
        this.PRINCIPAL = PRINCIPAL;
    }

    public boolean isATIVO() {
        return ATIVO;
    }

    public void setATIVO(boolean ATIVO) {
        this.ATIVO = ATIVO;
    }
}
