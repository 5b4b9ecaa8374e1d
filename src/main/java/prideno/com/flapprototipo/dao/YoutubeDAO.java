/*
 * Performs three asynchronous reads through the shared WebComunication client, each reporting to a
 * DadosListener. The first reads the app's video list from the service's "/videos" path. The
 * second reads one video's title and thumbnail from YouTube's oEmbed endpoint. The third reads a
 * channel's subscriber count from the YouTube Data API. Each method returns at once. Only
 * getListaYoutube reports failures, as null; the other two leave the listener uncalled on network
 * or parse errors.
 */
package prideno.com.flapprototipo.dao;

import android.net.Uri;

import prideno.com.flapprototipo.bean.VideoItem;
import prideno.com.flapprototipo.listener.DadosListener;
import prideno.com.flapprototipo.utils.Utils;
import prideno.com.flapprototipo.utils.WebComunication;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeDAO {

	/**
	 * Request URL for getListaYoutube, rebuilt on every call.
	 */
	private StringBuilder urlGet = new StringBuilder();
	private WebComunication webComunication = WebComunication
			.getInstance();

	public YoutubeDAO() {

	}

	public void getListaYoutube(final DadosListener listener) {
		// Clearing first keeps a second call from appending a new URL onto the previous one.
		urlGet.setLength(0);
		urlGet.append(WebUrlAndId.getBaseWebServiceURL());
		urlGet.append("/videos");
		System.out.println("ENTRANDO NO LINK = " + urlGet.toString());
		try {
			webComunication.getRequestAsync(urlGet.toString(), new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					// A network failure yields null rather than an empty list.
					listener.getListaVideos(null);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// A null response produces no callback.
					if (response != null) {

						String resposta = response.body().string();
						try {
							final List<VideoItem> listaVideos = new ArrayList<VideoItem>();
							JSONObject obj = new JSONObject(resposta);
							JSONArray objArray = obj.getJSONArray("videos");

							for (int i = 0; i < objArray.length(); i++) {
								JSONObject o = objArray.getJSONObject(i);
								// Every element must have "link"; one missing link throws, and the
								// whole list is reported as null.
								String s = o.getString("link");
								final VideoItem vi = new VideoItem();
								vi.setUrl(s);
								// extraindo o id do parametro "v"
								String id = Utils.getValorDoParametro(s, "v");
								vi.setId(id);

								listaVideos.add(vi);
							}
							
							// An empty "videos" array gives an empty list.
							listener.getListaVideos(listaVideos);
						} catch (JSONException e) {
							listener.getListaVideos(null);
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
	 * Passes the video's title and thumbnail URL to listener.getDados only when the oEmbed reply
	 * parses and has both fields.
	 */
	public void getDadosVideo(String youtubeUrl, final DadosListener listener) {
		// youtubeUrl is encoded, so the parameters of its own query string stay inside "url".
		String url = "http://www.youtube.com/oembed?url="+Uri.encode(youtubeUrl)+"&format=json";
		try {
			// onFailure is empty, so on a network error the caller gets no callback.
			webComunication.getRequestAsync(url, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					// nada
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						String resposta = response.body().string();
						JSONObject obj = new JSONObject(resposta);
						// A missing "title" or "thumbnail_url" throws, and the error is only
						// printed.
						String title = obj.getString("title");
						String thumbnail_url = obj.getString("thumbnail_url");
						listener.getDados(title, thumbnail_url);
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
	 * Passes the channel's subscriber count to listener.getSubscribers; nothing is reported on
	 * failure.
	 */
	public void getSubscribers(final DadosListener listener) {
		String url = "https://www.googleapis.com/youtube/v3/channels?part=statistics&id=YOUR_CHANNEL_ID&key=YOUR_API_KEY";
		try {
			webComunication.getRequestAsync(url, new Callback() {

				@Override
				public void onFailure(Request request, IOException e) {
					//nada
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						String resposta = response.body().string();
						JSONObject obj = new JSONObject(resposta);
						// Reads only the first entry of "items". An empty array makes
						// getJSONObject(0) throw, so the listener is skipped. org.json's getInt
						// also accepts the count when it is sent as a numeric string.
						int subscriberCount = obj.getJSONArray("items").getJSONObject(0).getJSONObject("statistics").getInt("subscriberCount");
						listener.getSubscribers(subscriberCount);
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
