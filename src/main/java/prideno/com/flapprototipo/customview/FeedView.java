/*
 * Binds one piece of content to the widgets of a feed item or of its detail screen. The caller
 * hands the item's views to separate load methods for the icon, title, text, call-to-action
 * button, image or video thumbnail, like count and like bar. The fullView flag tells the detail
 * screen apart from the list; in the list, taps open the detail activity with the content as a
 * serializable extra. A video gets its thumbnail from an asynchronous lookup and opens in a player
 * activity by its v parameter. Likes change the shown count and the content object at once, then
 * are sent through the data layer.
 */
package prideno.com.flapprototipo.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.act.FragmentYoutubeActivity;
import prideno.com.flapprototipo.act.ViewrzinActivity;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.dao.YoutubeDAO;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.listener.DadosAdapter;
import prideno.com.flapprototipo.utils.HtmlUtils;
import prideno.com.flapprototipo.utils.ImageLoader;
import prideno.com.flapprototipo.utils.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;
import com.like.OnLikeListener;

import org.json.JSONException;

public class FeedView {

    /**
     * Static, so it is shared by every FeedView instance.
     */
    private static long timeStarted = 0;

    private boolean listMode = false;
    private Activity activity;

    public FeedView(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    /**
     * Type 1 shows the image icon, type 2 the video icon, and any other value the message icon.
     * Only outside the full view does a tap open the detail screen for this content.
     */
    public void loadIconType(final Conteudo conteudo, ImageView ico, MaterialRippleLayout rippleView, boolean fullView){
        switch (conteudo.getTIPO()){
            case 1:
                ico.setImageResource(R.drawable.ico_img);
                break;
            case 2:
                ico.setImageResource(R.drawable.ico_vid);
                break;
            default:
                ico.setImageResource(R.drawable.ico_msg);
                break;
        }
        if(!fullView){
            rippleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ViewrzinActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("conteudo", conteudo);
                    intent.putExtras(b);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Moves the image block out of its current parent into the description row. The removal must
     * come first, because a view that still has a parent cannot be added elsewhere. Non-message
     * items get a fixed 260-pixel height with weight 1.8. Type 3 hides the block.
     */
    public void setListMode(boolean listMode, final Conteudo conteudo, LinearLayout layoutDescCompleta, RelativeLayout layoutImgs, TextView tvDesc, SimpleDraweeView draweeView){
        this.listMode = listMode;
        ViewGroup parent = (ViewGroup) layoutImgs.getParent();
        parent.removeView(layoutImgs);
        layoutDescCompleta.addView(layoutImgs);
        LinearLayout.LayoutParams lpImg = null;
        int imgSize = 260;
        // type 3 is a text-only message, so the image area is hidden
        if(conteudo.getTIPO() != 3){
            lpImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, imgSize);
            lpImg.weight = 1.8f;
            layoutImgs.setLayoutParams(lpImg);

        }else{
            lpImg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutImgs.setVisibility(View.GONE);
            layoutImgs.setLayoutParams(lpImg);
        }
    }

    public void loadTitulo(Conteudo conteudo, TextView tvTitulo) {
        tvTitulo.setVisibility(View.VISIBLE);
        // spannar renders the title's HTML tags, so the raw markup is never shown.
        tvTitulo.setText(spannar(conteudo.getTITULO()));
        tvTitulo.setLinkTextColor(Color.BLUE);
    }

    /**
     * The button appears only when the link is non-null and not blank; otherwise it is hidden so a
     * recycled view keeps no old button. A tap logs the call-to-action with the content id as
     * text, then opens the link.
     */
    public void loadButton(final Conteudo conteudo, final Activity activity, Button btnLink){
        if(conteudo.getBTN_LINK() != null && !conteudo.getBTN_LINK().trim().equals("")) {
            btnLink.setVisibility(View.VISIBLE);
            btnLink.setText(conteudo.getBTN_TEXT());
            btnLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsDAO analyticsDAO = new AnalyticsDAO(activity);
                    analyticsDAO.postCallToActionClick("" + conteudo.getID(), conteudo.getTITULO());
                    System.out.println("ABRINDO = " + conteudo.getBTN_LINK());
                    Utils.openWeb(activity, conteudo.getBTN_LINK());
                }
            });
        }else{
            btnLink.setVisibility(View.GONE);
        }
    }

    /**
     * Uses no image getter, so images in the HTML are not loaded, and passes HtmlUtils as the
     * handler for tags that Html does not know.
     */
    private SpannableString spannar(String texto){
        return new SpannableString(Html.fromHtml(texto, null, new HtmlUtils()));
    }

    /**
     * The text stays invisible while it is set up and becomes visible at the end. A description
     * that is blank after trimming hides the view entirely; getDESCRICAO must not be null.
     */
    public void loadText(final Conteudo conteudo, final Activity activity, final boolean fullView, final TextView tvDescricao, final View continuarLendo){
        tvDescricao.setVisibility(View.INVISIBLE);
        if(conteudo.getDESCRICAO().trim().equals("")){
            tvDescricao.setVisibility(View.GONE);
        }else{
            if(!fullView) {
                // In the list the text is capped at five lines, and the continue-reading link
                // opens the same detail screen as the icon.
                tvDescricao.setMaxLines(5);
            }
            tvDescricao.setText(spannar(conteudo.getDESCRICAO()));
            tvDescricao.setLinkTextColor(Color.BLUE);
            tvDescricao.setMovementMethod(LinkMovementMethod.getInstance());
            if (fullView) {
                continuarLendo.setVisibility(View.GONE);
            } else {
                continuarLendo.setVisibility(View.VISIBLE);
                continuarLendo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ViewrzinActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("conteudo", conteudo);
                        intent.putExtras(b);
                        activity.startActivity(intent);
                    }
                });
                // Posted so the check runs after layout. canScrollVertically(1) is true only when
                // the text is longer than the five shown lines, and only then does the
                // continue-reading link stay visible.
                tvDescricao.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean canScroll = tvDescricao.canScrollVertically(1);
                        if (canScroll) {
                            tvDescricao.setMaxLines(5);
                            continuarLendo.setVisibility(View.VISIBLE);
                        } else {
                            continuarLendo.setVisibility(View.GONE);
                        }
                    }
                });
            }
            tvDescricao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets a recycled item: the old click handler is removed and the image and play icon are
     * hidden.
     */
    public void clearImage(SimpleDraweeView draweeView, ImageView ivPlay, MaterialRippleLayout rippleView){
        // The listener is cleared first so a recycled item cannot open the previous content. The
        // image views may be null and are then skipped.
        rippleView.setOnClickListener(null);
        if(draweeView != null) {
            draweeView.setVisibility(View.GONE);
        }
        if(ivPlay != null) {
            ivPlay.setVisibility(View.GONE);
        }
    }

    public void loadImagem(final Conteudo conteudo, SimpleDraweeView draweeView){
        // The image view becomes visible even when the link is null or empty; in that case no load
        // starts.
        draweeView.setVisibility(View.VISIBLE);
        if(conteudo.getIMG_LINK() != null && !conteudo.getIMG_LINK().equals("")){
            ImageLoader.loadImagemFresco(draweeView, conteudo.getIMG_LINK());
        }
    }

    /**
     * Shows the thumbnail and play icon first, then starts the YouTube lookup, then runs the video
     * analytics step.
     */
    public void loadVideo(final Conteudo conteudo, final Activity activity, SimpleDraweeView draweeView, ImageView ivPlay, MaterialRippleLayout rippleView){
        draweeView.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);

        loadYoutubeDados(conteudo, activity, draweeView, ivPlay, rippleView);

        sendTimeVideoAnalytics(conteudo);

    }

    public void loadYoutubeDados(final Conteudo conteudo, final Activity activity, final SimpleDraweeView ivImage, final ImageView ivPlay, MaterialRippleLayout rippleView){
        rippleView.setRippleDuration(100);
        // strip the playlist part from the video link
        if(conteudo.getVIDEO_LINK().contains("list=")){
            int indexOfV = conteudo.getVIDEO_LINK().indexOf("?v=");
            int indexOfCut = conteudo.getVIDEO_LINK().indexOf("?", indexOfV+4);
            if(indexOfCut >= 0) {
                conteudo.setVIDEO_LINK(conteudo.getVIDEO_LINK().substring(0, indexOfCut));
            }
            System.out.println(conteudo.getVIDEO_LINK());
        }
        // The click is wired before the lookup, so the video opens even if no thumbnail ever
        // arrives.
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirVideo(conteudo);
            }
        });
        // The result may come off the main thread, so the UI work is posted with runOnUiThread.
        // The hqdefault part of the thumbnail URL is swapped for mqdefault before the image loads.
        new YoutubeDAO().getDadosVideo(conteudo.getVIDEO_LINK(), new DadosAdapter(){
            @Override
            public void getDados(String titulo, final String thumbnail) {
                super.getDados(titulo, thumbnail);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String thumbnailNew = thumbnail.replace(activity.getString(R.string.res_hqdefault), activity.getString(R.string.res_mqdefault));
                        thumbnail.replace("jpg", "webp");
                        ImageLoader.loadImagemFresco(ivImage, thumbnailNew);
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        if(Utils.isOnline(activity) && Utils.getValorDoParametro(conteudo.getVIDEO_LINK(), "v") != null) {
            rippleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirVideo(conteudo);
                }
            });
        }else{
            rippleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    abrirVideo(conteudo);
                }
            });
        }
    }

    /**
     * Posts the view time only while timeStarted is below 100, which includes its starting value
     * of 0. Otherwise it resets timeStarted to 0 without posting.
     */
    private void sendTimeVideoAnalytics(final Conteudo conteudo) {
        long lastTimed = System.currentTimeMillis();
        double timeSaw = lastTimed - timeStarted;
        if(timeStarted < 100){
            AnalyticsDAO analyticsDAO = new AnalyticsDAO(activity);
            analyticsDAO.postContentVideoView("" + conteudo.getID(), conteudo.getTITULO(), timeSaw);
        }else{
            timeStarted = 0;
        }
    }

    private void abrirVideo(Conteudo conteudo){
        // Takes the v query parameter of the link as the video id. The player receives it under
        // the key "idVideo", and it may be null.
        String idVideo = Utils.getValorDoParametro(conteudo.getVIDEO_LINK(), "v");
        Intent intent = new Intent(activity, FragmentYoutubeActivity.class);
        Bundle b = new Bundle();
        b.putString("idVideo", idVideo);
        intent.putExtras(b);
        activity.overridePendingTransition(R.anim.zoom_in,
                R.anim.fadeout);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.zoom_in,
                R.anim.fadeout);
    }

    /**
     * A count of zero or less shows an invitation to be the first to like. A count of 1 uses the
     * singular word, and 3 gives "3 curtidas". The activity and fullView arguments are not used
     * here.
     */
    public void loadCurtidas(Conteudo conteudo, Activity activity, boolean fullView, TextView tvCurtidas){
        if(conteudo.getCURTIDAS() <= 0){
            tvCurtidas.setVisibility(View.VISIBLE);
            tvCurtidas.setText("Seja o primeiro a curtir");
        }else if(conteudo.getCURTIDAS() == 1){
            tvCurtidas.setVisibility(View.VISIBLE);
            tvCurtidas.setText(conteudo.getCURTIDAS() + " curtida");
        }else if(conteudo.getCURTIDAS() > 1){
            tvCurtidas.setVisibility(View.VISIBLE);
            tvCurtidas.setText(conteudo.getCURTIDAS() + " curtidas");
        }
    }

    /**
     * Sets the button and label from the stored liked flag. The label uses the primary color when
     * liked, or black in a white app, and gray when not liked. Tapping the label forwards to the
     * like button.
     */
    public void loadBarCurtir(final Conteudo conteudo, final Activity activity, final boolean fullView, final LikeButton vCurtir, final TextView tvCurtidas){
        vCurtir.setLiked(conteudo.isCURTIDO());
        if(conteudo.isCURTIDO()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvCurtidas.setTextColor(activity.getColor(R.color.colorPrimary));
            }else{
                tvCurtidas.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            if(Utils.isAWhiteApp(activity)) {
                tvCurtidas.setTextColor(Color.BLACK);
            }
        }else{
            tvCurtidas.setTextColor(Color.parseColor("#757575"));
        }
        tvCurtidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vCurtir.performClick();
            }
        });
        vCurtir.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                System.out.println("CURTIR");
                // The flag guard stops a repeated callback from counting twice. The count and
                // label update before the server call, so the screen changes at once, and the
                // returned id is stored whatever the outcome.
                if(!conteudo.isCURTIDO()) {
                    conteudo.setCURTIDAS(conteudo.getCURTIDAS()+1);
                    loadCurtidas(conteudo, activity, fullView, tvCurtidas);
                    conteudo.setCURTIDO(true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConteudoDAO cdao = new ConteudoDAO();
                            try {
                                cdao.sendCurtida(activity, conteudo, true, new BeanAdapter() {
                                    @Override
                                    public void getCurtir(boolean enviado, int idCurtida) {
                                        System.out.println("CURTIDA ENVIADA");
                                        conteudo.setIdCurtida(idCurtida);
                                    }
                                });
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Recolors the label after the flag has changed, using the same rules as the
                // initial binding.
                if(conteudo.isCURTIDO()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvCurtidas.setTextColor(activity.getColor(R.color.colorPrimary));
                    }else{
                        tvCurtidas.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    }
                    if(Utils.isAWhiteApp(activity)) {
                        tvCurtidas.setTextColor(Color.BLACK);
                    }
                }else{
                    tvCurtidas.setTextColor(Color.parseColor("#757575"));
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                System.out.println("DESCURTIR");
                // Mirrors the like path but lowers the count by one, and keeps the returned id
                // only when the server reports the request as sent.
                if(conteudo.isCURTIDO()) {
                    conteudo.setCURTIDAS(conteudo.getCURTIDAS()-1);
                    loadCurtidas(conteudo, activity, fullView, tvCurtidas);
                    conteudo.setCURTIDO(false);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConteudoDAO cdao = new ConteudoDAO();
                            try {
                                cdao.sendCurtida(activity, conteudo, false, new BeanAdapter() {
                                    @Override
                                    public void getCurtir(boolean enviado, int idCurtida) {
                                        System.out.println("DESCURTIDA ENVIADA");
                                        if(enviado) {
                                            conteudo.setIdCurtida(idCurtida);
                                        }
                                    }
                                });
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Same recoloring as after a like, so the label follows the new unliked state.
                if(conteudo.isCURTIDO()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tvCurtidas.setTextColor(activity.getColor(R.color.colorPrimary));
                    }else{
                        tvCurtidas.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    }
                    if(Utils.isAWhiteApp(activity)) {
                        tvCurtidas.setTextColor(Color.BLACK);
                    }
                }else{
                    tvCurtidas.setTextColor(Color.parseColor("#757575"));
                }
            }
        });
    }
}
