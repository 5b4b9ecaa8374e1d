/*
 * Fills feed rows from Conteudo items, creating a new FeedView helper on each bind to load the
 * icon, title, text, like count and like bar. It clears the image area, loads an image or a video
 * according to TIPO, then picks one of two link buttons depending on BTN_COLOR. Every bind also
 * posts a content view event through AnalyticsDAO. A static list of FeedView slots is rebuilt by
 * each constructor and shared by all instances. The listMode flag must be set before rows are
 * bound, because it is read inside onBindViewHolder.
 */
package prideno.com.flapprototipo.listadapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.customview.FeedView;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.utils.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.like.LikeButton;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

public class FeedListAdapter extends RecyclerView.Adapter<FeedListAdapter.FeedViewHolder> {


    private List<Conteudo> list;
    private Activity activity;
    /**
     * Static, so every adapter instance shares it, and each new adapter replaces it. It holds one
     * null entry per item present when the adapter was built.
     */
    private static List<FeedView> listViews;
    /**
     * Public and also exposed through the accessors below; it only affects rows bound after it
     * changes.
     */
    public boolean listMode = false;

    public FeedListAdapter(List<Conteudo> list, Activity activity) {
        this.list = list;
        this.activity = activity;
        FeedListAdapter.listViews = new ArrayList<FeedView>();
        if(list != null){
            for(int i=0; i<list.size(); i++){
                listViews.add(null);
            }
        }
    }

    /**
     * Returns Object, so callers must cast to Conteudo; an index outside the list throws.
     */
    public Object getItem(int i){
        return this.list.get(i);
    }

    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.view_feed, parent, false);
        return new FeedViewHolder(itemView);
    }

    public boolean isListMode() {
        return listMode;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    @Override
    public void onBindViewHolder(FeedViewHolder holder, int position) {

        Conteudo conteudo = list.get(position);

        // A fresh FeedView for every bind; it is not stored in the holder or in listViews.
        FeedView fv = new FeedView(activity);
        if(isListMode()){
            // List mode is applied first, before any content is loaded, and receives the
            // description, image layout, text and image views.
            fv.setListMode(true, conteudo, holder.layoutDesc, holder.layoutImgs, holder.tvDescricao, holder.draweeView);
        }
        fv.loadIconType(conteudo, holder.ico, holder.rippleViewTitulo,  false);
        fv.loadTitulo(conteudo, holder.tvTitulo);
        fv.loadText(conteudo, activity, false, holder.tvDescricao, holder.tvContinuarLendo);
        fv.loadCurtidas(conteudo, activity, false, holder.tvCurtidas);
        fv.loadBarCurtir(conteudo, activity, false, holder.vCurtir, holder.tvCurtidas);
        // Image views go through clearImage before the type switch, because for TIPO values other
        // than 1 or 2 nothing else is loaded into them on a recycled row.
        fv.clearImage(holder.draweeView, holder.ivPlay, holder.rippleViewImage);
        switch (conteudo.getTIPO()){
            case 1: //imagem
               fv.loadImagem(conteudo, holder.draweeView);
                break;
            case 2: //video
                fv.loadVideo(conteudo, activity, holder.draweeView, holder.ivPlay, holder.rippleViewImage);
                break;
        }
        // Both buttons are hidden first on every bind, so a recycled row never keeps a button from
        // its previous item before one is handed to loadButton.
        if(conteudo.getBTN_LINK() != null && !conteudo.getBTN_LINK().equals("")){ // tem botao
            holder.btnLinkColored.setVisibility(View.GONE);
            holder.btnLinkDefault.setVisibility(View.GONE);
            // BTN_COLOR is dereferenced whenever a link exists, so it must be non-null then. A
            // value such as "#FF5722" is parsed by Color.parseColor, which throws
            // IllegalArgumentException on a malformed string.
            if(conteudo.getBTN_COLOR().startsWith("#")){ // botao com cor
                holder.btnLinkColored.setButtonColor(Color.parseColor(conteudo.getBTN_COLOR()));
                // The shadow colour is derived by Utils from the same colour string.
                holder.btnLinkColored.setShadowColor(Utils.getShadowColor(conteudo.getBTN_COLOR()));
                fv.loadButton(conteudo, activity, holder.btnLinkColored);
            }else{ //botao com degrade de cor
                fv.loadButton(conteudo, activity, holder.btnLinkDefault);
            }
        }else{
            holder.btnLinkColored.setVisibility(View.GONE);
            holder.btnLinkDefault.setVisibility(View.GONE);
        }

        // Runs on every bind, so scrolling a row back into view posts another view event for it.
        new AnalyticsDAO(activity).postContentView(conteudo.getID()+"", conteudo.getTITULO());
    }

    @Override
    public long getItemId(int position) {
        // Uses the content's own ID, so a row's item id follows the Conteudo rather than its
        // position.
        return list.get(position).getID();
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Caches every view that FeedView fills, looked up once per inflated row from view_feed.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder{
        protected LinearLayout layoutDesc;
        protected RelativeLayout layoutImgs;
        protected TextView tvDescricao;
        protected ImageView ico;
        protected MaterialRippleLayout rippleViewTitulo;
        protected MaterialRippleLayout rippleViewImage;
        protected TextView tvTitulo;
        protected ImageView ivPlay;
        protected SimpleDraweeView draweeView;
        protected FButton btnLinkColored;
        protected Button btnLinkDefault;
        protected TextView tvContinuarLendo;
        protected TextView tvCurtidas;
        protected LikeButton vCurtir;

        public FeedViewHolder(View itemView) {
            super(itemView);
            layoutDesc = (LinearLayout) itemView.findViewById(R.id.feed_layout_descricao);
            layoutImgs = (RelativeLayout) itemView.findViewById(R.id.feed_layout_imgs);
            tvDescricao = (TextView) itemView.findViewById(R.id.feed_tvDescricao);
            ico = (ImageView) itemView.findViewById(R.id.feed_ico_tipo);
            rippleViewTitulo = (MaterialRippleLayout) itemView.findViewById(R.id.feed_ripple_icon);
            rippleViewImage = (MaterialRippleLayout) itemView.findViewById(R.id.feed_ripple_image);
            tvTitulo = (TextView) itemView.findViewById(R.id.feedview_titulo);
            ivPlay = (ImageView) itemView.findViewById(R.id.feed_playvideo);
            draweeView = (SimpleDraweeView) itemView.findViewById(R.id.feed_image_fresco);
            btnLinkColored = (FButton) itemView.findViewById(R.id.feed_btn);
            btnLinkDefault = (Button) itemView.findViewById(R.id.feed_btn_degrade);
            tvContinuarLendo = (TextView) itemView.findViewById(R.id.feed_continuar_lendo);
            tvCurtidas = (TextView) itemView.findViewById(R.id.feed_curtidas);
            vCurtir = (LikeButton) itemView.findViewById(R.id.feed_curtir);
        }


    }
}
