/*
 * Runs the app's main screen: a side drawer whose ten entries swap fragments into the main_content
 * container, a header with the stored user's name and profile photo, and a notification badge
 * counter. Child fragments and list adapters get this activity as their callback, and call the
 * methods below to swap content, refresh the photo or set the badge. At startup it picks the first
 * fragment from stored preferences, then registers for push messages. When registration succeeds,
 * it sends the token to a SOAP service on a worker thread, and an OK reply triggers a second SOAP
 * call for the user id and a Volley request for the badge count. A broadcast receiver, live only
 * between onResume and onPause, adds one to the badge for each message.
 */
package com.welderix.toka;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welderix.toka.adapter.GridEasyvaleAdapter;
import com.welderix.toka.adapter.ListaEasygasAdapter;
import com.welderix.toka.adapter.ListaEasyvaleAdapter;
import com.welderix.toka.adapter.ListaNotificacionesAdapter;
import com.welderix.toka.adapter.ListaTarjetasAdapter;
import com.welderix.toka.adapter.MenuAdapter;
import com.welderix.toka.fragment.clase_fragment_tarjetas;
import com.welderix.toka.fragment.fragment_add_tarjeta;
import com.welderix.toka.fragment.fragment_configuracion;
import com.welderix.toka.fragment.fragment_contacto;
import com.welderix.toka.fragment.fragment_det_tarjeta1;
import com.welderix.toka.fragment.fragment_det_tarjeta2;
import com.welderix.toka.fragment.fragment_det_tarjeta3;
import com.welderix.toka.fragment.fragment_det_tarjeta4;
import com.welderix.toka.fragment.fragment_det_tarjeta5;
import com.welderix.toka.fragment.fragment_det_tarjeta6;
import com.welderix.toka.fragment.fragment_easygas;
import com.welderix.toka.fragment.fragment_easygas_lst;
import com.welderix.toka.fragment.fragment_easygas_map;
import com.welderix.toka.fragment.fragment_easyvale;
import com.welderix.toka.fragment.fragment_easyvale_lst;
import com.welderix.toka.fragment.fragment_easyvale_map_estable;
import com.welderix.toka.fragment.fragment_easyvale_map_suc;
import com.welderix.toka.fragment.fragment_edit_tarjeta;
import com.welderix.toka.fragment.fragment_inicio_add_tarjetas;
import com.welderix.toka.fragment.fragment_nostros;
import com.welderix.toka.fragment.fragment_notificaciones;
import com.welderix.toka.fragment.fragment_productos;
import com.welderix.toka.fragment.fragment_promociones;
import com.welderix.toka.fragment.fragment_redes;
import com.welderix.toka.fragment.fragment_tarjetas;
import com.welderix.toka.model.ItemSlideMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

