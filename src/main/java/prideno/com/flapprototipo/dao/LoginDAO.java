/*
 * Logs a user in against the web service's "applogin" endpoint with an asynchronous form POST
 * through the shared WebComunication client. The JSON "error" flag chooses the branch. On an error
 * the server's "message" is passed on. Otherwise a UsuarioLogin is filled from id, nome, email and
 * situacao, and "nome" is sent as the message. Network failures and unparsable or incomplete JSON
 * both report true with the same fixed connection message.
 */
package prideno.com.flapprototipo.dao;

import android.content.ContentValues;

import prideno.com.flapprototipo.bean.UsuarioLogin;
import prideno.com.flapprototipo.listener.LoginListener;
import prideno.com.flapprototipo.utils.WebComunication;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the email and password as form fields and reports the outcome through LoginListener as
 * (error, message, user).
 */
public class LoginDAO {
	/**
	 * URL built by tryLogin from the base service URL plus "applogin".
	 */
	private StringBuilder urlGet = new StringBuilder();
	private WebComunication webComunication = WebComunication.getInstance();

	public LoginDAO() {

	}

	public void tryLogin(String login, String senha,
			final LoginListener listener) {
		urlGet.append(WebUrlAndId.getBaseWebServiceURL());
		urlGet.append("applogin");
		System.out.println("ENTRANDO NO LINK = " + urlGet.toString());
		// The form fields are sent under the keys "email" and "senha" as the POST body.
		ContentValues cv = new ContentValues();
		cv.put("email", login);
		cv.put("senha", senha);

		try {
			webComunication.postFormParametersAsync(urlGet.toString(), cv,
					new Callback() {

						@Override
						public void onResponse(Response response)
								throws IOException {
							// The body is read once into a string before parsing.
							String resposta = response.body().string();
							System.out.println("RESPOSTA: " + resposta);
							try {
								JSONObject jsonObject = new JSONObject(resposta);
								// getBoolean throws when "error" is absent, which ends in the
								// catch and reports the connection message.
								if (jsonObject.getBoolean("error")) {
									// LOGIN ERRADO, NAO PERMITIR
									listener.tryLogin(
											true,
											jsonObject.getString("message"),
											null);
								} else {
									// Each getter below throws on a missing field, so a success
									// reply lacking id, nome, email or situacao is reported as a
									// connection failure.
									UsuarioLogin user = new UsuarioLogin();
									user.setId(jsonObject.getInt("id"));
									user.setNome(jsonObject.getString("nome"));
									user.setEmail(jsonObject.getString("email"));
									user.setSituacao(jsonObject
											.getInt("situacao"));
									// TUDO CERTO PERMITIR
									listener.tryLogin(false,
											jsonObject.getString("nome"), user);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								listener.tryLogin(
										true,
										"Não foi possível conectar ao servidor, verifique sua conexão com a internet e tente novamente.",
										null);
							}
						}

						@Override
						public void onFailure(Request request, IOException e) {
							listener.tryLogin(
									true,
									"Não foi possível conectar ao servidor, verifique sua conexão com a internet e tente novamente.",
									null);
						}
					});
		} catch (IOException e) {
			// If the request cannot be started, the exception is only printed and the listener
			// hears nothing.
			e.printStackTrace();
		}
	}

}
