/*
 * Main tabbed screen of the app. On creation it sets up the theme, default auth token, Realm,
 * Fresco and, when an app id is configured, the Facebook SDK. It then builds a pager of feed,
 * message and bonus fragments and loads bonus and message lists through ConteudoDAO callbacks,
 * counting the unseen items shown as badges on the tabs. Static fields keep state across
 * instances: a pending notification set by prepareNotificacao and consumed in onCreate, the last
 * loaded lists, and flags that stop the email dialog and the banner from repeating. View changes
 * made inside DAO callbacks are posted with runOnUiThread, and updateAlerts is started from a
 * worker thread.
 */
package prideno.com.flapprototipo.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prideno.com.flapprototipo.R;
import prideno.com.flapprototipo.bean.Bonus;
import prideno.com.flapprototipo.bean.Categoria;
import prideno.com.flapprototipo.bean.Conteudo;
import prideno.com.flapprototipo.bean.Funcao;
import prideno.com.flapprototipo.bean.Mensagem;
import prideno.com.flapprototipo.bean.Recurso;
import prideno.com.flapprototipo.dao.AnalyticsDAO;
import prideno.com.flapprototipo.dao.ConteudoDAO;
import prideno.com.flapprototipo.dialog.EmailDialog;
import prideno.com.flapprototipo.dialog.MessageDialog;
import prideno.com.flapprototipo.dialog.PasswordDialog;
import prideno.com.flapprototipo.fragment.BonusListFragment;
import prideno.com.flapprototipo.fragment.FeedFragment;
import prideno.com.flapprototipo.fragment.MensagemListFragment;
import prideno.com.flapprototipo.listener.BeanAdapter;
import prideno.com.flapprototipo.push.MyGcmListenerService;
import prideno.com.flapprototipo.push.RegistrationIntentService;
import prideno.com.flapprototipo.utils.Functions;
import prideno.com.flapprototipo.utils.Utils;
import prideno.com.flapprototipo.utils.WebUrlAndId;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.squareup.okhttp.OkHttpClient;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    /**
     * Public and static, so it holds the toolbar of the most recently created instance, set in
     * loadBar, and any class can read it without a reference to this activity.
     */
    public static Toolbar toolbar;

    /**
     * Static, so the last loaded lists outlive the instance. The updateAlerts callbacks write
     * them; verificarVisualizacaoAlerts and updateQtdAlerts read them. Null means no load has
     * finished yet, or the DAO returned no list.
     */
    private static List<Mensagem> listaMensagem = null;
    private static List<Bonus> listaBonus = null;

    /**
     * Banner unit id copied from the Funcao returned in loadRecursos. Until that callback runs it
     * is null, and loadAdMob called from onResume then builds nothing.
     */
    private String admobAndroid;

    /**
     * Id of the item a push notification points at. It is paired with tipoNotificacao, and both
     * are stored by prepareNotificacao before the activity is created.
     */
    private static int idItem;

    private ViewPager viewPager;
    private ViewPagerAdapter adapterPager;
    private TabLayout tabLayout;

    /**
     * Badge containers for the feed, message and bonus tabs, filled by setupTabIcons.
     * updateQtdAlerts shows or hides the message and bonus ones.
     */
    private RelativeLayout viewNotiFeed;
    private RelativeLayout viewNotiMsg;
    private RelativeLayout viewNotiBonus;
    /**
     * Number labels inside the badges. Only the message and bonus labels receive counts.
     */
    private TextView tvNumberNotiFeed;
    private TextView tvNumberNotiMsg;
    private TextView tvNumberNotiBonus;

    /**
     * Root layouts of the three custom tab views. Their alpha marks the selected tab: 1 for the
     * selected one and 0.6 for the others.
     */
    private LinearLayout layoutFeed;
    private LinearLayout layoutMsg;
    private LinearLayout layoutBonus;

    /**
     * Null until loadAdMob creates a banner. onPause, onResume and onDestroy forward the lifecycle
     * to it only when it exists.
     */
    private AdView mAdView;

    private MensagemListFragment mensagemListFragment;
    private BonusListFragment bonusListFragment;
    private FeedFragment feedFragment;

    private Menu menu;

    /**
     * Unseen counts. Each starts at its list size and is lowered for ids found in the seen
     * preferences and in the notification preferences. Example: 4 bonuses, one seen and one opened
     * by notification, gives 2.
     */
    private int qtdBonus = 0;
    private int qtdMsg = 0;

    private static String tipoNotificacao = null;

    /**
     * Static, so loadDialogEmail runs its check at most once per process, even across rotations.
     */
    private static boolean abriuDialog = false;
    /**
     * Once true, loadAdMob adds a banner only if mAdView is null, as happens on a fresh instance.
     */
    private static boolean mostrouAd = false;
    private AnalyticsDAO analyticsDAO;

    /**
     * Runs before onCreate and installs MultiDex, so classes in secondary dex files can be loaded
     * by everything after it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultiDex.install(getBaseContext());
        // The Facebook SDK is set up only when the facebook_app_id resource is non-empty. onResume
        // applies the same test before logging app activation.
        if(!getResources().getString(R.string.facebook_app_id).equals("")) {
            FacebookSdk.sdkInitialize(this.getApplicationContext());
        }

        // The theme is switched before setContentView below, so the layout is inflated with the
        // white style.
        if(Utils.isAWhiteApp(this)) {
            setTheme(R.style.AppThemeWhite);
        }

        //Usar o token dos recursos caso nenhum tenha sido definido
        if (WebUrlAndId.getAuth() == null || WebUrlAndId.getAuth().equals("")) {
            String auth = "";
            auth += getResources().getString(R.string.auth);
            // Only an unset or empty token is replaced by the resource value. The equals check
            // below relies on getAuth no longer being null here.
            WebUrlAndId.setAuth(auth);
        }

        setContentView(R.layout.activity_main_tabbed);
        //Instance Realm
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(this).build();
        // Makes this configuration the process default for Realm on every onCreate.
        Realm.setDefaultConfiguration(realmConfig);

        // Only when the token equals this one built-in value does the password dialog open, and
        // only if the boolean preference senhaOk is not yet true.
        if (WebUrlAndId.getAuth().equals("eUVUTXwCNM4jKOyEyCXLFbjnP5X9EdhsxThLM2wZBJ7eeHOGU0bMFheZnk89LJYCKKBFBxDMfv54SGPLF6IbCbokZ4Q0SnVubfJCNhDPSSIlxG1juBJLAa==") ) {
            boolean senhaOk = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("senhaOk", false);
            if (!senhaOk) {
                pedirSenha();
            }
        }

        //Atualizamos a MainActivity para o push notification
        MyGcmListenerService.setMainActivity(this);
        // Fresco is set up to fetch images through an OkHttp client, on each onCreate.
        initializeFresco();

        //Iniciar o Analytics
        analyticsDAO = new AnalyticsDAO(this);

        // The toolbar is set first, then the one-time email dialog check, then the pager and tabs.
        loadBar();
        loadDialogEmail();
        loadElements();

        // The static pending notification is handed over here. When none was stored,
        // loadNotificacao does nothing.
        loadNotificacao(tipoNotificacao, idItem);
    }

    /**
     * Creates a new player on each call. Playback starts in the onPrepared callback once
     * asynchronous preparation ends, so this method returns before any sound plays. Exceptions
     * from setting the source are only printed.
     */
    public void playMusic() {
        System.out.println("Tocando música");
        final MediaPlayer mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();
            }
        });
        try {
            mMediaPlayer.setDataSource("http://api.soundcloud.com/tracks/295306638");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.prepareAsync();
    }

    /**
     * Banner creation is posted to the UI thread because the id usually arrives inside a DAO
     * callback. Example: on the first onResume admobAndroid is null and nothing happens. When
     * loadRecursos later delivers an id, a banner is added to layAd and mostrouAd becomes true.
     * The next onResume finds mAdView set and only resumes it.
     */
    private void loadAdMob(final String id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout lAd = (LinearLayout)findViewById(R.id.layAd);
                if(!mostrouAd || mAdView == null) {
                    //Admob
                    if(id != null) {
                        mAdView = new AdView(MainActivity.this);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(id);
                        AdRequest adRequest = new AdRequest.Builder().build();


                        lAd.addView(mAdView);

                        mAdView.loadAd(adRequest);
                        mostrouAd = true;
                    }
                }
            }
        });
    }

    /**
     * The dialog receives this activity through loadItens before it is shown.
     */
    private void pedirSenha() {
        final PasswordDialog passwordDialog = new PasswordDialog(this);
        passwordDialog.loadItens(this);
        passwordDialog.show();
    }

    /**
     * The adapter must be attached before setupWithViewPager, so that one tab is made per page.
     * setupTabIcons must follow, because it takes tabs 0 to 2. Badge counting then starts on a
     * separate thread.
     */
    private void loadElements() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        if(Utils.isAWhiteApp(this)) {
            // White theme: unselected tab text is semi-transparent black and the selected tab is
            // solid black.
            tabLayout.setTabTextColors(Color.parseColor("#88000000"), Color.parseColor("#000000"));
        }

        tabLayout.setupWithViewPager(viewPager);


        setupTabIcons();

        new Thread(new Runnable() {
            @Override
            public void run() {
                updateAlerts();
            }
        }).start();
    }

    /**
     * The order of addFragment fixes the positions: 0 feed, 1 messages, 2 bonus. onPageSelected,
     * setupTabIcons and every remove(2) rely on the bonus page being last.
     */
    private void setupViewPager(ViewPager viewPager) {
        feedFragment = new FeedFragment();
        mensagemListFragment = new MensagemListFragment();
        bonusListFragment = new BonusListFragment();


        adapterPager = new ViewPagerAdapter(getSupportFragmentManager());

        //Inserir os Fragments
        adapterPager.addFragment(feedFragment, "FEED");
        adapterPager.addFragment(mensagemListFragment, "MENSAGENS");


        adapterPager.addFragment(bonusListFragment, "BÔNUS");

        viewPager.setAdapter(adapterPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fades the two unselected tabs to 0.6 and shows the selected one at full opacity.
                // It uses the layouts found in setupTabIcons, so it expects those to be set before
                // a page change.
                if(position == 0) {
                    layoutFeed.setAlpha(1f);
                    layoutMsg.setAlpha(0.6f);
                    layoutBonus.setAlpha(0.6f);
                }

                if(position == 1) {
                    layoutFeed.setAlpha(0.6f);
                    layoutMsg.setAlpha(1f);
                    layoutBonus.setAlpha(0.6f);
                }

                if(position == 2) {
                    layoutFeed.setAlpha(0.6f);
                    layoutMsg.setAlpha(0.6f);
                    layoutBonus.setAlpha(1f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Keeps two parallel lists, fragments and titles, that addFragment and remove change together,
     * so index i always gives a matching page and title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Drops the fragment and title at the same index. Callers follow it with
         * notifyDataSetChanged so the pager and tabs see the new count.
         */
        public void remove(int position) {
            mFragmentList.remove(position);
            mFragmentTitleList.remove(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Inflates tab_item three times and installs each as the custom view of tabs 0, 1 and 2,
     * keeping references to their badges and roots. The feed tab starts at full alpha and the
     * others at 0.6, the same as onPageSelected(0). getTabAt needs all three tabs to exist.
     */
    private void setupTabIcons() {
        LinearLayout tabFeed = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tvNomeFeed = (TextView)tabFeed.findViewById(R.id.feedbar_tvNome);
        tvNomeFeed.setText("FEED ");
        viewNotiFeed = (RelativeLayout)tabFeed.findViewById(R.id.feedbar_noti);
        tvNumberNotiFeed = (TextView)tabFeed.findViewById(R.id.feedbar_tvNumberNoti);
        tabLayout.getTabAt(0).setCustomView(tabFeed);
        layoutFeed = (LinearLayout)tabFeed.findViewById(R.id.feedbar_layout);

        LinearLayout tabMsg = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tvNomeMsg = (TextView)tabMsg.findViewById(R.id.feedbar_tvNome);
        tvNomeMsg.setText("MSG ");
        viewNotiMsg = (RelativeLayout)tabMsg.findViewById(R.id.feedbar_noti);
        tvNumberNotiMsg = (TextView)tabMsg.findViewById(R.id.feedbar_tvNumberNoti);
        tabLayout.getTabAt(1).setCustomView(tabMsg);
        layoutMsg = (LinearLayout)tabMsg.findViewById(R.id.feedbar_layout);
        layoutMsg.setAlpha(0.6f);

        LinearLayout tabBonus = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tvNomeBonus = (TextView)tabBonus.findViewById(R.id.feedbar_tvNome);
        tvNomeBonus.setText("BÔNUS ");
        viewNotiBonus = (RelativeLayout)tabBonus.findViewById(R.id.feedbar_noti);
        tvNumberNotiBonus = (TextView)tabBonus.findViewById(R.id.feedbar_tvNumberNoti);
        tabLayout.getTabAt(2).setCustomView(tabBonus);
        layoutBonus = (LinearLayout)tabBonus.findViewById(R.id.feedbar_layout);
        layoutBonus.setAlpha(0.6f);

        // The white theme also needs black tab names on the lighter background.
        if(Utils.isAWhiteApp(this)) {
            tvNomeFeed.setTextColor(Color.BLACK);
            tvNomeBonus.setTextColor(Color.BLACK);
            tvNomeMsg.setTextColor(Color.BLACK);
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity's own pause, then analytics is paused.
        if(mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        analyticsDAO.pauseAnalytics();
    }

    @Override
    protected void onStop() {
        // Once the screen is stopped, the push service no longer holds this activity.
        super.onStop();

        //Atualizamos a MainActivity para o push notification
        MyGcmListenerService.setMainActivity(null);
    }

    @Override
    public void onDestroy() {
        // The banner is released before the activity is torn down.
        if(mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop cleared it, so push updates reach this screen again once it is back in front.
        MyGcmListenerService.setMainActivity(this);
        // The registration service is started again on every resume.
        analyticsDAO.resumeAnalytics();
        Intent intent = new Intent( this, RegistrationIntentService.class );
        startService(intent);
        checkConnection();

        // App activation is logged only when a Facebook app id is configured, the same test as in
        // onCreate.
        if(!getResources().getString(R.string.facebook_app_id).equals("")) {
            AppEventsLogger.activateApp(getApplication());
        }
        System.out.println("ADVIEW = "+mAdView);
        // An existing banner is resumed. Otherwise a load is tried with the last known id, which
        // on a new instance is null until loadRecursos supplies it.
        if(mAdView != null) {
            mAdView.resume();
        } else {
            loadAdMob(admobAndroid);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The fade animation is applied after the default back handling.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Builds an image pipeline config on a new OkHttp client and initializes Fresco with it.
     */
    private void initializeFresco() {
        OkHttpClient okHttpClient = new OkHttpClient();
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(this, okHttpClient).build();
        Fresco.initialize(this, config);
    }

    private void checkConnection() {
    }

    /**
     * Returns true when the system reports an active network.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Static, so the type and id can be stored before any instance exists. The next onCreate
     * passes them to loadNotificacao.
     */
    public static void prepareNotificacao(String tipoNotificacao, int idItem) {
        MainActivity.tipoNotificacao = tipoNotificacao;
        MainActivity.idItem = idItem;
    }

    /**
     * The guard tests the static field while the branches use the parameters. onCreate passes the
     * static values, so both agree there. "CONTEUDO" opens the viewer activity, "BONUS"/"BÔNUS"
     * opens the email dialog and "MESSAGE"/"MENSAGEM" opens the message dialog, each for the item
     * whose id matches. Example: prepareNotificacao("BONUS", 42) loads bonuses and shows the
     * dialog only if one has id 42. Any other type opens nothing.
     */
    public void loadNotificacao(final String tipo, final int id) {
        if(tipoNotificacao != null) {
            //Caso tenha vindo uma notificação do push
            System.out.println("Começamos uma nova notificação = "+tipo+" - "+id);

            if(tipo.equals("CONTEUDO")) {
                new ConteudoDAO().getConteudo(this, new BeanAdapter() {
                    @Override
                    public void getListConteudo(List<Conteudo> lista, List<Categoria> listaCat, List<Recurso> listRecurso, Funcao funcao) {
                        // Offline with nothing cached there is no list, and nothing opens.
                        if(lista == null) return;
                        for(int i = 0; i < lista.size(); i++) {
                            Conteudo conteudo = lista.get(i);
                            // Linear search that stops at the first item with this id. The content
                            // is passed to the viewer as a Serializable extra under the key
                            // "conteudo".
                            if(conteudo.getID() == id) {
                                //Como o conteudo foi encontrado, então mandamos para a view
                                Intent intent = new Intent(MainActivity.this, ViewrzinActivity.class);
                                Bundle b = new Bundle();
                                b.putSerializable("conteudo", conteudo);
                                intent.putExtras(b);
                                startActivity(intent);

                                // The notification view is reported to analytics only when the
                                // item was found and opened.
                                new AnalyticsDAO(MainActivity.this).postNotificationView(tipo, ""+id, conteudo.getTITULO());


                                break;
                            }
                        }
                    }
                });
            } else if(tipo.equals("BONUS") || tipo.equals("BÔNUS")) {
                new ConteudoDAO().getBonus(new BeanAdapter() {
                    @Override
                    public void getListBonus(final List<Bonus> lista) {
                        super.getListBonus(lista);
                        // A failed load gives a null list, and the notification is dropped without
                        // a dialog.
                        if(lista == null) return;

                        // The search and the dialog run on the UI thread, because the dialog is
                        // built and shown there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bonus bonus = null;
                                for(int i = 0; i < lista.size(); i++) {
                                    Bonus bonusTemp = lista.get(i);
                                    if(bonusTemp.getID() == id) {
                                        bonus = bonusTemp;
                                        break;
                                    }
                                }
                                if(bonus != null) {
                                    // The bonus dialog opens full screen without a title bar.
                                    EmailDialog emailDialog = new EmailDialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    emailDialog.loadItens(bonus, MainActivity.this);
                                    emailDialog.show();

                                    new AnalyticsDAO(MainActivity.this).postNotificationView(tipo, ""+id, bonus.getTITULO());
                                }
                            }
                        });
                    }
                });
            } else if(tipo.equals("MESSAGE") || tipo.equals("MENSAGEM")) {
                new ConteudoDAO().getMensagem(new BeanAdapter() {
                    @Override
                    public void getListMensagem(List<Mensagem> lista) {
                        super.getListMensagem(lista);
                        // A null list ends here. The search runs in the callback, and only the
                        // dialog is posted to the UI thread.
                        if(lista == null) return;
                        Mensagem mensagem = null;
                        for(int i = 0; i < lista.size(); i++) {
                            Mensagem mensagemTemp = lista.get(i);
                            if(mensagemTemp.getID() == id) {
                                mensagem = mensagemTemp;
                                break;
                            }
                        }

                        if(mensagem != null) {
                            final Mensagem finalMensagem = mensagem;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MessageDialog msgDialog = new MessageDialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar);
                                    msgDialog.loadItens(finalMensagem, MainActivity.this);
                                    msgDialog.show();

                                    new AnalyticsDAO(MainActivity.this).postNotificationView(tipo, ""+id, finalMensagem.getTITULO());
                                }
                            });
                        }
                    }
                });
            }
            // The pending notification is handled once, whatever its type, so a later onCreate (a
            // rotation, say) does not open the same item again.
            tipoNotificacao = null;

        }
    }

    /**
     * Starts two independent loads. Each stores its list and count, then subtracts ids found in a
     * semicolon-separated preference and marks those items inactive. Example: bonus ids 3, 5 and 8
     * with lista_bonus_visto "5;9;" split to ["5", "9"]. Id 5 matches, ATIVO becomes false and the
     * count drops from 3 to 2. Id 9 matches nothing. Each load then runs
     * verificarVisualizacaoAlerts for its own kind.
     */
    public void updateAlerts() {
        //Carregar a lista de Bônus
        new ConteudoDAO().getBonus(new BeanAdapter() {
            @Override
            public void getListBonus(List<Bonus> lista) {
                super.getListBonus(lista);
                // These static lists are also read by verificarVisualizacaoAlerts to match ids that
                // arrived by notification.
                listaBonus = lista;

                if(lista != null) {
                    // A null list counts as zero unseen bonuses.
                    qtdBonus = lista.size();
                } else {
                    qtdBonus = 0;
                }

                SharedPreferences  sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                //Carregar a lista de Bônus visualizados
                String[] split = sharedPref.getString("lista_bonus_visto", "").split(";");
                for(int i = 0; i < split.length; i++) {
                    if(!split[i].equals("") && lista != null) {
                        for(int j = 0; j < lista.size(); j++) {
                            Bonus bonusTemp = lista.get(j);
                            // Ids are compared as decimal strings, and the inner loop stops at the
                            // first match, so one entry lowers the count by at most one.
                            if(split[i].equals(""+bonusTemp.getID())) {
                                bonusTemp.setATIVO(false);
                                qtdBonus--;
                                break;
                            }
                        }
                    }
                }

                // The follow-up touches views, so it is posted to the UI thread. The true argument
                // limits it to the bonus count.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verificarVisualizacaoAlerts(true);
                    }
                });
            }
        });

        //Carregar a lista de Mensagens
        new ConteudoDAO().getMensagem(new BeanAdapter() {
            @Override
            public void getListMensagem(List<Mensagem> lista) {
                super.getListMensagem(lista);
                listaMensagem = lista;

                if(lista != null) {
                    qtdMsg = lista.size();
                } else {
                    qtdMsg =0;
                }
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                //Carregar a lista de Mensagens visualizadas
                String[] split = sharedPref.getString("lista_mensagem_visto", "").split(";");
                if(split != null && lista != null) {
                    for (int i = 0; i < split.length; i++) {
                        if(!split[i].equals("")) {
                            for(int j = 0; j < lista.size(); j++) {
                                Mensagem msgTemp = lista.get(j);
                                if(split[i].equals(""+msgTemp.getID())) {
                                    msgTemp.setATIVO(false);
                                    qtdMsg--;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The false argument limits the follow-up to the message count.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        verificarVisualizacaoAlerts(false);
                    }
                });
            }
        });
    }

    /**
     * This lowers the count of the list that just loaded (bonus or messages) for ids that arrived by
     * notification, but never below zero. Both loads end here, each lowering only its own count once.
     */
    public void verificarVisualizacaoAlerts(boolean bonus) {
        // Each entry of the notification preferences is passed to Integer.parseInt, so any
        // non-empty entry must be a plain integer or a NumberFormatException is thrown. Example:
        // qtdMsg 2 and lista_msg_notificacao "7;11" with both ids loaded drops the count to 1 and
        // then 0. A further match leaves it at 0.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        //Verificar se a Mensagem chegou via notificação, caso tenha chegado, então eliminar a quantidade
        String listaMN = sharedPref.getString("lista_msg_notificacao", null);
        if(!bonus && listaMN != null && !listaMN.equals("")) {
            String [] split = listaMN.split(";");

            if(listaMensagem != null) {
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if(!s.equals("")) {
                        for(int j = 0; j < listaMensagem.size(); j++) {
                            if(listaMensagem.get(j).getID() == Integer.parseInt(s)) {
                                if(qtdMsg > 0)
                                    qtdMsg--;
                                break;
                            }
                        }
                    }
                }
            }
        }

        //Verificar se o Bônus chegou via notificação, caso tenha chegado, então eliminar a quantidade
        String listaBN = sharedPref.getString("lista_bonus_notificacao", null);
        if(bonus && listaBN != null && !listaBN.equals("")) {
            String [] split = listaBN.split(";");

            if(listaBonus != null) {
                for (int i = 0; i < split.length; i++) {
                    String s = split[i];
                    if(!s.equals("")) {
                        for(int j = 0; j < listaBonus.size(); j++) {
                            if(listaBonus.get(j).getID() == Integer.parseInt(s)) {
                                if(qtdBonus > 0)
                                    qtdBonus--;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Called after either branch, so badges refresh once per finished load.
        updateQtdAlerts();
    }

    /**
     * Views are updated here directly, so this must be called on the UI thread, as
     * verificarVisualizacaoAlerts is.
     */
    public void updateQtdAlerts() {
        // A positive count shows the badge with its number and asks the fragment to reload its
        // list. At zero the badge is hidden, and the bonus tab is removed as well.
        if(qtdBonus > 0) {
            viewNotiBonus.setVisibility(View.VISIBLE);
            tvNumberNotiBonus.setText(""+qtdBonus);
            bonusListFragment.loadBonus();
        } else {
            viewNotiBonus.setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The tab is removed only while a third page exists and the bonus list loaded
                    // and is empty. A null list, meaning it never loaded, keeps the tab. The page
                    // count check stops a second removal.
                    if(adapterPager.getCount() > 2) {
                        if(listaBonus != null && listaBonus.size() <= 0) {
                            adapterPager.remove(2);
                            adapterPager.notifyDataSetChanged();
                        }
                    }
                }
            });

            //O evento acima remove a Tab de Bônus quando não há Bônus
        }

        // Messages follow the same rule but never remove their tab.
        if(qtdMsg > 0) {
            viewNotiMsg.setVisibility(View.VISIBLE);
            tvNumberNotiMsg.setText(""+qtdMsg);

            mensagemListFragment.loadMensagens();
        } else {
            viewNotiMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation pops the fragment back stack. Returning true marks the event handled.
        getSupportFragmentManager().popBackStack();
        return true;
    }

    private void loadBar() {
        // The static toolbar field is set here and becomes the support action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // The later call wins, so the up arrow stays hidden while the logo and home icon are
        // shown. The title is hidden too.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_bar, menu);
        this.menu = menu;

        Functions functions = Functions.getInstance();
        if(functions.hasLogin()) {
            MenuItem menuLogout = menu.findItem(R.id.menu_logout);
            menuLogout.setVisible(true);
            menuLogout.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                    alert.setTitle("Olá!");
                    alert.setMessage("Você tem certeza que deseja sair do aplicativo?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming logout stores 0 as idLogin. commit writes
                                    // synchronously, so the value is saved before finish closes
                                    // the screen.
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                    SharedPreferences.Editor edit = sharedPref.edit();

                                    edit.putInt("idLogin", 0);
                                    edit.commit();
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    return true;
                }
            });

        }

        // Resource items are filled in after the menu is returned, from a posted runnable, which
        // uses the stored menu field.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadRecursos();
            }
        });
        return true;
    }

    /**
     * Loads content and uses up to the first two Recurso entries for menu_action_1 and
     * menu_action_2, in order. With one entry only the first item changes, and with none both stay
     * as inflated. It then passes the banner id from Funcao on to loadAdMob.
     */
    private void loadRecursos() {
            final MenuItem menuItem1 = menu.findItem(R.id.menu_action_1);
            final MenuItem menuItem2 = menu.findItem(R.id.menu_action_2);

            new ConteudoDAO().getConteudo(this, new BeanAdapter() {
                @Override
                public void getListConteudo(List<Conteudo> lista, List<Categoria> listaCategoria, List<Recurso> listaRecurso, Funcao _funcao) {
                    if(listaRecurso != null) {
                        for(int i = 0; i < 2; i++) {
                            if(i < listaRecurso.size()) {
                                final Recurso recurso = listaRecurso.get(i);

                                MenuItem menuTemp = null;
                                if(i == 0) {
                                    menuTemp = menuItem1;
                                } else {
                                    menuTemp = menuItem2;
                                }

                                final MenuItem item1 = menuTemp;

                                // Menu items are changed on the UI thread. The white icon is set
                                // first and replaced by the black one in the white theme.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        item1.setIcon(R.drawable.ic_group_white_24dp);
                                        if(Utils.isAWhiteApp(MainActivity.this)) {
                                            item1.setIcon(R.drawable.ic_group_black_24dp);
                                        }
                                        item1.setVisible(true);
                                        item1.setTitle(recurso.getTITULO());
                                        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                String link = recurso.getLINK().trim();
                                                if (!link.startsWith("http://") && !link.startsWith("https://"))
                                                    link = "http://" + link;

                                                Utils.openWeb(MainActivity.this, link);
                                                return true;
                                            }
                                        });
                                    }
                                });
                            }

                        }
                    }

                    // Only a non-empty id is kept for later resumes and loaded right away.
                    if(_funcao != null && !_funcao.getADMOB_ANDROID().equals("")) {
                        //Colocar o AdMob
                        admobAndroid = _funcao.getADMOB_ANDROID();
                        loadAdMob(_funcao.getADMOB_ANDROID());
                    }

                }
            });
    }

    /**
     * Runs its check once per process because of the static flag. It shows nothing if the
     * cadastro_email preference is already true. Otherwise it loads bonuses: when there are any,
     * the first one fills an email dialog shown after six seconds. An empty or null list removes
     * the bonus tab instead.
     */
    private void loadDialogEmail() {
        if(!abriuDialog) {
            abriuDialog = true;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            //Verificar se o Usuário já cadastrou o e-mail anteriormente
            boolean enviado = sharedPref.getBoolean("cadastro_email", false);

            if(!enviado) {
                final EmailDialog emailDialog = new EmailDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                new ConteudoDAO().getBonus(new BeanAdapter() {
                    @Override
                    public void getListBonus(final List<Bonus> lista) {
                        if(lista != null && lista.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bonus bonus = lista.get(0);
                                    if(bonus != null) {
                                        emailDialog.loadItens(bonus, MainActivity.this);

                                        // The Timer thread fires after 6000 ms, so show is posted
                                        // back to the UI thread. If the window is no longer valid
                                        // by then, the BadTokenException is caught and logged
                                        // instead of crashing.
                                        Timer timer = new Timer();
                                        timer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            emailDialog.show();
                                                        } catch (WindowManager.BadTokenException e) {
                                                            Log.e("ALERTA", "NÃO ABRIU O DIALOG INICIAL");
                                                        }
                                                    }
                                                });
                                            }
                                        },6000);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The bonus tab is removed only while a third page is still
                                    // present, so running this again after updateQtdAlerts has
                                    // removed it changes nothing.
                                    if(adapterPager.getCount() > 2) {
                                        adapterPager.remove(2);
                                        adapterPager.notifyDataSetChanged();
                                    }


                                }
                            });


                        }
                    }
                });
            }
        }
    }
}
