/*
 * Fetches app data from a JSON web service and posts user actions back, reporting results
 * asynchronously through a BeanListener. Each method appends its path to the base service URL in
 * urlGet, sends an authenticated GET or a form POST through the shared WebComunication, and in the
 * callback turns the answer into beans with Gson. Most callbacks hand the listener null, 0 or
 * false when the request fails or the JSON lacks the expected keys. Only getConteudo caches: it
 * stores the last successful body in Realm under id 1 and replays it when the network fails. Likes
 * and marking of liked contents use the "user_id" saved in default SharedPreferences.
 */
package prideno.com.flapprototipo.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Compra;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.JSonSave;
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.bean.Usuario;
import prideno.com.flapprototipo.listener.BeanListener;
import prideno.com.flapprototipo.utils.WebComunication;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks run on the HTTP client's worker thread, so every listener method is called off the UI
 * thread.
 */
public class ConteudoDAO {

    /**
     * Request URL built by appending; only the constructor and postEmail start it empty, so on a
     * fresh instance it reads base URL plus one path.
     */
    private StringBuilder urlGet;
    private WebComunication webComunication;

    /**
     * Every instance shares the single WebComunication from getInstance.
     */
    public ConteudoDAO() {
        this.urlGet = new StringBuilder();
        webComunication = WebComunication.getInstance();
    }

    /**
     * Asks the service for the current user id and hands it to listener.getUserId.
     */
    public void getUserId(final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("usuario");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            // An IOException thrown while starting the request is only printed, and then the
            // listener is never called.
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Failure reports user id 0, and so does an answer without ID_OBJECT.
                    listener.getUserId(0);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A null response calls nothing on the listener.
                    if (response != null) {
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA = " + resposta);
                        // As in the usuario answer of postEmail, the user id comes as ID_OBJECT.
                        try {
                            listener.getUserId(new JSONObject(resposta).getInt("ID_OBJECT"));
                        } catch (JSONException e) {
                            listener.getUserId(0);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads contents, categories, resources and the first function, and falls back to the cached
     * body when the network fails. context must be an Activity, because the no-cache branch casts
     * it to show a Toast.
     */
    public void getConteudo(final Context context, final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("conteudo");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Opened on the callback thread and closed at the end of this method, after
                    // responseRequest has used and closed its own instance.
                    Realm realm = Realm.getDefaultInstance();
                    JSonSave jSonSave = realm.where(JSonSave.class).equalTo("id", 1).findFirst();

                    // A cached body is parsed exactly like a fresh one, including writing it back
                    // to the cache.
                    if (jSonSave != null) {
                        responseRequest(jSonSave.getContent());
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Não há conexão com a internet!", Toast.LENGTH_LONG).show();
                            }
                        });
                        // With no cached content the listener gets all nulls, once.
                        listener.getListConteudo(null, null, null, null);
                    }
                    realm.close();
                }

