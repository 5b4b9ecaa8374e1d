package prideno.com.flapprototipo.listener;

import prideno.com.flapprototipo.bean.Funcao;

import java.util.List;

/**
 * Receives the function list from FuncoesDAO; null means the request failed.
 */
public interface FuncoesListener {

    /**
     * Functions stores lista as given, null included.
     */
    void getFunctions(List<Funcao> lista);
}
