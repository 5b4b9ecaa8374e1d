/*
 * Holds one Serializable user record: an int ID and ID_BONUS, the NOME, EMAIL, TIPO_ID_DEVICE and
 * TOKEN_PUSH strings, and an ATIVO flag. Each field has an unchecked getter and setter, and
 * toString lists every field.
 */
package prideno.com.flapprototipo.bean;

import java.io.Serializable;

public class Usuario implements Serializable {
    private int ID;
    /**
     * ID_BONUS is a bare int with no link to any object here. Its default is 0, and a caller can
     * also set 0, so nothing distinguishes unset from zero.
     */
    private int ID_BONUS;
    private String NOME;
    private String EMAIL;
    private String TIPO_ID_DEVICE;
    private String TOKEN_PUSH;
    private boolean ATIVO;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID_BONUS() {
        return ID_BONUS;
    }

    public void setID_BONUS(int ID_BONUS) {
        this.ID_BONUS = ID_BONUS;
    }

    public String getNOME() {
        return NOME;
    }

    public void setNOME(String NOME) {
        this.NOME = NOME;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public String getTIPO_ID_DEVICE() {
        return TIPO_ID_DEVICE;
    }

    public void setTIPO_ID_DEVICE(String TIPO_ID_DEVICE) {
        this.TIPO_ID_DEVICE = TIPO_ID_DEVICE;
    }

    public String getTOKEN_PUSH() {
        return TOKEN_PUSH;
    }

    public void setTOKEN_PUSH(String TOKEN_PUSH) {
        this.TOKEN_PUSH = TOKEN_PUSH;
    }

    public boolean isATIVO() {
        return ATIVO;
    }

    public void setATIVO(boolean ATIVO) {
        this.ATIVO = ATIVO;
    }


    @Override
    public String toString() {
        // Strings appear in single quotes and a null prints as 'null'. A new object, for example,
        // prints Usuario{ID=0, ID_BONUS=0, NOME='null', ... ATIVO=false}.
        return "Usuario{" +
                "ID=" + ID +
                ", ID_BONUS=" + ID_BONUS +
                ", NOME='" + NOME + '\'' +
                ", EMAIL='" + EMAIL + '\'' +
                ", TIPO_ID_DEVICE='" + TIPO_ID_DEVICE + '\'' +
                ", TOKEN_PUSH='" + TOKEN_PUSH + '\'' +
                ", ATIVO=" + ATIVO +
                '}';
    }
}
