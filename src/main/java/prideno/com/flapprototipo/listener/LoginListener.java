package prideno.com.flapprototipo.listener;

import prideno.com.flapprototipo.bean.UsuarioLogin;

/**
 * Outcome of LoginDAO.tryLogin: on error the message explains it and user is null; otherwise the
 * message is the user's name.
 */
public interface LoginListener {

    /**
     * Runs on an OkHttp worker thread. Post to the UI thread before touching views.
     */
    void tryLogin(boolean error, String message, UsuarioLogin user);
}
