/*
 * Carries one content item as mutable fields: an int ID and TIPO, text fields, two date strings,
 * media and button strings, flags, a CURTIDAS count, the CURTIDO flag with its idCurtida, and
 * ID_CATEGORIA. It implements Serializable, and every field is a primitive or a String, so an
 * instance goes through Java serialization whole. Getters and setters store values unchecked.
 * toString renders every field for logs, and createCopy builds an independent duplicate, so both
 * must be updated whenever a field is added.
 */
package prideno.com.flapprototipo.bean;

import java.io.Serializable;

public class Conteudo implements Serializable {
    private int ID;
    private int TIPO;
    private String TITULO;
    private String DESCRICAO;
    /**
     * Both date fields are plain Strings with no parsing or format check, so ordering or comparing
     * them depends entirely on the text the caller supplies.
     */
    private String DATA_PUBLICAR;
    private String DATA;
    private boolean ATIVO;
    private String IMG_LINK;
    private String VIDEO_LINK;
    private String BTN_LINK;
    private String BTN_TEXT;
    private String BTN_COLOR;
    private boolean ENVIADO;
    /**
     * CURTIDAS, CURTIDO and idCurtida are separate fields that no method here keeps in step.
     * Setting CURTIDO does not change CURTIDAS, so callers must update each one themselves.
     */
    private int CURTIDAS;
    private boolean CURTIDO;
    private int idCurtida;
    private int ID_CATEGORIA;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getTIPO() {
        return TIPO;
    }

    public void setTIPO(int TIPO) {
        this.TIPO = TIPO;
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

    public String getDATA_PUBLICAR() {
        return DATA_PUBLICAR;
    }

    public void setDATA_PUBLICAR(String DATA_PUBLICAR) {
        this.DATA_PUBLICAR = DATA_PUBLICAR;
    }

    public String getDATA() {
        return DATA;
    }

    public void setDATA(String DATA) {
        this.DATA = DATA;
    }

    public boolean isATIVO() {
        return ATIVO;
    }

    public void setATIVO(boolean ATIVO) {
        this.ATIVO = ATIVO;
    }

    public String getIMG_LINK() {
        return IMG_LINK;
    }

    public void setIMG_LINK(String IMG_LINK) {
        this.IMG_LINK = IMG_LINK;
    }

    public String getVIDEO_LINK() {
        return VIDEO_LINK;
    }

    public void setVIDEO_LINK(String VIDEO_LINK) {
        this.VIDEO_LINK = VIDEO_LINK;
    }

    public String getBTN_LINK() {
        return BTN_LINK;
    }

    public void setBTN_LINK(String BTN_LINK) {
        this.BTN_LINK = BTN_LINK;
    }

    public String getBTN_TEXT() {
        return BTN_TEXT;
    }

    public void setBTN_TEXT(String BTN_TEXT) {
        this.BTN_TEXT = BTN_TEXT;
    }

    public String getBTN_COLOR() {
        return BTN_COLOR;
    }

    public void setBTN_COLOR(String BTN_COLOR) {
        this.BTN_COLOR = BTN_COLOR;
    }

    public boolean isENVIADO() {
        return ENVIADO;
    }

    public void setENVIADO(boolean ENVIADO) {
        this.ENVIADO = ENVIADO;
    }

    public int getCURTIDAS() {
        return CURTIDAS;
    }

    public void setCURTIDAS(int CURTIDAS) {
        this.CURTIDAS = CURTIDAS;
    }

    public boolean isCURTIDO() {
        return CURTIDO;
    }

    public void setCURTIDO(boolean CURTIDO) {
        this.CURTIDO = CURTIDO;
    }

    public int getIdCurtida() {
        return idCurtida;
    }

    public void setIdCurtida(int idCurtida) {
        this.idCurtida = idCurtida;
    }

    public int getID_CATEGORIA() {
        return ID_CATEGORIA;
    }

    public void setID_CATEGORIA(int ID_CATEGORIA) {
        this.ID_CATEGORIA = ID_CATEGORIA;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and primitives are not, and a null string
        // prints as 'null'. For ID 3 and TITULO "Oi" on an otherwise new object, the output starts
        // Conteudo{ID=3, TIPO=0, TITULO='Oi', DESCRICAO='null'.
        return "Conteudo{" +
                "ID=" + ID +
                ", TIPO=" + TIPO +
                ", TITULO='" + TITULO + '\'' +
                ", DESCRICAO='" + DESCRICAO + '\'' +
                ", DATA_PUBLICAR='" + DATA_PUBLICAR + '\'' +
                ", DATA='" + DATA + '\'' +
                ", ATIVO=" + ATIVO +
                ", IMG_LINK='" + IMG_LINK + '\'' +
                ", VIDEO_LINK='" + VIDEO_LINK + '\'' +
                ", BTN_LINK='" + BTN_LINK + '\'' +
                ", BTN_TEXT='" + BTN_TEXT + '\'' +
                ", BTN_COLOR='" + BTN_COLOR + '\'' +
                ", ENVIADO=" + ENVIADO +
                ", CURTIDAS=" + CURTIDAS +
                ", CURTIDO=" + CURTIDO +
                ", idCurtida=" + idCurtida +
                ", ID_CATEGORIA=" + ID_CATEGORIA +
                '}';
    }

    /**
     * Returns a new Conteudo with each of the 17 fields copied through its setter. The copy shares
     * the same String references, which is harmless because Strings are immutable, so later setter
     * calls on either object never affect the other.
     */
    public Conteudo createCopy(){
        Conteudo c = new Conteudo();
        c.setID(this.ID);
        c.setTIPO(this.TIPO);
        c.setTITULO(this.TITULO);
        c.setDESCRICAO(this.DESCRICAO);
        c.setDATA_PUBLICAR(this.DATA_PUBLICAR);
        c.setDATA(this.DATA);
        c.setATIVO(this.ATIVO);
        c.setIMG_LINK(this.IMG_LINK);
        c.setVIDEO_LINK(this.VIDEO_LINK);
        c.setBTN_LINK(this.BTN_LINK);
        c.setBTN_TEXT(this.BTN_TEXT);
        c.setBTN_COLOR(this.BTN_COLOR);
        c.setENVIADO(this.ENVIADO);
        c.setCURTIDAS(this.CURTIDAS);
        c.setCURTIDO(this.CURTIDO);
        c.setIdCurtida(this.idCurtida);
        c.setID_CATEGORIA(this.ID_CATEGORIA);

        return c;
    }
}
