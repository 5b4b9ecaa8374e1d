/*
 * Holds the id, name, e-mail and status number of the user that LoginDAO hands to LoginListener
 * after a successful login. It is plain fields with getters and setters, with no checks.
 */
package prideno.com.flapprototipo.bean;

/**
 * The user returned by a successful login.
 */
public class UsuarioLogin {
    private int id;
    private String nome;
    private String email;
    private int situacao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }
}
