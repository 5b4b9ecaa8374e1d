/*
 * Holds one Serializable message record: an int ID, TITULO and DESCRICAO text, two date strings,
 * and the ATIVO and ENVIADO flags. It can be built empty and filled through setters, or filled all
 * at once by the seven-argument constructor. toString lists every field for logs.
 */
package prideno.com.flapprototipo.bean;

import java.io.Serializable;

public class Mensagem implements Serializable {
    private int ID;
    private String TITULO;
    private String DESCRICAO;
    private String DATA_PUBLICAR;
    private String DATA;
    private boolean ATIVO;
    private boolean ENVIADO;

    /**
     * Leaves ID 0, every String null and both flags false until the setters run.
     */
    public Mensagem() {
    }

    /**
     * Arguments are assigned in the order given with no checks, so null or empty strings are kept
     * as passed. The two date strings sit next to each other, as do the two booleans, so swapping
     * DATA_PUBLICAR and DATA or ATIVO and ENVIADO still compiles without error.
     */
    public Mensagem(int ID, String TITULO, String DESCRICAO, String DATA_PUBLICAR, String DATA, boolean ATIVO, boolean ENVIADO) {
        this.ID = ID;
        this.TITULO = TITULO;
        this.DESCRICAO = DESCRICAO;
        this.DATA_PUBLICAR = DATA_PUBLICAR;
        this.DATA = DATA;
        this.ATIVO = ATIVO;
        this.ENVIADO =ENVIADO;
    }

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

    public boolean isENVIADO() {
        return ENVIADO;
    }

    public void setENVIADO(boolean ENVIADO) {
        this.ENVIADO = ENVIADO;
    }

    @Override
    public String toString() {
        return "Mensagem{" +
                "ID=" + ID +
                ", TITULO='" + TITULO + '\'' +
                ", DESCRICAO='" + DESCRICAO + '\'' +
                ", DATA_PUBLICAR='" + DATA_PUBLICAR + '\'' +
                ", DATA='" + DATA + '\'' +
                ", ATIVO=" + ATIVO +
                ", ENVIADO=" + ENVIADO +
                '}';
    }
}
