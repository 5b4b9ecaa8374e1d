/*
 * Holds one configurable record: two int identifiers, NOME and DESCRICAO text, an ATIVO flag, a
 * JSONObject of settings, a SENHA_GERAL string with its HAS_SENHA_GERAL flag, and two ADMOB
 * strings. All accessors are plain getters and setters with no checks. toString renders every
 * field, and shows the JSON in JSONObject's own text form.
 */
package prideno.com.flapprototipo.bean;

import org.json.JSONObject;

public class Funcao {
    private int ID;
    /**
     * ID and ID_FUNCAO are separate ints, both 0 until set, and nothing here relates one to the
     * other.
     */
    private int ID_FUNCAO;
    private String NOME;
    private String DESCRICAO;
    private boolean ATIVO;
    /**
     * getCONFIGURACAO returns this same JSONObject, not a copy, so a caller that calls put on it
     * changes this Funcao's settings. It stays null until set, and toString then prints
     * CONFIGURACAO=null.
     */
    private JSONObject CONFIGURACAO;
    /**
     * HAS_SENHA_GERAL is set on its own and is not derived from SENHA_GERAL. The flag and the
     * string can therefore disagree unless the caller sets both.
     */
    private boolean HAS_SENHA_GERAL;
    private String SENHA_GERAL;
    private String ADMOB_ANDROID;
    private String ADMOB_IOS;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public boolean isHAS_SENHA_GERAL() {
        return HAS_SENHA_GERAL;
    }

    public void setHAS_SENHA_GERAL(boolean HAS_SENHA_GERAL) {
        this.HAS_SENHA_GERAL = HAS_SENHA_GERAL;
    }

    public String getSENHA_GERAL() {
        return SENHA_GERAL;
    }

    public void setSENHA_GERAL(String SENHA_GERAL) {
        this.SENHA_GERAL = SENHA_GERAL;
    }

    public String getADMOB_ANDROID() {
        return ADMOB_ANDROID;
    }

    public void setADMOB_ANDROID(String ADMOB_ANDROID) {
        this.ADMOB_ANDROID = ADMOB_ANDROID;
    }

    public String getADMOB_IOS() {
        return ADMOB_IOS;
    }

    public void setADMOB_IOS(String ADMOB_IOS) {
        this.ADMOB_IOS = ADMOB_IOS;
    }

    public JSONObject getCONFIGURACAO() {
        return CONFIGURACAO;
    }

    public void setCONFIGURACAO(JSONObject CONFIGURACAO) {
        this.CONFIGURACAO = CONFIGURACAO;
    }

    public int getID_FUNCAO() {
        return ID_FUNCAO;
    }

    public void setID_FUNCAO(int ID_FUNCAO) {
        this.ID_FUNCAO = ID_FUNCAO;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public String getDESCRICAO() {
        return DESCRICAO;
    }

    public void setDESCRICAO(String DESCRICAO) {
        this.DESCRICAO = DESCRICAO;
    }

    public boolean isATIVO() {
        return ATIVO;
    }

    public void setATIVO(boolean ATIVO) {
        this.ATIVO = ATIVO;
    }

    @Override
    public String toString() {
        return "Funcao{" +
                "ID=" + ID +
                ", ID_FUNCAO=" + ID_FUNCAO +
                ", NOME='" + NOME + '\'' +
                ", DESCRICAO='" + DESCRICAO + '\'' +
                ", ATIVO=" + ATIVO +
                ", CONFIGURACAO=" + CONFIGURACAO +
                ", HAS_SENHA_GERAL=" + HAS_SENHA_GERAL +
                ", SENHA_GERAL='" + SENHA_GERAL + '\'' +
                ", ADMOB_ANDROID='" + ADMOB_ANDROID + '\'' +
                ", ADMOB_IOS='" + ADMOB_IOS + '\'' +
                '}';
    }
}