@SuppressWarnings("deprecation")
public class Main extends AppCompatActivity implements fragment_inicio_add_tarjetas.ChangeFragment
        ,fragment_add_tarjeta.ChangeFragment
        ,clase_fragment_tarjetas.ChangeFragment
        ,fragment_tarjetas.ChangeFragment
        ,fragment_configuracion.ChangeFragment
        ,fragment_configuracion.ChangeImageProfile
        ,fragment_productos.ChangeFragment
        ,ListaTarjetasAdapter.ChangeFragment
        ,fragment_edit_tarjeta.ChangeFragment
        ,fragment_easygas.ChangeFragment
        ,fragment_easygas_lst.ChangeFragment
        ,ListaEasygasAdapter.ChangeFragment
        ,fragment_easygas_map.ChangeFragment
        ,GridEasyvaleAdapter.ChangeFragment
        ,fragment_easyvale_map_estable.ChangeFragment
        ,fragment_easyvale_lst.ChangeFragment
        ,ListaEasyvaleAdapter.ChangeFragment
        ,fragment_easyvale_map_suc.ChangeFragment
        ,clase_fragment_tarjetas.ChangePager
        ,fragment_det_tarjeta1.ChangeFragment
        ,fragment_det_tarjeta2.ChangeFragment
        ,fragment_det_tarjeta3.ChangeFragment
        ,fragment_det_tarjeta4.ChangeFragment
        ,fragment_det_tarjeta5.ChangeFragment
        ,fragment_det_tarjeta6.ChangeFragment
        ,fragment_notificaciones.SetBadges
        ,fragment_add_tarjeta.ChangeFragmentLast
        ,ListaNotificacionesAdapter.ChangeFragment
{

    private GuardarLog _log = new GuardarLog();
    private LinearLayout menu;
    private DrawerLayout drawerLayout;
    /**
     * Menu entries in display order. Each entry's ListView position is the index passed to
     * replaceFragment, so entry 0 (cards) through entry 9 (settings) must stay in step with that
     * method's switch cases.
     */
    private List<ItemSlideMenu> listSliding;
    private MenuAdapter adapter;
    private ListView listViewMenu;
    /**
     * tv_badges holds the unread count as plain decimal text; the broadcast receiver parses it
     * back into an int, so every value written to it should be an integer string.
     */
    private TextView tv_menu_nombre, tv_banner_nombre, tv_main_error, tv_badges;
    private ImageView profile_image_banner, profile_image_menu;
    private LinearLayout lay_main_error;
    /**
     * Created in registerForNotifications and kept so the registration callback outlives that
     * method call.
     */
    private GCMClientManager pushClientManager;
    /**
     * Sender id passed to GCMClientManager when registering for push messages.
     */
    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    private ImageView btn_main_re;

    public int ultima_tarjeta = 0;

    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;

    /**
     * The receiver is registered here and removed in onPause, so badge increments arrive only
     * while the activity is in the foreground. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Each broadcast with the action unique_name raises the badge by one: text "3" is parsed,
     * incremented to 4 and written back through csetBadges. It runs on the main thread and expects
     * the badge text to be a decimal integer, since Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int num = Integer.valueOf(tv_badges.getText().toString()) + 1;
            csetBadges(String.valueOf(num));
        }
    };

    /**
     * On API 23 and later, it asks for coarse and fine location, phone calls and storage
     * read/write in one dialog when any of the five is not granted. Below API 23 these are granted
     * at install, so nothing happens.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                     || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                     || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                     || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                     || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                )
        ){
                    // shouldShowRequestPermissionRationale is true for a permission the user
                    // denied earlier without opting out of further prompts. If that holds for even
                    // one of the five, this branch is skipped and no request is made.
                    if ( !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                     && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                     && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                     && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                     && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                ){
                        // Request code 102 identifies this batch of five in the permission result
                        // callback.
                        ActivityCompat.requestPermissions(this, new String[]{
                                     Manifest.permission.ACCESS_COARSE_LOCATION
                                   , Manifest.permission.ACCESS_FINE_LOCATION
                                   , Manifest.permission.CALL_PHONE
                                   , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                   , Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 102);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The permission dialog is asynchronous, so the rest of onCreate runs without waiting for
        // the user's answer.
        checkPermissions();

        listViewMenu = (ListView) findViewById(R.id.listViewMenu);
        menu = (LinearLayout) findViewById(R.id.menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        tv_menu_nombre = (TextView) findViewById(R.id.tv_menu_nombre);
        tv_banner_nombre = (TextView) findViewById(R.id.tv_banner_nombre);
        profile_image_banner = (ImageView) findViewById(R.id.profile_image_banner);
        profile_image_menu = (ImageView) findViewById(R.id.profile_image_menu);
        lay_main_error = (LinearLayout) findViewById(R.id.lay_main_error);
        btn_main_re = (ImageView) findViewById(R.id.btn_main_re);
        tv_main_error = (TextView) findViewById(R.id.tv_main_error);
        tv_badges = (TextView) findViewById(R.id.tv_badges);

        // createFromAsset throws a RuntimeException if the font file is not among the app's
        // assets.
        Typeface face_ttf = Typeface.createFromAsset(getAssets(), "Avenir.ttc");
        tv_banner_nombre.setTypeface(face_ttf);
        tv_badges.setTypeface(face_ttf);
        tv_menu_nombre.setTypeface(face_ttf);

        // Tapping the badge opens the notifications screen, the same index 8 that the drawer entry
        // uses.
        tv_badges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(8);
            }
        });

        // Reload restarts the activity with its original intent, so onCreate runs again:
        // preferences are re-read, the first fragment is rebuilt and push registration is
        // repeated.
        btn_main_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(getIntent());
            }
        });

        listSliding = new ArrayList<ItemSlideMenu>();
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_mistarjetas));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_tokadespensa));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_tokacombustible));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_promos));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_prod));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_nosotros));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_redes));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_contacto));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_notificaciones));
        listSliding.add(new ItemSlideMenu(R.mipmap.android_menu_btn_config));

        adapter = new MenuAdapter(listSliding, this);
        listViewMenu.setAdapter(adapter);

        // The screen width in pixels sizes the drawer. For example, a 1080 px wide display gives a
        // drawer 756 px wide, 70% of the screen.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The cast needs the menu layout to be a direct child of the DrawerLayout; otherwise its
        // params are of another type and this throws ClassCastException.
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams)menu.getLayoutParams();
        lp.width = (int)(width*0.7);
        menu.setLayoutParams(lp);

        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the drawer slides over the content.
                // getCurrentFocus returns null when no view has focus, hence the check.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                View focus = getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                }
                drawerLayout.openDrawer(menu);
            }
        });

        listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped entry, swaps the content for that position and then closes the
                // drawer.
                listViewMenu.setItemChecked(position, true);
                replaceFragment(position);
                drawerLayout.closeDrawer(menu);
            }
        });

        // foto stays null when there is no stored path or reading the EXIF data throws. In the
        // second case the two image views are set to null and show nothing.
        Bitmap foto = null;

        // An empty stored path means no photo was chosen, and the image views are left as they
        // are.
        if ( !SaveSharedPreference.getUserFoto(getApplicationContext()).isEmpty() ){

            File imgFile = new  File(SaveSharedPreference.getUserFoto(getApplicationContext()));
            // decodeFile returns null for a missing or undecodable file; the rotation and the
            // image update are then skipped.
            Bitmap fotoOriginal = BitmapFactory.decodeFile(SaveSharedPreference.getUserFoto(getApplicationContext()));

            if( fotoOriginal != null ){

                try {
                    ExifInterface ei = new ExifInterface(imgFile.getPath());
                    // A photo without an orientation tag reads as ORIENTATION_NORMAL.
                    int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationAngle = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    // The tag is compared with 0 (ORIENTATION_UNDEFINED). NORMAL and the mirrored
                    // values map to 0 degrees, so preRotate adds no turn for them.
                    if(orientation!=0f) {
                        matrix.preRotate(rotationAngle);
                    }
                    // Copies the bitmap through the matrix with filtering. A 4000x3000 photo
                    // tagged ROTATE_90 comes out 3000x4000, upright.
                    foto = Bitmap.createBitmap(fotoOriginal, 0, 0, fotoOriginal.getWidth(), fotoOriginal.getHeight(), matrix, true);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                profile_image_banner.setImageBitmap(foto);
                profile_image_menu.setImageBitmap(foto);
            }
        }

        // The drawer shows first name and surname joined by a space; the banner shows the first
        // name only.
        tv_menu_nombre.setText(SaveSharedPreference.getUserNombre(getApplicationContext()) + " " + SaveSharedPreference.getUserApellido(getApplicationContext()));
        tv_banner_nombre.setText(SaveSharedPreference.getUserNombre(getApplicationContext()));

        Fragment fragment = SaveSharedPreference.getUserTieneTarjetas(getApplicationContext())
                ? new fragment_tarjetas() : new fragment_inicio_add_tarjetas();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        // The first content is the cards screen once a card is stored, else the add-card
        // greeting, and it replaces whatever main_content held, also when the activity is
        // recreated.
        fragmentTransaction.commit();

        // Registration comes last because its callbacks write to tv_badges, which must already be
        // bound.
        registerForNotifications();
    }

    /**
     * Maps a drawer position to a new fragment and puts it in main_content. -1 and any value
     * outside 0 to 9 fall back to the cards screen, like 0, and the error layout is hidden first
     * in every case. It uses commit(), which throws IllegalStateException if called after the
     * activity has saved its state.
     */
    private void replaceFragment ( int index ){

        lay_main_error.setVisibility(View.GONE);

        Fragment fragment = null ;

        switch (index) {
            case -1:
                fragment = new fragment_tarjetas();
                break;
            case 0:
                fragment = new fragment_tarjetas();
                break;
            case 1:
                fragment = new fragment_easyvale();
                break;
            case 2:
                fragment = new fragment_easygas();
                break;
            case 3:
                fragment = new fragment_promociones();
                break;
            case 4:
                fragment = new fragment_productos();
                break;
            case 5:
                fragment = new fragment_nostros();
                break;
            case 6:
                fragment = new fragment_redes();
                break;
            case 7:
                fragment = new fragment_contacto();
                break;
            case 8:
                fragment = new fragment_notificaciones();
                break;
            case 9:
                fragment = new fragment_configuracion();
                break;
            default:
                fragment = new fragment_tarjetas();
                break;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds the AuthHeader SOAP header, with Username and Password children, in the tempuri
     * namespace. Each call returns a fresh element, so every envelope gets its own header tree.
     */
    private Element buildAuthHeader() {
        Element header = new Element().createElement("http://tempuri.org/", "AuthHeader");

        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild(Node.TEXT, "YOUR_WS_USER");
        header.addChild(Node.ELEMENT, username);

        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, "YOUR_WS_PASSWORD");
        header.addChild(Node.ELEMENT, password);
        return header;
    }

    /**
     * Callback for fragments and adapters to show a given fragment; null is ignored.
     * commitAllowingStateLoss does not throw when the callback comes after the state is saved, but
     * then the swap can be lost if the activity is restored.
     */
    @Override
    public void changueFragment ( Fragment fragment ){
        if ( fragment == null ){}else{
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_content, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Always returns to the cards screen, with the same state-loss tolerant commit as
     * changueFragment.
     */
    @Override
    public void changueFragmentLast() {
        fragment_tarjetas fragment = new fragment_tarjetas();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * This maps EXIF orientation to a clockwise rotation of 90, 180 or 270 degrees.
     * Every other value, including the mirrored ones, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Reloads the header photo from the path in preferences, using the same decode-and-rotate
     * steps as onCreate. The path is read fresh on each call, so the new path must be saved before
     * this is called.
     */
    @Override
    public void changeImageProfile() {
        Bitmap foto = null;
        if ( !SaveSharedPreference.getUserFoto(getApplicationContext()).isEmpty() ){
            File imgFile = new  File(SaveSharedPreference.getUserFoto(getApplicationContext()));
            Bitmap fotoOriginal = BitmapFactory.decodeFile(SaveSharedPreference.getUserFoto(getApplicationContext()));
            if( fotoOriginal != null ){
                try {
                    ExifInterface ei = new ExifInterface(imgFile.getPath());
                    int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int rotationAngle = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();
                    if(orientation!=0f) {
                        matrix.preRotate(rotationAngle);
                    }
                    foto = Bitmap.createBitmap(fotoOriginal, 0, 0, fotoOriginal.getWidth(), fotoOriginal.getHeight(), matrix, true);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                profile_image_banner.setImageBitmap(foto);
                profile_image_menu.setImageBitmap(foto);
            }
        }
    }

    @Override
    public void changePager(String action) {
        Log.d("APP", action );
       if ( action.equals("back") ){
       }else{
       }
    }

    /**
     * Touches a view, so callers must be on the main thread; the broadcast receiver and Volley
     * listeners both run there.
     */
    @Override
    public void csetBadges(String num) {
        tv_badges.setText(num);
    }

    /**
     * Asks GCMClientManager to register if it is not already registered. Only onSuccess leads on
     * to the profile update, user id lookup and badge fetch; a failure is only logged.
     */
    private void registerForNotifications (){
        pushClientManager = new GCMClientManager( Main.this , PROJECT_NUMBER );
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
            @Override
            public void onSuccess(String registrationId, boolean isNewRegistration) {
                // The token is stored first, because the editUser request below and trae_badges
                // both read it back from preferences.
                SaveSharedPreference.setUserToken( getApplicationContext() , registrationId );
                // The SOAP call blocks on the network, which Android forbids on the main thread
                // (NetworkOnMainThreadException), so it runs on a new thread.
                new Thread(new Runnable() {
                    public void run() {
                        //exe soap =================================================================
                        try {
                            // editUser sends the whole stored profile (name, surname, password,
                            // email, mobile) together with the new token.
                            final SoapObject request = new SoapObject("http://tempuri.org/", "editUser");

                            request.addProperty("Nombre" , SaveSharedPreference.getUserNombre(getApplicationContext()));
                            request.addProperty("Apellidos" , SaveSharedPreference.getUserApellido( getApplicationContext() ) );
                            request.addProperty("Password" , SaveSharedPreference.getUserPass( getApplicationContext() ) );
                            request.addProperty("Email" , SaveSharedPreference.getUserEmail(getApplicationContext()));
                            request.addProperty("Celular" , SaveSharedPreference.getUserCel(getApplicationContext()) );
                            request.addProperty("Token" , SaveSharedPreference.getUserToken(getApplicationContext()) );

                            // SOAP 1.1 envelope for a .NET service. dotNet makes the parameters
                            // use the method's namespace, implicitTypes leaves out xsi:type
                            // attributes, and disabling adornments leaves out id/root attributes.
                            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
                            envelope.headerOut = new Element[1];
                            envelope.headerOut[0] = buildAuthHeader();
                            envelope.dotNet = true;
                            envelope.implicitTypes = true;
                            envelope.setAddAdornments(false);
                            envelope.setOutputSoapObject(request);

                            // Calls time out after 10000 ms; the timeout reaches the catch below
                            // and is only logged.
                            HttpTransportSE androidHttpTransport = new HttpTransportSE ("https://services.example/wsApp/Service.asmx" , 10000);
                            androidHttpTransport.debug = true;
                            androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            // The SOAPAction is the namespace followed by the method name, which
                            // the service uses to route the call.
                            androidHttpTransport.call("http://tempuri.org/editUser", envelope);

                            // getResponse gives a SoapPrimitive for a simple-valued reply, and the
                            // cast then throws ClassCastException, which the catch below logs.
                            SoapObject resSoap = (SoapObject)envelope.getResponse();

                            //success
                            if (resSoap != null) {
                                // Success is any reply whose string form contains OK. Both
                                // follow-up calls start from this worker thread: getId starts its
                                // own thread, and trae_badges hands its request to Volley.
                                if ( resSoap.toString().indexOf("OK") > -1 ){
                                    getId();
                                    trae_badges();
                                }
                            }else{
                                Log.d("APP", "Por el momento no es posible consultar el servicio, intente de nuevo m\u00e1s tarde.");
                            }
                        }catch (Exception e) {
                            Log.d("APP","Error Respuesta en XML: "+ e.getMessage());
                        }
                    }}
                ).start();
            }
            @Override
            public void onFailure(String ex) {
                super.onFailure(ex);
                Log.d("devlog", ex );
            }
        });
    }

    /**
     * Fetches the unread count for the stored token. Volley delivers the reply on the main thread,
     * so the badge can be set directly. exito 1 shows the data field, any other value shows "0",
     * and an empty token shows "0" without a request. A JSONException or a network error leaves
     * the badge unchanged.
     */
    private void trae_badges (){
        if ( !SaveSharedPreference.getUserToken( getApplicationContext() ).isEmpty() ){
            // appendQueryParameter URL-encodes the token, so characters such as ':' in it pass
            // through intact.
            String url = Uri.parse("https://admin.example/api/badges/format/json").buildUpon()
                    .appendQueryParameter("token", SaveSharedPreference.getUserToken( getApplicationContext() )) // token
                    .build().toString();
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if ( response.getInt("exito") == 1 ){
                            tv_badges.setText(response.getString("data"));
                        }else{
                            tv_badges.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("APP","Error Respuesta en JSON: "+ error.getMessage());
                }
            });
            // The request goes onto the queue returned by AppRequestQueue.get for the application
            // context, so it does not hold a reference to this activity.
            AppRequestQueue.get(getApplicationContext()).add(jsonObjReq);
        }else{
            tv_badges.setText("0");
        }
    }

    /**
     * Looks up the user by stored email and password on a worker thread and stores the returned id
     * and registration date in preferences. A reply whose text contains ERROR stores nothing.
     */
    private void getId (){
        new Thread(new Runnable() {
            public void run() {

                //exe soap =================================================================
                try {
                    final SoapObject request = new SoapObject("http://tempuri.org/", "getUser");
                    request.addProperty("Email" , SaveSharedPreference.getUserEmail(getApplicationContext()) );
                    request.addProperty("Password" , SaveSharedPreference.getUserPass(getApplicationContext()) );

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
                    envelope.headerOut = new Element[1];
                    envelope.headerOut[0] = buildAuthHeader();
                    envelope.dotNet = true;
                    envelope.implicitTypes = true;
                    envelope.setAddAdornments(false);
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE androidHttpTransport = new HttpTransportSE ("https://services.example/wsApp/Service.asmx" , 10000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    androidHttpTransport.call("http://tempuri.org/getUser", envelope);

                    SoapObject resSoap = (SoapObject)envelope.getResponse();

                    //success
                    if (resSoap != null) {
                        if ( resSoap.toString().indexOf("ERROR") > -1 ){
                        }else{
                            // The result is read as a .NET DataSet: NewDataSet, then its first
                            // Table row, then the id and fechaRegistroApp columns. A missing level
                            // throws, and the catch below only logs it, so nothing is stored.
                            SoapObject obj = (SoapObject)resSoap.getProperty("NewDataSet");
                            obj = (SoapObject)obj.getProperty("Table");
                            SaveSharedPreference.setUserClave(getApplicationContext() , obj.getProperty("id").toString());
                            SaveSharedPreference.setUserFechaReg(getApplicationContext() , obj.getProperty("fechaRegistroApp").toString());
                        }
                    }
                }catch (Exception e) {
                    Log.d("APP","Error Respuesta en XML: "+ e.getMessage());
                }

            }}
        ).start();
    }


}
