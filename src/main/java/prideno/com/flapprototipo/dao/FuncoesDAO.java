/*
 * Fetches the app's list of functions from the web service's "appfuncoes" endpoint with an
 * authenticated asynchronous GET, and hands the result to a FuncoesListener. Each element of the
 * JSON "FUNCOES" array is mapped to a Funcao with Gson, and its nested "CONFIGURACAO" object is
 * then attached as a raw JSONObject. The listener is called from the HTTP client's callback
 * thread. It receives null on a network failure or a JSON error.
 */
package prideno.com.flapprototipo.dao;

import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.listener.FuncoesListener;
import prideno.com.flapprototipo.utils.WebComunication;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncoesDAO {

    /**
     * Holds the request URL, built in getFuncoes from the base service URL followed by the
     * "appfuncoes" path.
     */
    private StringBuilder urlGet = new StringBuilder();
    /**
     * Shared client singleton through which the request is sent.
     */
    private WebComunication wc = WebComunication.getInstance();

    public FuncoesDAO() {


    }

    /**
     * Returns as soon as the request is queued; the outcome arrives later through
     * listener.getFunctions.
     */
    public void getFuncoes(final FuncoesListener listener) {
        urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        urlGet.append("appfuncoes");
        System.out.println("ENTRANDO NO LINK = " + urlGet.toString());

        try {
            wc.getRequestAsyncWithAuth(urlGet.toString(), new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure gives null rather than an empty list, so a caller can tell
                    // failure apart from having no functions.
                    listener.getFunctions(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // When the response is null the listener is not called at all.
                    if (response != null) {

                        // The body can be read only once, so it is read into a string before
                        // parsing.
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA FUNC = " + resposta);
                        Gson gson = new Gson();

                        try {
                            List<Funcao> lista = new ArrayList<>();
                            JSONObject obj = new JSONObject(resposta);
                            // If "FUNCOES" is missing, getJSONArray throws and the catch below
                            // reports null.
                            JSONArray objArray = obj.getJSONArray("FUNCOES");

                            for (int i = 0; i < objArray.length(); i++) {
                                JSONObject o = objArray.getJSONObject(i);
                                Funcao funcao = gson.fromJson(o.toString(), Funcao.class);
                                // CONFIGURACAO is taken from the org.json object instead of Gson,
                                // so Funcao keeps it as a JSONObject. A single element without it
                                // throws and fails the whole list.
                                funcao.setCONFIGURACAO(o.getJSONObject("CONFIGURACAO"));
                                lista.add(funcao);
                            }

                            // An empty "FUNCOES" array gives an empty list, not null.
                            listener.getFunctions(lista);
                        } catch (JSONException e) {
                            listener.getFunctions(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A failure to start the request is only printed, and the listener is never called in
            // that case.
            e.printStackTrace();
        }
    }
}
