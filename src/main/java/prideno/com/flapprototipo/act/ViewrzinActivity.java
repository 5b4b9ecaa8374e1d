/*
 * Fills the shared feed item layout with one Conteudo and logs a content view with AnalyticsDAO
 * each time onCreate runs. FeedView does the binding: the icon, title, text, like count and like
 * bar are filled first, then the image area is cleared and set for an image or a video, and then
 * at most one of the two link buttons is set up. Pressing back leaves with a fade instead of the
 * default transition.
 */
package prideno.com.flapprototipo.act;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * Shows one feed item in full, received as the Serializable extra "conteudo". The views are
 * filled in the same order as FeedListAdapter.onBindViewHolder, with fullView true.
 */
public class ViewrzinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_feed);

        // Every later step dereferences conteudo, so the caller must put a Conteudo under
        // "conteudo"; without it, getTIPO throws a NullPointerException.
        Conteudo conteudo = (Conteudo) getIntent().getSerializableExtra("conteudo");

        ImageView ico = (ImageView) findViewById(R.id.feed_ico_tipo);
        MaterialRippleLayout rippleViewTitulo = (MaterialRippleLayout) findViewById(R.id.feed_ripple_icon);
        MaterialRippleLayout rippleViewImage = (MaterialRippleLayout) findViewById(R.id.feed_ripple_image);
        TextView tvTitulo = (TextView) findViewById(R.id.feedview_titulo);
        TextView tvDescricao = (TextView) findViewById(R.id.feed_tvDescricao);
        TextView tvContinuarLendo = (TextView) findViewById(R.id.feed_continuar_lendo);
        TextView tvCurtidas = (TextView) findViewById(R.id.feed_curtidas);
        LikeButton vCurtir = (LikeButton) findViewById(R.id.feed_curtir);
        ImageView ivPlay = (ImageView) findViewById(R.id.feed_playvideo);
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.feed_image_fresco);
        FButton btnLinkColored = (FButton) findViewById(R.id.feed_btn);
        Button btnLinkDefault = (Button) findViewById(R.id.feed_btn_degrade);

        // The true passed to the icon, text, likes and like bar loaders is the full-view flag,
        // where the feed list passes false.
        FeedView fv = new FeedView(this);
        fv.loadIconType(conteudo, ico, rippleViewTitulo, true);
        fv.loadTitulo(conteudo, tvTitulo);
        fv.loadText(conteudo, this, true, tvDescricao, tvContinuarLendo);
        fv.loadCurtidas(conteudo, this, true, tvCurtidas);
        fv.loadBarCurtir(conteudo, this, true, vCurtir, tvCurtidas);
        // The image area is reset before the switch, so a type other than 1 or 2 leaves it blank
        // rather than showing stale content.
        fv.clearImage(draweeView, ivPlay, rippleViewImage);
        switch (conteudo.getTIPO()){
            case 1: //imagem
                fv.loadImagem(conteudo, draweeView);
                break;
            case 2: //video
                fv.loadVideo(conteudo, this, draweeView, ivPlay, rippleViewImage);
                break;
        }
        // Both buttons start hidden; with a null or empty BTN_LINK neither is ever handed to
        // loadButton.
        btnLinkColored.setVisibility(View.GONE);
        btnLinkDefault.setVisibility(View.GONE);
        if(conteudo.getBTN_LINK() != null && !conteudo.getBTN_LINK().equals("")){ // tem botao
            // A colour starting with "#" is used directly: "#FF0000" gives a red button with
            // shadow 0x88FF0000. Any other value falls back to the gradient button.
            if(conteudo.getBTN_COLOR().startsWith("#")){ // botao com cor
                btnLinkColored.setButtonColor(Color.parseColor(conteudo.getBTN_COLOR()));
                btnLinkColored.setShadowColor(Utils.getShadowColor(conteudo.getBTN_COLOR()));
                fv.loadButton(conteudo, this, btnLinkColored);
            }else{ //botao com degrade de cor
                fv.loadButton(conteudo, this, btnLinkDefault);
            }
        }

        // The id is sent as a string, so id 12 goes out as "12".
        new AnalyticsDAO(this).postContentView(conteudo.getID()+"", conteudo.getTITULO());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This is called after super.onBackPressed has finished the activity, so the fade replaces
        // that closing transition.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
