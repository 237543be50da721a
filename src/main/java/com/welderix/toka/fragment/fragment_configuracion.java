/*
 * Runs the user settings screen. It fills the form from values kept by SaveSharedPreference, lets
 * the user change the password, photo and personal data, and sends the edits to a SOAP service.
 * The password fields are cleared and opened for editing only after the current password typed in
 * the fl_pass_act overlay matches the stored one. Saving checks the input on the UI thread, then
 * calls the service on a worker thread. Only when the reply contains "OK" does it write the new
 * values back to preferences and restart Main. The host activity is cast to ChangeFragment and
 * ChangeImageProfile, and a failed cast is only logged.
 */
package com.welderix.toka.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welderix.toka.Inicio;
import com.welderix.toka.Main;
import com.welderix.toka.R;
import com.welderix.toka.SaveSharedPreference;
import com.welderix.toka.recuperar;

import java.io.File;
import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class fragment_configuracion extends Fragment {

    /**
     * Kept from onAttach so the worker thread can reach preferences, post work with runOnUiThread
     * and restart the screen, and so the two callback casts have a target.
     */
    private Activity activity;
    private EditText etConNombres,etConApellidos,etConCorreo,etConPassword,etConConfirmarPassword,etConCelular;
    private ImageView btn_guardar_ajustes,btn_cerrar_sesion,btn_cancelar,btn_cambiar_img;
    private ImageView btn_pass_cambiar,btn_pass_cerrar,iv_pass_candado,btn_pass_aceptar,btn_pass_olvido;
    private ImageView profile_image;
    private TextView tv_pass_1;
    private EditText et_passw_actual;
    private FrameLayout fl_pass_act;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the gallery pick.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * File path of the picked image, read from the MediaStore DATA column in onActivityResult and
     * then stored as the profile photo path.
     */
    String imgDecodableString;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Implemented by the host activity to swap the visible fragment; the cancel button uses it to
     * go to fragment_tarjetas.
     */
    public interface ChangeFragment{
        void changueFragment(Fragment fragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.frag_configuracion,container,false);

        etConNombres=(EditText)rootView.findViewById(R.id.etConNombres);
        etConApellidos=(EditText)rootView.findViewById(R.id.etConApellidos);
        etConCorreo=(EditText)rootView.findViewById(R.id.etConCorreo);
        etConPassword=(EditText)rootView.findViewById(R.id.etConPassword);
        etConConfirmarPassword=(EditText)rootView.findViewById(R.id.etConConfirmarPassword);
        btn_guardar_ajustes=(ImageView)rootView.findViewById(R.id.btn_guardar_ajustes);
        btn_cerrar_sesion=(ImageView)rootView.findViewById(R.id.btn_cerrar_sesion);
        btn_cancelar=(ImageView)rootView.findViewById(R.id.btn_cancelar);
        btn_cambiar_img=(ImageView)rootView.findViewById(R.id.btn_cambiar_img);

        profile_image=(ImageView)rootView.findViewById(R.id.profile_image);

        iv_pass_candado=(ImageView)rootView.findViewById(R.id.iv_pass_candado);
        btn_pass_aceptar=(ImageView)rootView.findViewById(R.id.btn_pass_aceptar);
        btn_pass_olvido=(ImageView)rootView.findViewById(R.id.btn_pass_olvido);

        tv_pass_1=(TextView)rootView.findViewById(R.id.tv_pass_1);
        et_passw_actual=(EditText)rootView.findViewById(R.id.et_passw_actual);
        fl_pass_act=(FrameLayout) rootView.findViewById(R.id.fl_pass_act);

        etConCelular=(EditText)rootView.findViewById(R.id.etConCelular);

        btn_pass_cambiar=(ImageView)rootView.findViewById(R.id.btn_pass_cambiar);
        btn_pass_cerrar=(ImageView)rootView.findViewById(R.id.btn_pass_cerrar);

        //Seteamos el tipo de letra a la fuente que deseamos.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Avenir.ttc");
        // The font is loaded from the app assets each time the view is created and applied to
        // every text field and to the overlay prompt.
        etConNombres.setTypeface(font);
        etConApellidos.setTypeface(font);
        etConCorreo.setTypeface(font);
        etConPassword.setTypeface(font);
        etConConfirmarPassword.setTypeface(font);
        etConCelular.setTypeface(font);
        et_passw_actual.setTypeface(font);
        tv_pass_1.setTypeface(font);

        // Closing the overlay restores the default prompt and lock icon and clears the typed
        // password, so it starts clean the next time it opens.
        btn_pass_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_pass_act.setVisibility(View.GONE);

                tv_pass_1.setText("Por favor, introduce tu password actual.");
                iv_pass_candado.setImageResource(R.mipmap.android_icon_secure);

                et_passw_actual.setText("");
            }
        });

        btn_pass_olvido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(),recuperar.class));
            }
        });

        // Compares the typed password with the stored one using exact, case-sensitive
        // String.equals. On a match the overlay hides and both password fields become editable. On
        // a mismatch the overlay stays open with an alert icon and message, so the user can try
        // again.
        btn_pass_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SaveSharedPreference.getUserPass(getContext()).equals(et_passw_actual.getText().toString())){
                    fl_pass_act.setVisibility(View.GONE);
                    // Both fields are emptied so the user types a new password. Saving later needs
                    // them non-empty and equal.
                    etConPassword.setText("");
                    etConPassword.setBackgroundResource(R.color.aqua);
                    etConPassword.setTextColor(getResources().getColor(R.color.blanco));
                    etConPassword.setEnabled(true);
                    etConPassword.setFocusable(true);
                    etConPassword.setFocusableInTouchMode(true);

                    etConConfirmarPassword.setText("");
                    etConConfirmarPassword.setBackgroundResource(R.color.aqua);
                    etConConfirmarPassword.setTextColor(getResources().getColor(R.color.blanco));
                    etConConfirmarPassword.setEnabled(true);
                    etConConfirmarPassword.setFocusable(true);
                    etConConfirmarPassword.setFocusableInTouchMode(true);
                }else{
                    iv_pass_candado.setImageResource(R.mipmap.android_icono_alerta);
                    tv_pass_1.setText("Password incorrecto, por favor, ingresalo nuevamente.");
                }
            }
        });

        // Both password and confirmation start as the stored password, so saving without touching
        // them passes the match check.
        etConNombres.setText(SaveSharedPreference.getUserNombre(getContext()));
        etConApellidos.setText(SaveSharedPreference.getUserApellido(getContext()));
        etConCorreo.setText(SaveSharedPreference.getUserEmail(getContext()));
        etConPassword.setText(SaveSharedPreference.getUserPass(getContext()));
        etConConfirmarPassword.setText(SaveSharedPreference.getUserPass(getContext()));
        etConCelular.setText(SaveSharedPreference.getUserCel(getContext()));

        // An empty stored path means no photo was chosen. decodeFile returns null for a file it
        // cannot read, and then the default image stays.
        if(!SaveSharedPreference.getUserFoto(getContext()).isEmpty()) {
            Bitmap bitmap = null;
            File imgFile = new File(SaveSharedPreference.getUserFoto(getContext()));

            Bitmap myBitmap = BitmapFactory.decodeFile(SaveSharedPreference.getUserFoto(getContext()));

            if(myBitmap!=null) {
                try {
                    ExifInterface exif = new ExifInterface(imgFile.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    // For example, ORIENTATION_ROTATE_90 gives 90 degrees and ORIENTATION_NORMAL
                    // gives 0.
                    int rotate = exifToDegrees(orientation);
                    Matrix matrix = new Matrix();

                    // For any tag other than the three rotations, exifToDegrees returns 0, so
                    // preRotate then leaves the matrix unchanged.
                    if (orientation != 0f) {
                        matrix.preRotate(rotate);
                    }

                    // Creates a rotated copy through the matrix, with filtering for smoother
                    // resampling. A 90 or 270 degree turn swaps width and height, so a 400x300
                    // photo becomes 300x400.
                    bitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                }catch (IOException e) {
                    e.printStackTrace();
                }

                profile_image.setImageBitmap(bitmap);
            }
        }

        // Opens the gallery picker for external images. The chosen item comes back in
        // onActivityResult under RESULT_LOAD_IMG.
        btn_cambiar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, RESULT_LOAD_IMG);
            }
        });

        // Clears the login flag before opening Inicio, so the app treats the user as logged out
        // from then on.
        btn_cerrar_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveSharedPreference.setUserStatusLogin(getContext(), false);
                startActivity(new Intent(getContext(),Inicio.class));
            }
        });

        // The cast throws ClassCastException if the host does not implement ChangeFragment, and
        // the click then only logs the message.
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new fragment_tarjetas();
                try {
                    ((fragment_configuracion.ChangeFragment) activity).changueFragment(fragment);
                }catch (final ClassCastException e) {
                    Log.d("APP",e.getMessage());
                }
            }
        });

        // Shows the overlay that asks for the current password before the password fields can be
        // edited.
        btn_pass_cambiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_pass_act.setVisibility(View.VISIBLE);
            }
        });

        btn_guardar_ajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five profile fields must be non-empty. The confirmation field is not tested
                // here, but the next check needs it to equal the password.
                if( !etConNombres.getText().toString().isEmpty() && !etConApellidos.getText().toString().isEmpty()  &&
                        !etConPassword.getText().toString().isEmpty() && !etConCorreo.getText().toString().isEmpty() &&
                        !etConCelular.getText().toString().isEmpty()) {

                    if(etConPassword.getText().toString().equals(etConConfirmarPassword.getText().toString())) {

                        String url = "https://services.example/wsApp0017/Service.asmx/editUser";

                        Uri builtUri = Uri.parse(url).buildUpon()
                                .appendQueryParameter("Nombre", etConNombres.getText().toString())
                                .appendQueryParameter("Apellidos", etConApellidos.getText().toString())
                                .appendQueryParameter("Password", etConPassword.getText().toString())
                                .appendQueryParameter("Email", etConCorreo.getText().toString())
                                .appendQueryParameter("Celular", etConCelular.getText().toString())
                                .appendQueryParameter("Token",SaveSharedPreference.getUserToken(getContext()))
                                .build();

                        final String _Url = builtUri.toString();

                        // The dialog is shown on the UI thread before the worker starts, and every
                        // outcome below hides it from runOnUiThread.
                        final ProgressDialog progressDialog = new ProgressDialog(getContext(), 0);
                        progressDialog.setMessage("Configurando...");
                        progressDialog.show();

                        // The SOAP call blocks on the network, which Android does not allow on the
                        // main thread, so it runs on a separate thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String NAMESPACE = "http://tempuri.org/";
                                    final String METHOD_NAME = "editUser";

                                    // Builds an editUser request in the tempuri namespace. Its
                                    // properties are added in the order the service reads them.
                                    SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

                                    //Empaquetamos los parametros enviados en la petición
                                    Request.addProperty("Nombre", etConNombres.getText().toString());
                                    Request.addProperty("Apellidos", etConApellidos.getText().toString());
                                    Request.addProperty("Password", etConPassword.getText().toString());
                                    Request.addProperty("Email", etConCorreo.getText().toString());
                                    Request.addProperty("Celular", etConCelular.getText().toString());
                                    // The stored token identifies the user's session to the
                                    // service.
                                    Request.addProperty("Token",SaveSharedPreference.getUserToken(activity));

                                    // SOAP 1.1 envelope. dotNet switches ksoap2 to the encoding
                                    // ASP.NET services expect, implicitTypes leaves out the
                                    // xsi:type attributes, and disabling adornments drops the
                                    // extra id and namespace markup.
                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                    envelope.headerOut = new Element[1];
                                    // The header element from buildAuthHeader carries the service
                                    // credentials with every request.
                                    envelope.headerOut[0] = buildAuthHeader();
                                    envelope.dotNet = true;
                                    envelope.implicitTypes = true;
                                    envelope.setAddAdornments(false);
                                    envelope.setOutputSoapObject(Request);

                                    HttpTransportSE httpTransportSE;

                                    final String URL="https://services.example/wsApp0017/Service.asmx";

                                    // The 10000 ms timeout makes a stalled connection throw into
                                    // the catch block instead of blocking the thread.
                                    httpTransportSE = new HttpTransportSE(URL, 10000);
                                    httpTransportSE.debug = true;
                                    httpTransportSE.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                    // The SOAPAction is the namespace followed by the method name,
                                    // the form a .NET service uses to pick the method.
                                    httpTransportSE.call(NAMESPACE + METHOD_NAME, envelope);

                                    // If the reply is a primitive instead of a SoapObject, this
                                    // cast throws and the catch shows the service-unavailable
                                    // message.
                                    SoapObject response = (SoapObject) envelope.getResponse();

                                    // Success means the text "OK" appears anywhere in the
                                    // response's string form. A null response counts as failure.
                                    if (response != null && response.toString().indexOf("OK") > -1) {
                                        // Preferences are overwritten only after the server
                                        // confirms, so a failed save leaves the stored profile as
                                        // it was.
                                        SaveSharedPreference.setUserNombre(activity,etConNombres.getText().toString());
                                        SaveSharedPreference.setUserApellido(activity,etConApellidos.getText().toString());
                                        SaveSharedPreference.setUserEmail(activity,etConCorreo.getText().toString());
                                        SaveSharedPreference.setUserPass(activity,etConPassword.getText().toString());
                                        SaveSharedPreference.setUserCel(activity,etConCelular.getText().toString());
                                        SaveSharedPreference.setUserStatusLogin(activity,true);

                                        // Views, dialogs and toasts may only be touched on the UI
                                        // thread, so each outcome is posted back there.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.hide();
                                                Toast.makeText(activity,"Datos actualizados.",Toast.LENGTH_SHORT).show();

                                                // Starts Main again and finishes the host, so the
                                                // app reloads with the updated profile.
                                                activity.startActivity(new Intent(activity,Main.class));
                                                activity.finish();
                                            }
                                        });
                                    } else {
                                        // The server answered without "OK". Nothing is stored, and
                                        // the form keeps the user's edits for another try.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.hide();
                                                Toast.makeText(activity,"Se produjo un error al momento de actualizar tus datos, intentalo nuevamente.",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Catches any failure in the call, including network errors,
                                    // timeouts, XML parsing and the cast above, and reports a
                                    // generic unavailability message.
                                    Log.d("APP", "Error Respuesta en XML: " + e.getMessage());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.hide();
                                            Toast.makeText(activity,"Por el momento no es posible consultar el servicio, intente de nuevo más tarde.",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }else{
                        Toast.makeText(getContext(),"Verifica que tu password coincida con tu confirmación de password.",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getContext(),"Cerciórate de haber llenado todos los campos.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    /**
     * Handles the gallery result. It acts only for RESULT_LOAD_IMG with a non-null intent, and the
     * outer catch silently drops any failure while loading the picture.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            if (requestCode == RESULT_LOAD_IMG && data != null) {

                Uri selectedImage = data.getData();

                // Asks the content provider for the DATA column, which holds the image's file
                // path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // Get the cursor
                Cursor cursor = getContext().getContentResolver().query(selectedImage,filePathColumn, null, null, null);

                try {
                    // Move to first row
                    cursor.moveToFirst();

                    // getColumnIndex returns -1 if the column is absent, and getString then throws
                    // into the outer catch.
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imgDecodableString = cursor.getString(columnIndex);
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // path fails.
                    cursor.close();
                }

                // The path is stored first, so onCreateView shows the same photo the next time the
                // screen opens.
                SaveSharedPreference.setUserFoto(getContext(),imgDecodableString);

                Bitmap bitmap = null;
                File imgFile = new File(SaveSharedPreference.getUserFoto(getContext()));

                Bitmap myBitmap = BitmapFactory.decodeFile(SaveSharedPreference.getUserFoto(getContext()));

                // Applies the same EXIF rotation as onCreateView, so the preview matches what
                // later visits show.
                if(myBitmap!=null) {
                    try {
                        ExifInterface exif = new ExifInterface(imgFile.getPath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotate = exifToDegrees(orientation);
                        Matrix matrix = new Matrix();

                        if (orientation != 0f) {
                            matrix.preRotate(rotate);
                        }

                        bitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                    }catch (IOException e) {
                        e.printStackTrace();
                    }

                    profile_image.setImageBitmap(bitmap);
                }

                // Tells the host that the photo changed, so it can refresh any copy of the profile
                // image it shows.
                try {
                    ((fragment_configuracion.ChangeImageProfile) activity).changeImageProfile();
                }
                catch (final ClassCastException e) {
                    Log.d("APP",e.getMessage());
                }
            }
        }
        catch (Exception e){
            //No se pudo cargar la imagen.
        }
    }

    /**
     * Implemented by the host activity to react after a new profile photo is picked and stored.
     */
    public interface ChangeImageProfile{
        void changeImageProfile();
    }

    /**
     * Builds an AuthHeader element in the tempuri namespace with Username and Password text
     * children, added as the only SOAP header of each editUser request.
     */
    private Element buildAuthHeader() {
        Element h = new Element().createElement("http://tempuri.org/", "AuthHeader");

        Element username = new Element().createElement("http://tempuri.org/", "Username");
        username.addChild (Node.TEXT, "YOUR_WS_USERNAME");
        h.addChild (Node.ELEMENT, username);

        Element password = new Element().createElement("http://tempuri.org/", "Password");
        password.addChild(Node.TEXT, "YOUR_WS_PASSWORD");
        h.addChild(Node.ELEMENT, password);

        return h;
    }

    /**
     * Maps the three EXIF rotation tags to clockwise degrees. Every other value, including the
     * flipped and transposed orientations, gives 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) return 90;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) return 180;
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) return 270;
        return 0;
    }
}