                // Caches the raw response before parsing it. The cache is written even if parsing
                // then fails, so that body is replayed on the next network failure; only success
                // answers get here from the network.
                private void responseRequest(String resposta) {
                    // Read here so each content can be compared with the saved user id while
                    // parsing.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    Realm realm = Realm.getDefaultInstance();
                    // Find-or-create inside one transaction keeps a single cache row with id 1;
                    // each success overwrites its content.
                    realm.beginTransaction();
                    JSonSave jSonSave = realm.where(JSonSave.class).equalTo("id", 1).findFirst();
                    if (jSonSave == null) {
                        jSonSave = realm.createObject(JSonSave.class);
                    }
                    jSonSave.setId(1);
                    jSonSave.setContent("CONTEUDO");
                    jSonSave.setContent(resposta);
                    realm.commitTransaction();
                    realm.close();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    try {
                        // Any missing CONTEUDO, CATEGORIA, RECURSO or FUNCOES array throws
                        // JSONException, and the listener then gets all nulls, even if earlier
                        // lists parsed.
                        List<Conteudo> listaConteudo = new ArrayList<Conteudo>();
                        JSONObject jsonObject = new JSONObject(resposta);
                        JSONArray array = jsonObject.getJSONArray("CONTEUDO");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject objArray = array.getJSONObject(i);
                            Conteudo obj = gson.fromJson(objArray.toString(), Conteudo.class);
                            try {
                                // Likes sit in the first RECORD_ITEM entry under CURTIDA. If
                                // either is missing the inner catch keeps the content with its
                                // like fields as Gson set them, and it is still added.
                                JSONArray record_item = objArray.getJSONArray("RECORD_ITEM");
                                JSONObject capsulaArray = record_item.getJSONObject(0);
                                JSONArray curtidaArray = capsulaArray.getJSONArray("CURTIDA");
                                int curtidas = curtidaArray.length();
                                // The like count is the array length, e.g. three CURTIDA entries
                                // give CURTIDAS 3.
                                obj.setCURTIDAS(curtidas);

                                int user_id = sharedPref.getInt("user_id", 0);
                                // Stops at the first like from the saved user. Example: user_id 7
                                // with CURTIDA entries whose ID_USUARIO values are 3, 7 and 9, and
                                // whose ID is 42 on the second, gives CURTIDO true and idCurtida
                                // 42. With no match CURTIDO keeps the Gson value.
                                for (int j = 0; j < curtidas; j++) {
                                    JSONObject jsonObjectCurtida = curtidaArray.getJSONObject(j);
                                    int id_usuario = jsonObjectCurtida.getInt("ID_USUARIO");
                                    if (id_usuario == user_id) {
                                        obj.setCURTIDO(true);
                                        obj.setIdCurtida(jsonObjectCurtida.getInt("ID"));
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listaConteudo.add(obj);
                        }
                        JSONArray arrayCategoria = jsonObject.getJSONArray("CATEGORIA");
                        List<Categoria> listaCategoria = new ArrayList<Categoria>();
                        for (int i = 0; i < arrayCategoria.length(); i++) {
                            JSONObject objJSonCategoria = arrayCategoria.getJSONObject(i);
                            Categoria objCategoria = gson.fromJson(objJSonCategoria.toString(), Categoria.class);
                            listaCategoria.add(objCategoria);
                        }
                        JSONArray arrayRecurso = jsonObject.getJSONArray("RECURSO");
                        List<Recurso> listaRecurso = new ArrayList<Recurso>();
                        for (int i = 0; i < arrayRecurso.length(); i++) {
                            JSONObject objJSonRecurso = arrayRecurso.getJSONObject(i);
                            Recurso objRecurso = gson.fromJson(objJSonRecurso.toString(), Recurso.class);
                            listaRecurso.add(objRecurso);
                        }

                        // Only the first FUNCOES element is used; an empty array leaves objFuncao
                        // null while the lists are still delivered.
                        Funcao objFuncao = null;
                        if (jsonObject.getJSONArray("FUNCOES").length() > 0) {
                            String funcoesJSON = jsonObject.getJSONArray("FUNCOES").get(0).toString();
                            objFuncao = gson.fromJson(funcoesJSON, Funcao.class);
                        }
                        listener.getListConteudo(listaConteudo, listaCategoria, listaRecurso, objFuncao);
                    } catch (JSONException e) {
                        listener.getListConteudo(null, null, null, null);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Only a success answer is cached and parsed; an error status keeps the cached
                    // content and gives the listener all nulls.
                    if (response != null) {
                        String resposta = response.body().string();

                        System.out.println("RESPOSTA = " + resposta);
                        // The body is read before the status is checked, so it is consumed in both
                        // branches.
                        if (response.isSuccessful()) {
                            responseRequest(resposta);
                        } else {
                            listener.getListConteudo(null, null, null, null);
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the bonus list; every parsed bonus is set active whatever the answer holds.
     */
    public void getBonus(final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("bonus");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    listener.getListBonus(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The HTTP status is not checked. An error body without a "BONUS" array fails
                    // parsing and gives null.
                    if (response != null) {
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA = " + resposta);
                        Gson gson = new Gson();
                        try {
                            List<Bonus> lista = new ArrayList<Bonus>();
                            JSONObject object = new JSONObject(resposta);
                            JSONArray array = object.getJSONArray("BONUS");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objArray = array.getJSONObject(i);
                                Bonus obj = gson.fromJson(objArray.toString(), Bonus.class);
                                obj.setATIVO(true);
                                lista.add(obj);
                            }
                            listener.getListBonus(lista);
                        } catch (JSONException e) {
                            listener.getListBonus(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads bonuses from "bonusprincipal" and sets each one's PRINCIPAL from the text flag in the
     * JSON.
     */
    public void getBonusPrincipal(final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("bonusprincipal");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    listener.getListBonus(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response != null) {
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA = " + resposta);
                        Gson gson = new Gson();
                        try {
                            List<Bonus> lista = new ArrayList<Bonus>();
                            JSONObject object = new JSONObject(resposta);
                            JSONArray array = object.getJSONArray("BONUS");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objArray = array.getJSONObject(i);
                                Bonus obj = gson.fromJson(objArray.toString(), Bonus.class);
                                // True only for exactly "S"; any other value gives false, and a
                                // missing key throws JSONException, which makes the whole list
                                // null.
                                obj.setPRINCIPAL(objArray.getString("PRINCIPAL").equals("S"));
                                lista.add(obj);
                            }
                            listener.getListBonus(lista);
                        } catch (JSONException e) {
                            listener.getListBonus(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads messages and sets each one active, as getBonus does for bonuses.
     */
    public void getMensagem(final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("mensagem");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    listener.getListMensagem(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response != null) {
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA = " + resposta);
                        Gson gson = new Gson();
                        try {
                            List<Mensagem> lista = new ArrayList<Mensagem>();
                            JSONObject object = new JSONObject(resposta);
                            JSONArray array = object.getJSONArray("MENSAGEM");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objArray = array.getJSONObject(i);
                                Mensagem obj = gson.fromJson(objArray.toString(), Mensagem.class);
                                obj.setATIVO(true);
                                lista.add(obj);
                            }
                            listener.getListMensagem(lista);
                        } catch (JSONException e) {
                            listener.getListMensagem(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads purchases; each "COMPRA" element is mapped by Gson with no extra fields set.
     */
    public void getCompra(final BeanListener listener) {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("compra");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        try {
            webComunication.getRequestAsyncWithAuth(this.urlGet.toString(), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    listener.getListCompra(null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response != null) {
                        String resposta = response.body().string();
                        System.out.println("RESPOSTA = " + resposta);
                        Gson gson = new Gson();
                        try {
                            List<Compra> lista = new ArrayList<Compra>();
                            JSONObject object = new JSONObject(resposta);
                            JSONArray array = object.getJSONArray("COMPRA");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objArray = array.getJSONObject(i);
                                Compra obj = gson.fromJson(objArray.toString(), Compra.class);
                                lista.add(obj);
                            }
                            listener.getListCompra(lista);
                        } catch (JSONException e) {
                            listener.getListCompra(null);
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's e-mail record to "email/" and also to "usuario", through two independent
     * requests. The listener gets getResponseEmail from the first and getUserId from the second,
     * in whichever order the answers arrive. The JSONException is thrown only while building the
     * envelope, before any request starts.
     */
    public void postEmail(Usuario usuario, final BeanListener listener) throws JSONException {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("email/");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        Gson gson = new Gson();
        // Gson field names of Usuario become the keys inside RECORD.
        String json = gson.toJson(usuario);

        // Envelope read by the service: record type, action, key field, the record itself and an
        // empty list of child records.
        JSONObject jCapsula = new JSONObject();
        jCapsula.put("OBJECT", "EMAIL");
        jCapsula.put("ACTION", "INSERT");
        jCapsula.put("KEY", "ID");
        jCapsula.put("RECORD", new JSONObject(json));
        jCapsula.put("RECORD_ITEM", new JSONArray());

        System.out.println("JSON CRIADO = " + jCapsula.toString());

        ContentValues parameters = new ContentValues();
        // The whole envelope travels as text in the single form field "OBJECT".
        parameters.put("OBJECT", jCapsula.toString());
        try {
            webComunication.postFormParametersAsync(this.urlGet.toString(), parameters, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("ERRO", "Erro ao enviar o token!");
                    listener.getResponseEmail(false, null);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read without a null check on response, unlike the GET methods.
                    String s = response.body().string();
                    System.out.println("RESPOSTA TOKEN = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Sent only when the status is a success; a body that is not JSON is a
                        // failure too.
                        listener.getResponseEmail(response.isSuccessful(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.getResponseEmail(false, null);
                    }
                }
            });

            // Reset so the second URL is base plus "usuario" and not appended to the "email/" URL.
            // The first request already has its URL, since toString() was evaluated when it was
            // sent.
            this.urlGet = new StringBuilder();
            this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
            this.urlGet.append("usuario");

            // The same "OBJECT" parameters go to "usuario". A failure or an answer without
            // ID_OBJECT is only logged, and getUserId is not called.
            webComunication.postFormParametersAsync(this.urlGet.toString(), parameters, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("ERRO", "Erro ao enviar o token!");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = response.body().string();
                    System.out.println("RESPOSTA TOKEN = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int idObject = jsonObject.getInt("ID_OBJECT");
                        listener.getUserId(idObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts a like or an unlike for conteudo under the saved user id. act is used only to read
     * preferences.
     */
    public void sendCurtida(Activity act, final Conteudo conteudo, boolean curtir, final BeanListener listener) throws JSONException {
        this.urlGet.append(WebUrlAndId.getBaseWebServiceURL());
        this.urlGet.append("curtida");

        System.out.println("ENTRANDO NO LINK = " + this.urlGet.toString());

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
        // 0 when no id was saved, and that 0 is then sent as ID_USUARIO.
        int user_id = sharedPref.getInt("user_id", 0);

        JSONObject obj = new JSONObject();
        // A new like sends ID 0; an unlike sends the stored idCurtida so the service can find that
        // like. It is marked inactive through ATIVO "N", still under ACTION INSERT.
        obj.put("ID", (curtir) ? 0 : conteudo.getIdCurtida());
        obj.put("ID_CONTEUDO", conteudo.getID());
        // DATA is sent empty.
        obj.put("DATA", "");
        obj.put("ID_USUARIO", user_id);
        obj.put("ATIVO", (curtir) ? "S" : "N");

        JSONObject jCapsula = new JSONObject();
        jCapsula.put("OBJECT", "CURTIDA");
        jCapsula.put("ACTION", "INSERT");
        jCapsula.put("KEY", "ID");
        jCapsula.put("RECORD", obj);
        jCapsula.put("RECORD_ITEM", new JSONArray());

        System.out.println("JSON CRIADO = " + jCapsula.toString());

        ContentValues parameters = new ContentValues();
        parameters.put("OBJECT", jCapsula.toString());
        try {
            // On failure the error is only logged and the listener is not called.
            webComunication.postFormParametersAsync(this.urlGet.toString(), parameters, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.e("ERRO", "Erro ao enviar o token!");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String s = response.body().string();
                    System.out.println("RESPOSTA TOKEN = " + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int id_object = jsonObject.getInt("ID_OBJECT");
                        // Always reports true with the returned ID_OBJECT, for likes and unlikes
                        // alike. A body without ID_OBJECT is only printed, and getCurtir is not
                        // called.
                        listener.getCurtir(true, id_object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
